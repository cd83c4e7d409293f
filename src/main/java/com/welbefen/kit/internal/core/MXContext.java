package com.welbefen.kit.internal.core;

/**
 * The kit's state of the moment: the conversation open on screen, whether the conversation list
 * must be read again, and what another app shared, held until the user picks a conversation for it.
 */
public class MXContext {
    /** No conversation is open. */
    public static final int NO_CONVERSATION = -999;

    private static MXContext instance;

    private int currentConversationID = NO_CONVERSATION;
    private boolean conversationRefreshMark;

    public static synchronized MXContext getInstance() {
        if (instance == null) {
            instance = new MXContext();
        }
        return instance;
    }

    /** The id of the conversation open on screen, -999 when none is. */
    public int getCurrentConversationID() {
        return currentConversationID;
    }

    /** Marks the conversation list as changed, so the list screen reads it again. */
    public void saveConversationRefreshMark() {
        conversationRefreshMark = true;
    }

    /** The conversation screen tells which conversation it shows (-999: none). */
    public void setCurrentConversationID(int currentConversationID) {
        this.currentConversationID = currentConversationID;
    }

    /**
     * What another app shared: a text or a file path (String), a picture (Uri) or several
     * (List of Uri). No screen here receives shares, so it is null.
     */
    public Object getHoldedShareContent() {
        return null;
    }

    private String conversationPicPath;
    private boolean circleRefreshMark;

    public synchronized void saveConversationPicPath(String path) {
        conversationPicPath = path;
    }

    public synchronized String getConversationPicPath() {
        return conversationPicPath;
    }

    public synchronized void saveCircleRefreshMark() {
        circleRefreshMark = true;
    }
}
