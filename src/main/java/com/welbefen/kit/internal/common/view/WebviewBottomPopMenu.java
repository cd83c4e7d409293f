/*
 * Builds a full-width, wrap-height popup of four equal cells, one per text size. A tap dismisses
 * the popup and, when a handler is set, sends it message 5 with the size as a string; without
 * setHandler a tap only closes the panel.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * The panel at the bottom of a web screen that sets the page's text size: a tap hands the size
 * (percent, as a string) to the screen's handler as message 5.
 */
public class WebviewBottomPopMenu extends PopupWindow {

    /**
     * SIZES and NAMES pair by index and must keep the same length, since the loop walks SIZES and
     * reads NAMES at the same index.
     */
    private static final int[] SIZES = {85, 100, 115, 130};
    private static final int[] NAMES = {R.string.mx_web_text_size_small, R.string.mx_web_text_size_normal,
            R.string.mx_web_text_size_large, R.string.mx_web_text_size_larger};

    private Handler handler;

    public WebviewBottomPopMenu(Context context) {
        super(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundColor(context.getResources().getColor(R.color.mx_web_pop_menu_bg));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < SIZES.length; i++) {
            final int size = SIZES[i];
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setTextColor(context.getResources().getColor(android.R.color.white));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (handler != null) {
                        // The 115 cell, for instance, sends what 5 with obj "115".
                        handler.obtainMessage(5, String.valueOf(size)).sendToTarget();
                    }
                }
            });
            // Zero width with weight 1 splits the panel's width evenly among the four cells.
            panel.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable and outside-touchable lets a touch
        // outside the panel or the back key close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
