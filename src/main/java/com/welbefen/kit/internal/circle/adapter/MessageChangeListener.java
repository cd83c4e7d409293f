package com.welbefen.kit.internal.circle.adapter;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;

/**
 * What a circle screen does when the user acts on a message of its list.
 */
public interface MessageChangeListener {
    /** A message of the list changed (e.g. was praised); the list is to be shown again. */
    void messageDataChange(Object values);

    /** The user asks to delete the message. */
    void messageRemoved(MessagePO message);

    /** The user asks to delete the reply currentMessage of lastMessage. */
    void messageReplyRemoved(MessagePO lastMessage, MessagePO currentMessage);

    /** The user asks to share the message. */
    void messageShare(MessagePO currentMessage);

    /** The user asks for the message's other options. */
    void messageMoreOption(MessagePO currentMessage);

    /** The user touched a file of a message: its index among the message's files and the message's row. */
    void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int index, int curGroupPosition);

    /** The list is to show the message. */
    void onScrollTo(MessagePO attachment);
}
