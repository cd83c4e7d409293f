/*
 * Holds a set of layout detectors and calls every registered detector on each layout pass, once
 * init has attached a global-layout listener to an activity's content view. Detectors can be added
 * or removed before or after init, and the returned Unregister detaches the listener later. init
 * refuses activities whose soft input mode is adjust-nothing or adjust-pan, because those modes do
 * not resize the window for the keyboard.
 */
package com.welbefen.kit.utils.layoutdetector;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

public class MXDetectorEngine {

    private static final String TAG = "MXDetectorEngine";

    /**
     * Created lazily on first registerDetector. Copy-on-write lets detectors be added or removed
     * from inside a layout callback without disturbing the running loop. It also keeps insertion
     * order, so detectors run in the order they were registered, and registering the same detector
     * twice keeps one entry.
     */
    private CopyOnWriteArraySet<ILayoutDetector> mLayoutDetectors;

    public void registerDetector(@Nullable ILayoutDetector detector) {
        if (mLayoutDetectors == null) {
            mLayoutDetectors = new CopyOnWriteArraySet<>();
        }
        if (detector != null) {
            mLayoutDetectors.add(detector);
        }
    }

    public void unRegisterDetector(@Nullable ILayoutDetector detector) {
        // Before any registration the set is null, so unregistering is a no-op.
        if (mLayoutDetectors != null) {
            mLayoutDetectors.remove(detector);
        }
    }

    public void unRegisterAllDetector() {
        if (mLayoutDetectors != null) {
            mLayoutDetectors.clear();
        }
    }

    public Unregister init(final Activity activity) {
        if (activity == null) {
            MXLog.e(TAG, "Activity is null!");
            return null;
        }

        if (activity.getWindow() != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Only the adjust bits of softInputMode are compared, so state flags combined with
            // them do not affect the check.
            if (params != null && ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING || (params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)) {
                MXLog.e(TAG, "SoftKeyboard detector can't work with softInputMode is SOFT_INPUT_ADJUST_NOTHING or SOFT_INPUT_ADJUST_PAN");
                return null;
            }
        }

        View activityRoot = getActivityRoot(activity);

        if (activityRoot == null) {
            MXLog.e(TAG, "Activity root is null!");
            return null;
        }

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The set stays null until a detector is first registered, so a layout pass before
                // that skips the loop.
                CopyOnWriteArraySet<ILayoutDetector> detectors = mLayoutDetectors;
                if (detectors != null) {
                    for (ILayoutDetector detector : detectors) {
                        detector.detect(activity);
                    }
                }
            }
        };

        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // Each null return above means nothing was attached, so callers must handle a null
        // Unregister.
        return new DefaultUnRegister(activity, listener);
    }

    @Nullable
    private static View getActivityRoot(Activity activity) {
        if (activity != null) {
            return activity.findViewById(android.R.id.content);
        }
        return null;
    }

    public static final class DefaultUnRegister implements Unregister {
        /**
         * Weak references keep this handle from retaining the activity; the listener stays
         * reachable while the view tree observer still holds it.
         */
        private WeakReference<Activity> activityRef;
        private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

        public DefaultUnRegister(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void execute() {
            Activity activity = activityRef.get();
            ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef.get();
            if (activity != null && listener != null) {
                View root = getActivityRoot(activity);
                if (root != null) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                }
            }

            // The references are cleared afterwards, so a second execute finds nothing and does
            // nothing.
            activityRef.clear();
            listenerRef.clear();
        }
    }

    public interface Unregister {
        void execute();
    }
}
