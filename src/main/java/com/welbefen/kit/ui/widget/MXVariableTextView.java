package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The kit's TextView whose text can be enlarged: the text size set on it (in layout or code) is
 * the size at scale 1, and setScale draws the text at that size times the scale.
 */
public class MXVariableTextView extends TextView {

    /** Text size at scale 1, in pixels. */
    private float baseTextSize;
    /** Factor on baseTextSize, 1 at first. */
    private float scale;
    /** False while TextView's constructor runs, before the fields above are set. */
    private boolean ready;

    public MXVariableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Made in code with a text size in the given TypedValue unit (e.g. COMPLEX_UNIT_SP, 16f). */
    public MXVariableTextView(Context context, int unit, float textSize) {
        super(context);
        init();
        setTextSize(unit, textSize);
    }

    private void init() {
        baseTextSize = getTextSize();
        scale = 1f;
        ready = true;
    }

    /** The current factor on the text size, 1 unless setScale changed it. */
    public float getScale() {
        return scale;
    }

    /** Draws the text at its size times scale (e.g. 1.5f for half as large again); scale > 0. */
    public void setScale(float scale) {
        if (scale <= 0) {
            throw new IllegalArgumentException("scale must be > 0: " + scale);
        }
        this.scale = scale;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
    }

    /** Sets the size at scale 1; the text shows at that size times the current scale. */
    @Override
    public void setTextSize(int unit, float size) {
        if (!ready) {
            super.setTextSize(unit, size);
            return;
        }
        baseTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
    }
}
