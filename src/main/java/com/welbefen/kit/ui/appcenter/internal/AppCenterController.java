package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;

/**
 * The app center's state: the network (organisation) whose apps it shows.
 */
public class AppCenterController {
    private static AppCenterController instance;
    private int networkID;

    public static synchronized AppCenterController getInstance() {
        if (instance == null) {
            instance = new AppCenterController();
        }
        return instance;
    }

    public void switchNetwork(Context context, int networkID) {
        this.networkID = networkID;
    }
}
