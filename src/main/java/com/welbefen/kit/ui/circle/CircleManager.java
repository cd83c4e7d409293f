package com.welbefen.kit.ui.circle;

import com.welbefen.kit.MXUIEngine;

/**
 * The circle's settings and hooks for the app, and the group the circle shows.
 */
public class CircleManager {

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;
    private int currentGroupID;

    /** The circle screen showing now hears of a switch of network through this listener. */
    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void switchNetwork(int networkID) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkID);
        }
    }

    /** The circle shows this group from now on. */
    public void switchToGroup(int groupID) {
        currentGroupID = groupID;
    }

    public int getCurrentGroupID() {
        return currentGroupID;
    }
}
