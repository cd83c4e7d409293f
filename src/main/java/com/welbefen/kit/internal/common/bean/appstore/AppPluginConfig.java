/*
 * A plain serializable bean with no logic: every field is stored and returned exactly as given,
 * with no validation, so each boolean starts false and each string null until something sets it.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * How a web screen opens an app's page: the page (launch URL, or a path under the app's base
 * path), the app's id, and which parts of the screen show.
 */
public class AppPluginConfig implements Serializable {

    /**
     * The id is kept as text exactly as given; nothing here checks that it is present or well
     * formed.
     */
    private String appID;
    private String appBasePath;
    private String launchUrl;
    /**
     * Every hide flag defaults to false, so unless a flag is set to true the matching part of the
     * screen is shown.
     */
    private boolean hideWebViewTitle;
    private boolean hideOptionMenu;
    private boolean hideToolbar;
    private boolean hideProgressbar;
    /**
     * Colors are kept as strings; this class neither parses them nor checks their format.
     */
    private String navBarColor;
    private String popUpMenuBgColor;
    /**
     * Like the hide flags, these two start false when not set.
     */
    private boolean autoScreenOrientation;
    private boolean enableZoom;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppBasePath() {
        return appBasePath;
    }

    public void setAppBasePath(String appBasePath) {
        this.appBasePath = appBasePath;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public boolean isHideWebViewTitle() {
        return hideWebViewTitle;
    }

    public void setHideWebViewTitle(boolean hideWebViewTitle) {
        this.hideWebViewTitle = hideWebViewTitle;
    }

    public boolean isHideOptionMenu() {
        return hideOptionMenu;
    }

    public void setHideOptionMenu(boolean hideOptionMenu) {
        this.hideOptionMenu = hideOptionMenu;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public boolean isHideProgressbar() {
        return hideProgressbar;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getPopUpMenuBgColor() {
        return popUpMenuBgColor;
    }

    public boolean isAutoScreenOrientation() {
        return autoScreenOrientation;
    }

    public boolean isEnableZoom() {
        return enableZoom;
    }
}
