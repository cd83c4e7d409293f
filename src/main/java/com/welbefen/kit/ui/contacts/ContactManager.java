package com.welbefen.kit.ui.contacts;

import com.welbefen.kit.MXUIEngine;

/**
 * The contacts' settings and hooks for the app.
 */
public class ContactManager {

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
}
