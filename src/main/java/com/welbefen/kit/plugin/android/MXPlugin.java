package com.welbefen.kit.plugin.android;

import android.content.Context;

import com.welbefen.kit.api.bean.MXAppInfo;

/**
 * A native app of the app center. The app center creates the plug-in class an app entry names
 * (through its no-argument constructor) and calls start(...) when the app is opened.
 */
public abstract class MXPlugin {

    /**
     * Opens the app. showMode and viewId say how and at which view to open it; null when the
     * address that opened it names neither.
     */
    public abstract void start(Context context, MXAppInfo appInfo, String showMode, String viewId);
}
