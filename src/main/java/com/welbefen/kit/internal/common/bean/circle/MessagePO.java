package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A circle message as the kit server sends it: the message itself, the group it was posted to,
 * its thread's counts and its replies.
 */
public class MessagePO implements Serializable {
    private static final long serialVersionUID = 1L;

    private WBMessageItemPO message;
    private WBGroupPO group;
    private WBThreadPO thread = new WBThreadPO();
    private List<MessagePO> replies = new ArrayList<MessagePO>();

    public WBMessageItemPO getMessageItemPO() {
        return message;
    }

    public void setMessage(WBMessageItemPO message) {
        this.message = message;
    }

    public WBGroupPO getGroupPO() {
        return group;
    }

    public void setGroup(WBGroupPO group) {
        this.group = group;
    }

    public WBThreadPO getThreadVO() {
        return thread;
    }

    public void setThread(WBThreadPO thread) {
        this.thread = thread == null ? new WBThreadPO() : thread;
    }

    public List<MessagePO> getReplyList() {
        return replies;
    }

    public void setReplies(List<MessagePO> replies) {
        this.replies = replies == null ? new ArrayList<MessagePO>() : replies;
    }
}
