package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The kit's button; its look (enabled and disabled) comes from the layout that places it.
 */
public class MXButton extends AppCompatButton {

    public MXButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
