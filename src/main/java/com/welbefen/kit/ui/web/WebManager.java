package com.welbefen.kit.ui.web;

/**
 * The web screens' manager: it follows the network (organisation) the user works in.
 */
public class WebManager {
    private int networkID;

    public void switchNetwork(int networkID) {
        this.networkID = networkID;
    }
}
