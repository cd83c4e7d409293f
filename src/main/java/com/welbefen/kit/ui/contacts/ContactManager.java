package com.welbefen.kit.ui.contacts;

/**
 * The contacts' manager: it follows the network (organisation) the user works in.
 */
public class ContactManager {
    private int networkID;

    public void switchNetwork(int networkID) {
        this.networkID = networkID;
    }
}
