/*
 * Keeps strings in the private preferences file "mx_share_preference", which each instance opens
 * once in its constructor; every save writes synchronously through commit before it returns.
 */
package com.welbefen.kit.internal.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key-value storage shared by the app's parts.
 */
public class MXSharePreferenceUtils {
    private static final String PREFERENCE_NAME = "mx_share_preference";
    private final SharedPreferences preferences;

    public MXSharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Gives null when the key was never saved; the two-argument form below lets the caller choose
     * that fallback instead.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
