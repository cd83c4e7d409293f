package com.welbefen.kit.ui.web;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.callback.MXJsonCallBack;

/**
 * The web container's settings and hooks for the app.
 */
public class WebManager {

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    /** The screen showing now hears of a switch of network through this listener. */
    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void switchNetwork(int networkID) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkID);
        }
    }

    private MXJsonCallBack shareJSListener;

    /** The page that asked to share into a conversation hears which conversation it went to. */
    public MXJsonCallBack getShareJSListener() {
        return shareJSListener;
    }

    public void setShareJSListener(MXJsonCallBack shareJSListener) {
        this.shareJSListener = shareJSListener;
    }
}
