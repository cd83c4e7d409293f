package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts set up on the device, kept in the preferences "mx_mail_accounts": their ids
 * ("accountUuids", separated by commas) and each account's settings under "<uuid>.<name>".
 */
public class Preferences {
    static final String PREFERENCE_NAME = "mx_mail_accounts";
    private static Preferences instance;
    private final Context context;

    private Preferences(Context context) {
        this.context = context;
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    SharedPreferences getStorage() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The account with the id, or null when none is set up. */
    public Account getAccount(String uuid) {
        for (Account account : getAccounts()) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    public List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        String uuids = getStorage().getString("accountUuids", "");
        for (String uuid : uuids.split(",")) {
            if (!TextUtils.isEmpty(uuid.trim())) {
                accounts.add(new Account(context, this, uuid.trim()));
            }
        }
        return accounts;
    }
}
