/*
 * Builds, in code, a horizontal row of three white text buttons: more, exit and close, in that
 * order. The owning screen can show or hide the whole row or only the menu button, enable or dim
 * that button, and attach one click listener to each button.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * The capsule at the right of a web app's title bar (the setting mx_app_show_small_header): its
 * menu ("more"), leave the app, and close it.
 */
public class MXSmallProgramHeader extends LinearLayout {

    /**
     * Created once in the constructor and never replaced, so listeners set later always reach the
     * views that are shown.
     */
    private final TextView more;
    private final TextView exit;
    private final TextView close;

    public MXSmallProgramHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        more = addButton(R.string.mx_small_program_more);
        exit = addButton(R.string.mx_small_program_exit);
        close = addButton(R.string.mx_small_program_close);
    }

    private TextView addButton(int text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(getResources().getColor(android.R.color.white));
        // Eight density-independent pixels turned into pixels; at density 2 each button gets 16
        // pixels on the left and on the right.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        addView(button);
        return button;
    }

    public void setSelfVisible(boolean visible) {
        // GONE takes the row out of the layout, so the title bar keeps no empty space for it.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuVisible(boolean visible) {
        more.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The menu button on or off; dimmed while off when dim is set. */
    public void setMenuEnable(boolean enable, boolean dim) {
        more.setEnabled(enable);
        // When dim is false only the enabled state changes and the alpha stays as it was. A button
        // dimmed to 0.4 stays dimmed until this is called again with dim set and enable true.
        if (dim) {
            more.setAlpha(enable ? 1f : 0.4f);
        }
    }

    public void setOnMore(View.OnClickListener listener) {
        more.setOnClickListener(listener);
    }

    public void setOnExit(View.OnClickListener listener) {
        exit.setOnClickListener(listener);
    }

    public void setOnClose(View.OnClickListener listener) {
        close.setOnClickListener(listener);
    }
}
