package com.welbefen.kit.core.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The kit's shared thread pools.
 */
public class ThreadPoolManager {
    private static ScheduledExecutorService scheduledThreadPool;

    /** A pool for delayed and repeated work, shared by the whole kit. */
    public static synchronized ScheduledExecutorService getGlobalScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
        }
        return scheduledThreadPool;
    }
}
