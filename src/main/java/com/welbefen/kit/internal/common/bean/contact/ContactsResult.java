/*
 * A serializable holder for a contact pick's results; every list and buffer starts null and is
 * stored by reference as given, so a reader of an unset part gets null.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.io.Serializable;
import java.util.List;

/**
 * The contacts picked: the people and the departments, and their ids joined with commas.
 */
public class ContactsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<WBPersonPO> personResult;
    private List<IContact> departmentResult;
    /**
     * Each buffer is the same object passed to its setter, so later appends by the caller show up
     * here too.
     */
    private StringBuffer useridSB;
    private StringBuffer deptidSB;

    public List<WBPersonPO> getPersonResult() {
        return personResult;
    }

    public void setPersonResult(List<WBPersonPO> personResult) {
        this.personResult = personResult;
    }

    public List<IContact> getDepartmentResult() {
        return departmentResult;
    }

    public StringBuffer getUseridSB() {
        return useridSB;
    }

    public void setUseridSB(StringBuffer useridSB) {
        this.useridSB = useridSB;
    }

    public StringBuffer getDeptidSB() {
        return deptidSB;
    }

    public void setDeptidSB(StringBuffer deptidSB) {
        this.deptidSB = deptidSB;
    }

}
