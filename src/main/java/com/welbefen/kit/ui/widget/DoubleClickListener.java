/*
 * Detects a double tap by counting ACTION_DOWN events: a second down within 400 ms of the first
 * calls onDoubleClick and resets the count. A slower second down becomes the new first tap. Only a
 * double tap returns onDoubleClick's result; every other event returns false.
 */
package com.welbefen.kit.ui.widget;

import android.view.MotionEvent;
import android.view.View;

public abstract class DoubleClickListener implements View.OnTouchListener {
    private int clickCount;
    private long firstClick;

    protected abstract boolean onDoubleClick(View v);

    public final boolean onTouch(View v, MotionEvent event) {

        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                firstClick = System.currentTimeMillis();
            } else if (clickCount == 2) {
                long currTime = System.currentTimeMillis();
                if (currTime - firstClick <= 400) {
                    consumed = onDoubleClick(v);
                    clickCount = 0;
                    firstClick = 0;
                } else {
                    // With downs at 0 and 500 ms, 500 becomes the first tap, so a down at 800 ms
                    // fires.
                    firstClick = currTime;
                    clickCount = 1;
                }
            }
        }
        return consumed;
    }
}
