package com.welbefen.kit.internal.common.bean;

/**
 * A person with the details of the person's card (department, phones, title, mail addresses),
 * beyond what WBPersonPO holds.
 */
public class WBPersonExtension extends WBPersonPO {

    private static final long serialVersionUID = 1L;

    private String preferred_mobile;
    private String department;
    private String workvoice;
    private String call_phones;
    private String email_exts;
    private int permission;
    private String title;

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public void setWorkvoice(String workvoice) {
        this.workvoice = workvoice;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
