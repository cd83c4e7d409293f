/*
 * Builds and owns a detector engine wired to one activity, with an optional content-resize
 * detector and an optional soft keyboard detector. Builder setup methods create the detectors, and
 * apply registers them and calls init. The manager then lets callers pause and resume each
 * detector and finally destroy the whole arrangement.
 */
package com.welbefen.kit.utils.layoutdetector;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Objects;

public class MXDetectorManager {
    private MXDetectorEngine detectorEngine;
    /**
     * Null when init rejected the activity; in that case no listener is attached and destroy skips
     * this step.
     */
    private MXDetectorEngine.Unregister unregister;

    private MXSoftKeyboardDetector softKeyboardDetector;
    private MXAdjustLayoutDetector adjustLayoutDetector;

    private MXDetectorManager(MXDetectorManager.Builder builder) {
        this.detectorEngine = builder.detectorEngine;
        this.softKeyboardDetector = builder.softKeyboardDetector;
        this.adjustLayoutDetector = builder.adjustLayoutDetector;
        this.unregister = builder.unregister;
    }

    public void unregisterSoftKeyboardDetector() {
        if (detectorEngine != null) {
            detectorEngine.unRegisterDetector(softKeyboardDetector);
        }
    }

    public void registerSoftKeyboardDetectorAgain() {
        if (detectorEngine != null) {
            // Re-adding a detector already present changes nothing; after destroy the field is
            // null and registerDetector ignores it.
            detectorEngine.registerDetector(softKeyboardDetector);
        }
    }

    public void unregisterLayoutDetector() {
        if (detectorEngine != null) {
            detectorEngine.unRegisterDetector(adjustLayoutDetector);
        }
    }

    public void registerLayoutDetectorAgain() {
        if (detectorEngine != null) {
            detectorEngine.registerDetector(adjustLayoutDetector);
        }
    }

    /**
     * Clears the engine's set first so no detector runs, drops the detector references, then
     * removes the layout listener from the view tree.
     */
    public void destroy() {
        if (detectorEngine != null) {
            detectorEngine.unRegisterAllDetector();
        }

        if (softKeyboardDetector != null) {
            softKeyboardDetector = null;
        }

        if (adjustLayoutDetector != null) {
            adjustLayoutDetector = null;
        }

        if (unregister != null) {
            unregister.execute();
        }
    }

    public static class Builder {
        private Activity attachActivity;
        private MXDetectorEngine detectorEngine;
        private MXSoftKeyboardDetector softKeyboardDetector;
        private MXAdjustLayoutDetector adjustLayoutDetector;
        private MXDetectorEngine.Unregister unregister;

        public Builder(@NonNull Activity attachActivity) {
            Objects.requireNonNull(attachActivity);
            this.attachActivity = attachActivity;
        }

        public Builder setupLayoutDetector() {
            // Each call replaces the resize detector with a new one that captures the content
            // view's first child as it is now; if the content has no child yet, the detector stays
            // inert.
            this.adjustLayoutDetector = new MXAdjustLayoutDetector(attachActivity);
            return this;
        }

        public Builder setupSoftKeyboardDetector(@Nullable MXSoftKeyboardDetector.OnKeyboardEventListener eventListener) {
            // Both soft keyboard setup methods share one detector instance; calling either again
            // replaces its single listener or callback rather than adding another.
            if (softKeyboardDetector == null) {
                softKeyboardDetector = new MXSoftKeyboardDetector();
            }
            softKeyboardDetector.registerKeyboardEventListener(eventListener);
            return this;
        }

        public Builder setupWindowVisibleDisplayCallBack(@Nullable MXSoftKeyboardDetector.WindowVisibleDisplayCallBack callBack) {
            if (softKeyboardDetector == null) {
                softKeyboardDetector = new MXSoftKeyboardDetector();
            }
            softKeyboardDetector.registerWindowVisibleDisplayCallBack(callBack);
            return this;
        }

        public MXDetectorManager apply() {
            detectorEngine = new MXDetectorEngine();
            // The resize detector is registered before the keyboard detector, so on each layout
            // pass it resizes first.
            if (adjustLayoutDetector != null) {
                detectorEngine.registerDetector(adjustLayoutDetector);
            }
            if (softKeyboardDetector != null) {
                detectorEngine.registerDetector(softKeyboardDetector);
            }
            // Init runs after registration and returns null when the activity is rejected, such as
            // with an adjust-nothing or adjust-pan soft input mode.
            unregister = detectorEngine.init(attachActivity);
            return new MXDetectorManager(this);
        }
    }
}
