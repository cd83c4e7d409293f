package com.welbefen.kit.internal.common.cache;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of the conversations open on screen, kept in memory by conversation id.
 */
public class ConversationMessageCache {

    private static ConversationMessageCache instance;

    private final Map<Integer, List<ConversationMessage>> messages = new HashMap<Integer, List<ConversationMessage>>();

    public static synchronized ConversationMessageCache getInstance() {
        if (instance == null) {
            instance = new ConversationMessageCache();
        }
        return instance;
    }

    /** The cached messages of the conversation, oldest first; null when none are cached. */
    public synchronized List<ConversationMessage> getConversationMessage(int conversation_id) {
        return messages.get(conversation_id);
    }

    /** Appends the message to its conversation's cached messages. */
    public synchronized void addConversationMessage(ConversationMessage message) {
        List<ConversationMessage> list = messages.get(message.getConversation_id());
        if (list == null) {
            list = new ArrayList<ConversationMessage>();
            messages.put(message.getConversation_id(), list);
        }
        list.add(message);
    }

    /**
     * Puts the new message in the place of the cached one with the old one's message id, in the
     * cache of the old one's conversation; nothing happens when it is not cached.
     */
    public synchronized void replaceConversationMessage(ConversationMessage oldMessage, ConversationMessage newMessage) {
        List<ConversationMessage> list = messages.get(oldMessage.getConversation_id());
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMessage_id() == oldMessage.getMessage_id()) {
                list.set(i, newMessage);
                return;
            }
        }
    }

    /** Puts the message first in its conversation's cached messages (a conversation read newest first). */
    public synchronized void addConversationMessageToTop(ConversationMessage message) {
        List<ConversationMessage> list = messages.get(message.getConversation_id());
        if (list == null) {
            list = new ArrayList<ConversationMessage>();
            messages.put(message.getConversation_id(), list);
        }
        list.add(0, message);
    }

    public synchronized void addConversationMessage(List<ConversationMessage> list) {
        for (ConversationMessage message : list) {
            addConversationMessage(message);
        }
    }

    public synchronized void clearConversationMessages(int conversation_id) {
        messages.remove(conversation_id);
    }

    /** Drops the message (by its id) from its conversation's cached messages. */
    public synchronized void removeConversationMessage(ConversationMessage message) {
        List<ConversationMessage> list = messages.get(message.getConversation_id());
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getId() == message.getId()) {
                list.remove(i);
            }
        }
    }
}
