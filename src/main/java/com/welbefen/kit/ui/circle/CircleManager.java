package com.welbefen.kit.ui.circle;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.internal.circle.CircleSendMessageActivity;
import com.welbefen.kit.internal.common.bean.circle.WBGroupPO;

/**
 * The circle's settings and hooks for the app, and the group the circle shows.
 */
public class CircleManager {

    private int currentGroupID;

    /** No screen of the circle listens for a switch of network. */
    public void switchNetwork(int networkID) {
    }

    /** The circle shows this group from now on. */
    public void switchToGroup(int groupID) {
        currentGroupID = groupID;
    }

    public int getCurrentGroupID() {
        return currentGroupID;
    }

    /** The group the circle shows (its id only; 0 until the app switches to one). */
    public WBGroupPO getCurrentGroup() {
        WBGroupPO group = new WBGroupPO();
        group.setId(currentGroupID);
        return group;
    }

    /**
     * Opens the screen for writing a circle message, under the title; it sends the new message
     * back to the activity (request code 0, extra "message").
     */
    public void startSendText(Activity activity, String title) {
        Intent intent = new Intent(activity, CircleSendMessageActivity.class);
        intent.putExtra(CircleSendMessageActivity.TITLE, title);
        activity.startActivityForResult(intent, 0);
    }
}
