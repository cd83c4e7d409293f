package com.welbefen.kit.internal.core;

/**
 * The kit's state shared by its screens while the app runs: the path a picture being taken or
 * cropped is to be written to, and the marks that the conversation list or the circle changed
 * and is to be shown again.
 */
public class MXContext {
    private static MXContext instance;
    private String conversationPicPath;
    private boolean conversationRefreshMark;
    private boolean circleRefreshMark;

    public static synchronized MXContext getInstance() {
        if (instance == null) {
            instance = new MXContext();
        }
        return instance;
    }

    public synchronized void saveConversationPicPath(String path) {
        conversationPicPath = path;
    }

    public synchronized String getConversationPicPath() {
        return conversationPicPath;
    }

    public synchronized void saveConversationRefreshMark() {
        conversationRefreshMark = true;
    }

    public synchronized void saveCircleRefreshMark() {
        circleRefreshMark = true;
    }
}
