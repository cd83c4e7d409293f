/*
 * A serializable contact bean whose type is fixed when it is constructed and whose other fields
 * are stored as given. Its one derived value is the avatar address: getAvatar_url turns the stored
 * avatar_url into a full address using the server host from the MXKit configuration, while
 * getAvatar_urlForDB returns the stored text unchanged. The two getters therefore differ whenever
 * a relative path or an empty string is stored.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

/**
 * A person of the contacts (the personal and the important contacts lists of the signed-in user).
 */
public class ContactPeople implements IContact, Serializable {

    /**
     * A fixed serial version keeps serialized copies readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Final and set only in the constructor, so a contact's type cannot change after creation.
     */
    private final ContactType contactType;

    private int id;
    private int person_id;
    private String person_name;
    private String mobile_number;
    private String preferred_mobile;
    private String pinyin;
    private String short_pinyin;
    private int role_code;
    private String avatar_url;
    private String dept_name;
    private String email;
    private String work_number;
    private String call_phones;
    private String login_name;
    private String email_exts;
    private int permission;
    private String dept_code;
    private int dept_id;
    private String title;

    /**
     * Only the type is required; every other field starts at zero or null.
     */
    public ContactPeople(ContactType contactType) {
        this.contactType = contactType;
    }

    /**
     * The avatar's address: null or empty yields null and "http..." is kept; a path on the server
     * gets the server host in front (and a separator when it has none).
     */
    public String getAvatar_url() {
        // Null and empty are both reported as null, so callers have one case to test for no
        // avatar.
        if (avatar_url == null || "".equals(avatar_url)) {
            return null;
        } else if (avatar_url.startsWith("http")) {
            return avatar_url;
        } else if (avatar_url.startsWith(File.separator)) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        } else {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * Returns avatar_url exactly as stored: no host is added, and null and empty stay distinct.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWork_number() {
        return work_number;
    }

    public void setWork_number(String work_number) {
        this.work_number = work_number;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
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

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
