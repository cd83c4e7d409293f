package com.welbefen.kit.internal.common.bean.im;

/**
 * A category conversations can be filed under; its unread messages count only while it notifies.
 */
public class ConversationCatalog {

    private String id;
    private String name;
    private boolean notify = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
