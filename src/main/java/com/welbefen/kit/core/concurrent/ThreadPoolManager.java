package com.welbefen.kit.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The kit's shared thread pools.
 */
public class ThreadPoolManager {
    private static ScheduledExecutorService scheduledThreadPool;
    private static ExecutorService singleThreadPool;

    /** A pool for delayed and repeated work, shared by the whole kit. */
    public static synchronized ScheduledExecutorService getGlobalScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
        }
        return scheduledThreadPool;
    }

    /** One thread for work that runs in turn (image loads and saves of a screen). */
    public static synchronized ExecutorService getGlobalSingleThreadPool() {
        if (singleThreadPool == null) {
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        return singleThreadPool;
    }
}
