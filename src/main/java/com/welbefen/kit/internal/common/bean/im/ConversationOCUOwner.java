/*
 * A plain holder for one followed public account, filled through setters and read through getters
 * with no checks or conversion. Unlike the conversation beans beside it, it does not implement
 * Serializable.
 */
package com.welbefen.kit.internal.common.bean.im;

/**
 * A public account (OCU) the signed-in user (current_user_id) follows.
 */
public class ConversationOCUOwner {

    /**
     * Only setId writes this field, and the class offers no getter for it.
     */
    private int id;
    private int current_user_id;
    private int public_person_id;
    private String person_name;
    /**
     * Stays 0 when setRole_code is never called.
     */
    private int role_code;
    private String avatar_url;
    private String signature;
    private String ocuID;
    /**
     * Held as text, so any ordering done on it as a string puts "10" before "9".
     */
    private String displayOrder;
    private String ocuType;
    /**
     * False until setFollowed_by_current(true) is called.
     */
    private boolean followed_by_current;

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getPublic_person_id() {
        return public_person_id;
    }

    public void setPublic_person_id(int public_person_id) {
        this.public_person_id = public_person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * Returns the stored avatar_url unchanged, whatever the ForDB suffix suggests; the class has
     * no plain getAvatar_url.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getOcuType() {
        return ocuType;
    }

    public void setOcuType(String ocuType) {
        this.ocuType = ocuType;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }
}
