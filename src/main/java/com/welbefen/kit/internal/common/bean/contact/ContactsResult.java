package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.io.Serializable;
import java.util.List;

/**
 * The contacts picked: the people, and their ids and their departments' ids joined with commas.
 */
public class ContactsResult implements Serializable {

    private List<WBPersonPO> personResult;
    private StringBuffer useridSB;
    private StringBuffer deptidSB;

    public void setPersonResult(List<WBPersonPO> personResult) {
        this.personResult = personResult;
    }

    public void setUseridSB(StringBuffer useridSB) {
        this.useridSB = useridSB;
    }

    public void setDeptidSB(StringBuffer deptidSB) {
        this.deptidSB = deptidSB;
    }
}
