package com.welbefen.kit.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's settings from its resources by name (res/values/config.xml): a setting that is
 * not there gives the default.
 */
public class ResourceUtil {

    public static boolean getConfBoolean(Context context, String name) {
        return getConfBoolean(context, name, false);
    }

    public static boolean getConfBoolean(Context context, String name, boolean defaultValue) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id == 0 ? defaultValue : context.getResources().getBoolean(id);
    }

    /** The string setting, or null when there is none. */
    public static String getConfString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static int getConfInt(Context context, String name, int defaultValue) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id == 0 ? defaultValue : context.getResources().getInteger(id);
    }

    /** The app's version code, 0 when the package manager does not know it. */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
