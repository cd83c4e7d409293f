/*
 * Reports soft keyboard show and hide transitions by comparing the root view height with the
 * window's visible display frame on each layout pass. detect keeps the last open state and
 * notifies the listener and the frame callback only when that state flips. isKeyboardVisible
 * performs the same test once, without any state.
 */
package com.welbefen.kit.utils.layoutdetector;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.welbefen.kit.utils.logutils.MXLog;

public class MXSoftKeyboardDetector implements ILayoutDetector {

    private static final String TAG = "MXSoftKeyboardDetector";

    /**
     * Looked up from the first activity passed in and reused afterwards, even if detect later
     * receives another activity.
     */
    private View activityRoot;
    private final Rect visibleFrame = new Rect();
    /**
     * Starts false, so the first notification fires only once the keyboard is seen open.
     */
    private boolean wasKeyboardOpened = false;
    private OnKeyboardEventListener mOnKeyboardEventListener;
    private WindowVisibleDisplayCallBack mWindowVisibleDisplayCallback;

    @Override
    public void detect(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activityRoot == null) {
            activityRoot = activity.findViewById(android.R.id.content);
        }
        if (activityRoot == null) {
            return;
        }

        activityRoot.getWindowVisibleDisplayFrame(visibleFrame);

        // Example: a root height of 2000 and a visible frame height of 1200 differ by 800, which
        // is above 2000/4 = 500, so the keyboard counts as open.
        int screenHeight = activityRoot.getRootView().getHeight();

        // 软键盘在的时候：显示高度 = 内容高度 + 软键盘高度
        // 软键盘隐藏：显示高度 = 内容高度
        // 所以可以根据两者的差值是否超过屏幕高度的四分之一来判断软键盘是否显示
        boolean isOpen = (screenHeight - visibleFrame.height()) > screenHeight / 4;

        MXLog.log("mxdebug", TAG + " decorView height = " + activityRoot.getRootView().getHeight() + " content height = " + visibleFrame.height());

        MXLog.log("mxdebug", TAG + " isOpen = " + isOpen);
        // 软键盘状态未改变
        if (isOpen == wasKeyboardOpened) {
            return;
        }
        wasKeyboardOpened = isOpen;
        if (mOnKeyboardEventListener != null) {
            mOnKeyboardEventListener.onKeyboardEvent(isOpen);
        }
        if (mWindowVisibleDisplayCallback != null) {
            // The callback receives the visibleFrame field itself, which the next detect
            // overwrites, so a receiver that needs the values later must copy them.
            mWindowVisibleDisplayCallback.windowVisibleDisplay(visibleFrame);
        }
    }

    public void registerKeyboardEventListener(OnKeyboardEventListener listener) {
        this.mOnKeyboardEventListener = listener;
    }

    public void registerWindowVisibleDisplayCallBack(WindowVisibleDisplayCallBack callBack) {
        this.mWindowVisibleDisplayCallback = callBack;
    }

    /**
     * Returns false when activity is null or has no content view.
     */
    public static boolean isKeyboardVisible(Activity activity) {

        Rect visibleFrame = new Rect();

        View activityRoot = activity != null ? activity.findViewById(android.R.id.content) : null;

        if (activityRoot != null) {
            activityRoot.getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = activityRoot.getRootView().getHeight();
            return (screenHeight - visibleFrame.height()) > screenHeight / 4;
        }

        return false;
    }

    public interface OnKeyboardEventListener {
        void onKeyboardEvent(boolean isVisible);
    }

    public interface WindowVisibleDisplayCallBack {
        void windowVisibleDisplay(Rect visibleFrame);
    }
}
