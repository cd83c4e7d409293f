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

    public String getDepartment() {
        return department;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public int getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }
}
