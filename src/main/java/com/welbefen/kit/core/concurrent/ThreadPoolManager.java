package com.welbefen.kit.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The kit's shared thread pools.
 */
public class ThreadPoolManager {
    private static ScheduledExecutorService scheduledThreadPool;
    private static ExecutorService singleThreadPool;
    private static ExecutorService messageThreadPool;

    /** A pool for delayed and repeated work, shared by the whole kit. */
    public static synchronized ScheduledExecutorService getGlobalScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
        }
        return scheduledThreadPool;
    }

    /**
     * One thread for the pushed messages, which run in turn; waiting MessagePriorityTasks run
     * oldest message first.
     */
    public static synchronized ExecutorService getGlobalMessageThreadPool() {
        if (messageThreadPool == null) {
            messageThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
        }
        return messageThreadPool;
    }

    /** One thread for work that runs in turn (image loads and saves of a screen). */
    public static synchronized ExecutorService getGlobalSingleThreadPool() {
        if (singleThreadPool == null) {
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        return singleThreadPool;
    }
}
