package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXAppInfo;

/**
 * The app center's app entries. The app names the native apps it offers in its setting
 * mx_android_apps, one entry each: "app id|name|plug-in class".
 */
public class AppCenterController {
    private static AppCenterController instance;

    public static synchronized AppCenterController getInstance() {
        if (instance == null) {
            instance = new AppCenterController();
        }
        return instance;
    }

    /** The entry of the app with this id, or null when the app offers none. */
    public MXAppInfo getAppInfo(Context context, String appId) {
        int id = context.getResources().getIdentifier("mx_android_apps", "array", context.getPackageName());
        if (id == 0 || appId == null) {
            return null;
        }
        for (String entry : context.getResources().getStringArray(id)) {
            String[] parts = entry.split("\\|");
            if (parts.length == 3 && parts[0].equals(appId)) {
                MXAppInfo appInfo = new MXAppInfo();
                appInfo.setAppID(parts[0]);
                appInfo.setName(parts[1]);
                appInfo.setAndroidPlugin(parts[2]);
                return appInfo;
            }
        }
        return null;
    }

    /** Each network has its own apps: the app center's screens reload their list. */
    public void switchNetwork(Context context, int networkID) {
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_APPSTORE_REFRESH);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
