package com.welbefen.kit.ui.circle;

/**
 * The circle's manager: it follows the network (organisation) the user works in.
 */
public class CircleManager {
    private int networkID;
    private int groupID;

    public void switchNetwork(int networkID) {
        this.networkID = networkID;
    }

    /** The circle group on show. */
    public void switchToGroup(int groupID) {
        this.groupID = groupID;
    }
}
