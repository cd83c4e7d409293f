/*
 * A RelativeLayout whose setIconTextColor gives one colour to its direct children: image views get
 * it as a colour filter and text views as their text colour.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A screen's title bar, holding its buttons and title as children.
 */
public class MXToolBar extends RelativeLayout {

    public MXToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours the bar's icons and texts. */
    public void setIconTextColor(int color) {
        // Only direct children are visited; a view nested inside a child layout is not recoloured.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are neither images nor text, such as plain layouts, are left as they
            // are.
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }
}
