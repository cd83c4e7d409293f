package com.lorvatix.mobile.sipkeyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * On-screen keyboard shown at the bottom of an activity. Its keys type into the activity's focused
 * text field; the top bar switches between its pages (letters, digits, symbols) and closes it.
 */
public class SipKeyBoard {

    public enum SIPKeyboardType {
        /** Letters, digits and symbols. */
        COMPLETE_KEYBOARD,
        /** Digits only. */
        NUMBER_KEYBOARD
    }

    private Activity mActivity;
    private KeyboardLayoutBase mLayout;
    private RelativeLayout mKeyboardView;

    public SipKeyBoard(Activity activity, SIPKeyboardType type) {
        mActivity = activity;
        mLayout = KeyboardLayoutBase.create(activity, type);
        // buildLayout reads every drawable and listener through the handler.
        mLayout.handler = new KeyboardHandler(activity, this);
        mKeyboardView = mLayout.buildLayout();
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mLayout.keyboardWidth,
                mLayout.keyboardHeight, Gravity.BOTTOM);
        content.addView(mKeyboardView, params);
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) mKeyboardView.getParent();
        if (parent != null) {
            parent.removeView(mKeyboardView);
        }
    }

    public boolean isShowing() {
        return mKeyboardView.getParent() != null;
    }
}
