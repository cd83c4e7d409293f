package com.welbefen.kit.internal.im.util;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What this process has seen of pushed messages, so none is handled twice: the messages handled,
 * the revokes applied, and the revokes that came before their message (kept until it comes). Each
 * keeps the latest 1000 entries.
 */
public class ConversationMessageHistoryUtil {
    private static final int MAX = 1000;

    private static ConversationMessageHistoryUtil instance;

    private final Map<String, Boolean> messageHistory = lru();
    private final Map<String, Boolean> revokedSignalHistory = lru();
    private final Map<Integer, String> earlyRevokedHistory = lru();

    public static synchronized ConversationMessageHistoryUtil getInstace() {
        if (instance == null) {
            instance = new ConversationMessageHistoryUtil();
        }
        return instance;
    }

    private static <K, V> Map<K, V> lru() {
        return new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > MAX;
            }
        };
    }

    private static String key(int messageId, int userId) {
        return messageId + "_" + userId;
    }

    /** Whether the message (its id, for its user) was handled before. */
    public synchronized boolean checkMessageHistory(ConversationMessage message) {
        return messageHistory.containsKey(key(message.getMessage_id(), message.getCurrent_user_id()));
    }

    public synchronized void addMessageHistory(ConversationMessage message) {
        messageHistory.put(key(message.getMessage_id(), message.getCurrent_user_id()), Boolean.TRUE);
    }

    /** Whether the revoke of the message was applied for the user. */
    public synchronized boolean checkRevokedSignalHistory(int messageId, int userId) {
        return revokedSignalHistory.containsKey(key(messageId, userId));
    }

    public synchronized void addRevokedSignalHistory(int messageId, int userId) {
        revokedSignalHistory.put(key(messageId, userId), Boolean.TRUE);
    }

    /** Keeps the revoke record (JSON) of a message not stored yet. */
    public synchronized void addEarlyRevokedMessageHistory(int messageId, String json) {
        earlyRevokedHistory.put(messageId, json);
    }

    public synchronized boolean checkEarlyRevokedMessageHistory(int messageId) {
        return earlyRevokedHistory.containsKey(messageId);
    }

    /** The revoke record kept for the message, or null. */
    public synchronized String getEarlyRevokedMessageHistory(int messageId) {
        return earlyRevokedHistory.get(messageId);
    }
}
