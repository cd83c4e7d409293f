package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

/**
 * Marks the messages the user has seen (a file opened or downloaded) as read.
 */
public class MessageReadMarker {
    private static MessageReadMarker instance;

    public static synchronized MessageReadMarker getInstance() {
        if (instance == null) {
            instance = new MessageReadMarker();
        }
        return instance;
    }

    /**
     * Marks a received message read, on the message and in the database; messages this user sent
     * stay as they are (their mark tells whether the others read them).
     */
    public void markRead(Context context, ConversationMessage message, boolean isMultiUser, boolean isSecretChat, boolean isOCUConversation) {
        if (message.getSender_id() == message.getCurrent_user_id()) {
            return;
        }
        message.setUnread(false);
        if (isSecretChat && message.getMarkReadTime() == 0) {
            message.setMarkReadTime(System.currentTimeMillis());
        }
        DBStoreHelper.getInstance(context).markReadLocalMessage(message.getMessage_id());
    }
}
