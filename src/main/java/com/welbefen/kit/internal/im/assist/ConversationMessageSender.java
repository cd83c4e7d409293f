package com.welbefen.kit.internal.im.assist;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the chat's messages; the files of a message still being sent are kept by the message's
 * local id until they are on the server.
 */
public class ConversationMessageSender {
    private static ConversationMessageSender instance;
    private final Map<String, Object> pendingUploads = new HashMap<String, Object>();

    public static synchronized ConversationMessageSender getInstance() {
        if (instance == null) {
            instance = new ConversationMessageSender();
        }
        return instance;
    }

    /** Forgets the files of the message that are still to be sent (the message was deleted). */
    public synchronized void removeUploadFile(ConversationMessage message) {
        pendingUploads.remove(message.getLocal_id());
    }
}
