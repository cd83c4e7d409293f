package com.welbefen.kit.api.bean;

/**
 * A message as the app announces it: who or what it is from (name), its text, its conversation
 * (0 for a notice of an app) and when it was made (ms).
 */
public class ChatMessage {
    private int id;
    private int chatID;
    private String name;
    private String content;
    private long createdTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
