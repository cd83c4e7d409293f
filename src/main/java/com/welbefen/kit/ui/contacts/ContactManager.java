package com.welbefen.kit.ui.contacts;

import org.json.JSONArray;

/**
 * The contacts' settings and hooks for the app.
 */
public class ContactManager {


    /** No screen of the contacts listens for a switch of network. */
    public void switchNetwork(int networkID) {
    }


    private JSONArray originalSelectedUsers;

    /** The users a page had picked when it closed its contact picker (closeWindowForResult). */
    public void setOriginalSelectedUsers(JSONArray originalSelectedUsers) {
        this.originalSelectedUsers = originalSelectedUsers;
    }
}
