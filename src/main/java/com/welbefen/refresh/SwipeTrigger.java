package com.welbefen.refresh;

/**
 * Follows a pull of a SwipeToLoadLayout, for the screen's own animation: the pull's distance as
 * it moves (down is positive, up negative), its release, and the end of the refresh or load.
 */
public interface SwipeTrigger {
    void onPrepare();

    /**
     * @param y         the distance pulled, in pixels
     * @param isComplete whether the refresh or load has ended and the layout is settling back
     * @param automatic whether the layout moved by itself rather than under the finger
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();

    /** Does nothing; screens override what they follow. */
    class SimpleImpl implements SwipeTrigger {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onMove(int y, boolean isComplete, boolean automatic) {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onReset() {
        }
    }
}
