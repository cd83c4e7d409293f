package com.welbefen.kit.ui.news.common;

/**
 * The news' manager: it follows the network (organisation) the user works in.
 */
public class NewsManager {
    private int networkID;

    public void switchNetwork(int networkID) {
        this.networkID = networkID;
    }
}
