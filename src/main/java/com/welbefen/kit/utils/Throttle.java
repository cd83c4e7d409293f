/*
 * Rate-limits ThrottleTask runs on the global scheduled pool, using one of three policies picked
 * by the mode given at construction. execute stamps each task with the current time. A mode
 * handler then compares that task with lastThrottleTask (or timekeeperTask) against an interval
 * window. Depending on the result, the handler schedules the task after delay, drops it, cancels
 * the previous one, or defers it by scheduleDelay. Window state lives in per-instance fields that
 * the handlers read and write without locking.
 */
package com.welbefen.kit.utils;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Throttle {

    public static final int THROTTLE_MODE_PRIORITY_FIRST = 0x00;
    public static final int THROTTLE_MODE_PRIORITY_LAST = 0x01;
    public static final int THROTTLE_MODE_PRIORITY_SCHEDULE = 0x02;

    private int mode = THROTTLE_MODE_PRIORITY_FIRST;

    private ThrottleTask lastThrottleTask;

    private ScheduledExecutorService sched = ThreadPoolManager.getGlobalScheduledThreadPool();

    /**
     * Both delay and interval are milliseconds: interval is compared with System.currentTimeMillis
     * differences, and delay is passed to schedule with MILLISECONDS.
     */
    private int delay = 1000;
    private int interval = 10;
    /**
     * When true, a call rejected inside the window still becomes lastThrottleTask, so its fresher
     * time pushes the window forward.
     */
    private boolean discardMode = true;

    private ThrottleTask timekeeperTask;

    private ScheduledFuture<?> scheduledFuture;
    private long scheduleDelay = 3 * 1000l;

    public Throttle(int mode, int delay, int interval) {
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
    }

    public Throttle(int mode, int delay, int interval, boolean discardMode) {
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
        this.discardMode = discardMode;
    }

    public Throttle(int mode, int delay, int interval, boolean discardMode, long scheduleDelay) {
        this.mode = mode;
        this.delay = delay;
        this.interval = interval;
        this.discardMode = discardMode;
        this.scheduleDelay = scheduleDelay;
    }

    public void setDiscardMode(boolean discardMode) {
        this.discardMode = discardMode;
    }

    public void execute(ThrottleTask task) {
        try {

            task.setActiveTime(System.currentTimeMillis());

            // A mode value other than the three constants matches no case, so the task is neither
            // scheduled nor stored.
            switch (mode) {
                case THROTTLE_MODE_PRIORITY_FIRST:
                    handleFirstModePriorityTask(task);
                    break;
                case THROTTLE_MODE_PRIORITY_LAST:
                    handleLastModePriorityTask(task);
                    break;
                case THROTTLE_MODE_PRIORITY_SCHEDULE:
                    handleScheduledModePriorityTask(task);
                    break;
            }
        } catch (Exception ignore) {
            // Exceptions are logged and swallowed here, so execute does not throw them to the
            // caller.
            MXLog.e("mx_app_warning", ignore);
        }
    }

    private void handleFirstModePriorityTask(ThrottleTask task) {

        // Example with interval 10: a task scheduled at t=0 makes a call at t=5 return without
        // scheduling. With discardMode the t=5 task becomes the reference, so a call at t=12 is
        // also dropped; without it, t=12 runs.
        if (lastThrottleTask != null && System.currentTimeMillis() - lastThrottleTask.getActiveTime() < interval) {
            if (discardMode) {
                lastThrottleTask = task;
            }
            return;
        }

        task.setActiveTime(System.currentTimeMillis());
        task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));
        lastThrottleTask = task;
    }

    private void handleLastModePriorityTask(ThrottleTask task) {

        // Without discardMode the window is measured from timekeeperTask, the first task of the
        // current burst: calls at t=0, 5, 12 cancel the t=0 task but leave the t=5 task scheduled.
        // With discardMode the window slides with each call.
        ThrottleTask ti = discardMode ? lastThrottleTask : timekeeperTask;

        if (lastThrottleTask != null && ti != null && System.currentTimeMillis() - ti.getActiveTime() < interval) {
            if (lastThrottleTask != null) {
                lastThrottleTask.cancel(true);
            }
        } else {
            timekeeperTask = task;
        }

        // The incoming task is scheduled in every branch and only the previous one may be
        // cancelled, so the latest call in a burst is the one left pending after delay.
        task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));

        lastThrottleTask = task;
    }

    private void handleScheduledModePriorityTask(ThrottleTask task) {
        if (lastThrottleTask != null && System.currentTimeMillis() - lastThrottleTask.getActiveTime() < interval) {
            if (discardMode) {
                lastThrottleTask = task;
            }
            // Within the window the incoming task is deferred by scheduleDelay only when no
            // deferred run is pending; while one is outstanding, further calls are not scheduled
            // at all.
            if (scheduledFuture == null) {
                scheduledFuture = sched.schedule(task, scheduleDelay, TimeUnit.MILLISECONDS);
            } else if (scheduledFuture.isDone()) {
                scheduledFuture = sched.schedule(task, scheduleDelay, TimeUnit.MILLISECONDS);
            }
            return;
        }
        // Outside the window this behaves like the first mode: schedule after delay and restart
        // the window from this task.
        task.setActiveTime(System.currentTimeMillis());
        task.setScheduledFuture(sched.schedule(task, delay, TimeUnit.MILLISECONDS));
        lastThrottleTask = task;
    }
}
