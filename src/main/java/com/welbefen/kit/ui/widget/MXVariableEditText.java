/*
 * Extends AppCompatEditText with the three usual view constructors, each passing straight to the
 * superclass, so the field can be inflated from layout XML or created in code.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The kit's text field, placed in layouts or made in code.
 */
public class MXVariableEditText extends AppCompatEditText {

    public MXVariableEditText(Context context) {
        super(context);
    }

    public MXVariableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXVariableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
