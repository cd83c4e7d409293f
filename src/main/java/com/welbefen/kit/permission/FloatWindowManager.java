package com.welbefen.kit.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welbefen.kit.permission.listener.AppPermissionListener;

/**
 * Floating windows over other apps: shown when the system lets the app draw them, else the
 * user is taken to the system's setting to allow it.
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** Tells the listener at once when the app may draw over other apps; else asks the user to allow it. */
    public void applyOrShowFloatWindow(Context context, AppPermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            listener.handleOverLaySuccess();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
