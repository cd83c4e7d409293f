package com.welbefen.kit.internal.im.adapter;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * The timers of secret chat messages (each message is destroyed when its timer ends), by message
 * id.
 */
public class SecretChatTimerQueue {
    private static SecretChatTimerQueue instance;

    private final Map<Integer, TimerTask> timers = new HashMap<Integer, TimerTask>();

    public static synchronized SecretChatTimerQueue getInstance() {
        if (instance == null) {
            instance = new SecretChatTimerQueue();
        }
        return instance;
    }

    /** Stops the message's timer, if it runs. */
    public synchronized void cancelTimer(int messageId) {
        TimerTask timer = timers.remove(messageId);
        if (timer != null) {
            timer.cancel();
        }
    }
}
