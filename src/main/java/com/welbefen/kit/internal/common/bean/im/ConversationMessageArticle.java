package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * One article of a rich content or notification message (an item of its articles_json); the
 * message and conversation it belongs to are set when the message's list is read.
 */
public class ConversationMessageArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String app_url;
    private int messageID;
    private int conversationID;
    private boolean conversationTopic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getConversationID() {
        return conversationID;
    }

    public void setConversationID(int conversationID) {
        this.conversationID = conversationID;
    }

    public boolean isConversationTopic() {
        return conversationTopic;
    }

    public void setConversationTopic(boolean conversationTopic) {
        this.conversationTopic = conversationTopic;
    }
}
