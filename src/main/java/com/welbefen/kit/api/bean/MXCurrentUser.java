/*
 * Takes a snapshot of four values from a UserAccount when built and afterwards only hands them
 * back; the fields are final, so later changes to that account object never show up here.
 */
package com.welbefen.kit.api.bean;

import com.welbefen.kit.internal.common.bean.UserAccount;

/**
 * The signed-in user as the app sees it.
 */
public class MXCurrentUser {
    private final int accountId;
    private final String loginName;
    private final String name;
    private final String avatarUrl;

    public MXCurrentUser(UserAccount account) {
        accountId = account.getAccount_id();
        loginName = account.getLogin_name();
        name = account.getName();
        avatarUrl = account.getAvatar_url();
    }

    public int getAccountId() {
        return accountId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
