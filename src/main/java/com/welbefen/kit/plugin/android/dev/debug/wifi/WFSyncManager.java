package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.app.Activity;

/**
 * The debugging of web apps over wifi: a developer's tool pushes a page to the web screen in front,
 * which is the one set here.
 */
public class WFSyncManager {

    private static WFSyncManager sInstance;

    private Activity loadingActivity;

    public static synchronized WFSyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new WFSyncManager();
        }
        return sInstance;
    }

    /** The web screen in front, or null when it closes. */
    public void setLoadingActivity(Activity activity) {
        this.loadingActivity = activity;
    }
}
