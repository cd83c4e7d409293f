package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;

/**
 * The signed-in user's stored state: the token and the account, kept across starts.
 */
public class MXPreferenceEngine {
    private static final String PREFERENCE_NAME = "mx_kit_user";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_ACCOUNT = "user_account";
    private static MXPreferenceEngine instance;
    private final Context context;
    private final SharedPreferences preferences;

    private MXPreferenceEngine(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MXPreferenceEngine getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MXPreferenceEngine(context.getApplicationContext());
        }
        return instance;
    }

    /** Storage is ready once it could be opened. */
    public boolean isReday() {
        return preferences != null;
    }

    public UserToken getUserToken() {
        String json = preferences.getString(KEY_TOKEN, null);
        return json == null ? null : JSON.parseObject(json, UserToken.class);
    }

    public void saveUserToken(UserToken token) {
        preferences.edit().putString(KEY_TOKEN, JSON.toJSONString(token)).commit();
    }

    public UserAccount getUserAccount() {
        String json = preferences.getString(KEY_ACCOUNT, null);
        return json == null ? null : JSON.parseObject(json, UserAccount.class);
    }

    public void saveUserAccount(UserAccount account) {
        preferences.edit().putString(KEY_ACCOUNT, JSON.toJSONString(account)).commit();
    }

    /** Keeps a value of the kit's own under its key. */
    public void savePreferenceValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** Forgets the token and the account. */
    public void clear() {
        preferences.edit().clear().commit();
    }
}
