/*
 * The constructor captures the content view's first child and its FrameLayout params once. If the
 * content had no child at that moment, detect does nothing for the life of this detector.
 */
package com.welbefen.kit.utils.layoutdetector;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.welbefen.kit.ui.MXStatusBarUtils;

/**
 * Compute content height when a soft keyboard is visible or hidden in the
 * screen. Then resize the content height accordingly.
 */
public class MXAdjustLayoutDetector implements ILayoutDetector {
    private View mChildOfContent;
    private int lastBottom;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int mStatusBarHeight;

    public MXAdjustLayoutDetector(Activity activity) {
        mChildOfContent = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (mChildOfContent != null) {
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
            mStatusBarHeight = MXStatusBarUtils.getStatusBarHeight(activity);
        }
    }

    private void possiblyResizeChildOfContent() {
        int availableHeight = mChildOfContent.getRootView().getHeight();
        int contentViewBottomLocation = computeContentViewBottomLocation();
        // lastBottom starts at 0, so the first detect resizes; later passes with an unchanged
        // visible bottom are skipped.
        if (contentViewBottomLocation != lastBottom) {
            int keyboardHeight = availableHeight - contentViewBottomLocation;
            // This reduces to visible bottom minus status bar height. Example: root 2000, visible
            // bottom 1200 and status bar 60 give a keyboard height of 800 and a content height of
            // 1140.
            frameLayoutParams.height = availableHeight - keyboardHeight - mStatusBarHeight;
            Log.d("riley", "content height = " + frameLayoutParams.height);
            mChildOfContent.requestLayout();
            lastBottom = contentViewBottomLocation;
        }
    }

    private int computeContentViewBottomLocation() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    @Override
    public void detect(Activity activity) {
        if (mChildOfContent == null) {
            return;
        }
        possiblyResizeChildOfContent();
    }
}
