package com.welbefen.kit.utils;

import java.util.concurrent.ScheduledFuture;

/**
 * Work handed to a Throttle: it keeps when it arrived and its scheduled run, so the throttle can
 * compare arrivals and cancel a run that a later one replaces.
 */
public abstract class ThrottleTask implements Runnable {
    private long activeTime;
    private ScheduledFuture<?> scheduledFuture;

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    /** Cancels the scheduled run, if it has not started (or, with mayInterrupt, even if it has). */
    public void cancel(boolean mayInterrupt) {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(mayInterrupt);
        }
    }
}
