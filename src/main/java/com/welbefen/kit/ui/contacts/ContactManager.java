package com.welbefen.kit.ui.contacts;

import com.welbefen.kit.MXUIEngine;
import org.json.JSONArray;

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


    private JSONArray originalSelectedUsers;

    /** The users a page had picked when it closed its contact picker (closeWindowForResult). */
    public void setOriginalSelectedUsers(JSONArray originalSelectedUsers) {
        this.originalSelectedUsers = originalSelectedUsers;
    }
}
