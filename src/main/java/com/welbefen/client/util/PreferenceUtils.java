package com.welbefen.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the app shell keeps on the device: the last login name, the upgrade mark, and per user
 * the do-not-disturb type and whether notifications sound.
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "client_preferences";
    private static final String LOGIN_NAME = "login_name";
    private static final String UPGRADE_MARK = "upgrade_mark";
    private static final String DISTURB_TYPE = "disturb_type_";
    private static final String NOTIFICATION_SOUND = "notification_sound_";

    /** Keeps the name the user last signed in with. */
    public static void saveLoginName(Context context, String loginName) {
        preferences(context).edit().putString(LOGIN_NAME, loginName).commit();
    }

    /** Marks that a newer version of the app is out. */
    public static void saveUpgradeMark(Context context) {
        preferences(context).edit().putBoolean(UPGRADE_MARK, true).commit();
    }

    public static void clearUpgradeMark(Context context) {
        preferences(context).edit().remove(UPGRADE_MARK).commit();
    }

    /**
     * The user's do-not-disturb type: 0 off (always notify), 1 on (notify only from 8:00 to
     * 22:00); 0 until set.
     */
    public static int getCurrentDisturbType(Context context, String loginName) {
        return preferences(context).getInt(DISTURB_TYPE + loginName, 0);
    }

    /** Whether the user's notifications make a sound; true until set. */
    public static boolean isNotificationSound(Context context, String loginName) {
        return preferences(context).getBoolean(NOTIFICATION_SOUND + loginName, true);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
