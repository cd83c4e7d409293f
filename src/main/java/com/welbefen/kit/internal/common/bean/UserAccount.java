package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account as the kit server describes it.
 */
public class UserAccount {
    private int account_id;
    private String login_name;
    private String name;
    private String avatar_url;
    private UserIdentity current_identity;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public UserIdentity getCurrent_identity() {
        return current_identity;
    }

    public void setCurrent_identity(UserIdentity current_identity) {
        this.current_identity = current_identity;
    }

    /**
     * The user's identity in each network: network id to identity id, both as text (the identity
     * in use).
     */
    @JSONField(serialize = false)
    public Map<String, String> getNetworkIdentifyMap() {
        Map<String, String> map = new HashMap<String, String>();
        if (current_identity != null) {
            map.put(String.valueOf(current_identity.getNetwork_id()), String.valueOf(current_identity.getId()));
        }
        return map;
    }

    /** The identity in use; an account the server gave none has an empty one. */
    public UserIdentity getCurrentIdentity() {
        return current_identity != null ? current_identity : new UserIdentity();
    }
}
