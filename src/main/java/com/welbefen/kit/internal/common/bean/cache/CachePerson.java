/*
 * A serializable bean for one cached person whose fields are stored and returned exactly as set,
 * with no validation and no defaults beyond zero and null.
 */
package com.welbefen.kit.internal.common.bean.cache;

import java.io.Serializable;

/**
 * A person of the person cache (cache_person_list): the names and avatar shown for a person id.
 */
public class CachePerson implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable as long as the field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int personID;
    private String name;
    private String pinyin;
    private String short_pinyin;
    private String avatar_url;
    private String login_name;
    private int role_code;

    public int getPersonID() {
        return personID;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Returns avatar_url as stored, with no host prepended and no null or empty check, unlike
     * ContactPeople.getAvatar_url, which builds a full address.
     */
    public String getAvatarUrlForDB() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }
}
