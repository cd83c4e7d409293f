package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.MXConstants;

/**
 * The app center's work behind its screens.
 */
public class AppCenterController {

    private static AppCenterController instance;

    public static synchronized AppCenterController getInstance() {
        if (instance == null) {
            instance = new AppCenterController();
        }
        return instance;
    }

    /** Each network has its own apps: the app center's screens reload their list. */
    public void switchNetwork(Context context, int networkID) {
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_APPSTORE_REFRESH);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
