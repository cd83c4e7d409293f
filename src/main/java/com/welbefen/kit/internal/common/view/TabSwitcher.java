/*
 * Lays out one equal-width TextView per entry and draws the underline itself in onDraw. A tab
 * click stores its index in current, redraws, then tells the listener. The line spans from current
 * times lineWidth to the next tab's start, and lineWidth is recomputed from the view's width
 * whenever its size changes.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * Tabs side by side with a line under the chosen one (the file picker's downloaded files and the
 * device's files). The tabs' names are the string array of the attribute android:entries.
 */
public class TabSwitcher extends LinearLayout {

    public interface OnItemClickLisener {
        void onItemClickLisener(View view, int position);
    }

    private final Paint linePaint = new Paint();
    private OnItemClickLisener listener;
    private int current;
    private int lineWidth;

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the line would never be drawn.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.mx_default_theme_color));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        // null when android:entries is absent, which leaves the switcher with no tabs.
        CharSequence[] names = a.getTextArray(0);
        a.recycle();
        for (int i = 0; names != null && i < names.length; i++) {
            final int position = i;
            TextView tab = new TextView(context);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = position;
                    doAnimation();
                    if (listener != null) {
                        listener.onItemClickLisener(v, position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnItemClickLisener(OnItemClickLisener listener) {
        this.listener = listener;
    }

    /** The line is as wide as a tab. */
    public void setLineWidth() {
        // Integer division of the width by the tab count: 1080 px over 2 tabs gives 540 each, and
        // 1000 px over 3 tabs gives 333.
        lineWidth = getChildCount() == 0 ? 0 : getWidth() / getChildCount();
    }

    /** Moves the line under the chosen tab. */
    public void doAnimation() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setLineWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = 3 * getResources().getDisplayMetrics().density;
        // A band 3dp tall along the bottom edge; with lineWidth 540, tab 1 spans x 540 to 1080.
        canvas.drawRect(current * lineWidth, getHeight() - height, (current + 1) * lineWidth, getHeight(), linePaint);
    }
}
