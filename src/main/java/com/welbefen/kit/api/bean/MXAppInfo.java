package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * An app of the app center: its id, its name and, for a native app, the class of its plug-in
 * (an MXPlugin).
 */
public class MXAppInfo implements Serializable {
    private String appID;
    private String name;
    private String androidPlugin;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The plug-in's class name, e.g. "com.garvanix.office.ClockOnPlugin". */
    public String getAndroidPlugin() {
        return androidPlugin;
    }

    public void setAndroidPlugin(String androidPlugin) {
        this.androidPlugin = androidPlugin;
    }
}
