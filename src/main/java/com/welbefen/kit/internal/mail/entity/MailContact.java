/*
 * Holds one recent mail contact as plain fields with getters and setters and no logic of its own;
 * callers fill it field by field and read it back.
 */
package com.welbefen.kit.internal.mail.entity;

/**
 * A mail address the signed-in user (current_user_id) wrote to lately.
 */
public class MailContact {

    private int id;
    private String name;
    private String email;
    private int user_id;
    private String user_avatar;
    private String type;
    /**
     * Kept as the text it arrives in; nothing here parses or compares it.
     */
    private String update_at;
    /**
     * Ties the contact to the signed-in user it was recorded for, so lists kept for different
     * users can be told apart.
     */
    private int current_user_id;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }
}
