package com.welbefen.kit.internal.core;

/**
 * The kit's state of the moment: the conversation open on screen, and whether the conversation
 * list must be read again.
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
}
