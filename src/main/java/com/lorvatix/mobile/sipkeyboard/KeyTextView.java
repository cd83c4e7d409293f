/*
 * A key view that draws one string of text centred over what its ImageView base shows. onMeasure
 * caps the height at 1.5 times the width. onSizeChanged derives the text size and horizontal
 * centre from the new size. updateTextPosition recomputes the baseline whenever the size or text
 * changes, and updateText then invalidates so onDraw repaints.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

class KeyTextView extends ImageView {
    private static final String MEASURE_TEXT_UPPER = "W";
    private static final String MEASURE_TEXT_LOWER = "w";
    /**
     * Largest height-to-width ratio onMeasure allows.
     */
    private static float ASPECT_RATIO = 1.5f;
    protected int width;
    protected float textX;
    private float textY;
    protected int height;
    private String text;
    protected boolean uppercase;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; resetPaint replaces this object, so settings made on the
     * old paint are lost.
     */
    protected Paint paint = new Paint(1);

    /**
     * Only switches the reference glyph used by the next baseline computation; it neither
     * re-measures nor invalidates.
     */
    final void setUppercase(boolean upper) {
        this.uppercase = upper;
    }

    private boolean isUppercase() {
        return this.uppercase;
    }

    KeyTextView(Context context) {
        super(context);
        // -16777216 is the value of Color.BLACK.
        this.paint.setColor(-16777216);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // The baseline computed here uses a height of 0 because no size is known yet;
        // onSizeChanged recomputes it.
        updateText(MEASURE_TEXT_UPPER);
    }

    private void setBoldText(boolean z) {
        if (this.paint != null) {
            this.paint.setFakeBoldText(z);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes whatever their mode: a width of 60 gives a desired height of 90, so
        // with 80 available the view measures 60×80.
        int desiredHeight = (int) (((float) widthSize) * ASPECT_RATIO);
        setMeasuredDimension(widthSize, desiredHeight < heightSize ? desiredHeight : heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // Integer arithmetic: a height of 96 gives a 40 px text size.
        this.paint.setTextSize((float) ((this.height * 5) / 12));
        this.textX = (float) (this.width / 2);
        // Needed because the text size just changed, and the baseline derives from glyph bounds at
        // that size.
        updateTextPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(this.text, this.textX, this.textY, this.paint);
    }

    final void setText(String text) {
        updateText(text);
    }

    final String getText() {
        return this.text;
    }

    private void resetPaint() {
        this.paint = new Paint(1);
        this.paint.setColor(-16777216);
        this.paint.setTextAlign(Paint.Align.CENTER);
        updateText(MEASURE_TEXT_UPPER);
    }

    private void updateText(String text) {
        this.text = text;
        updateTextPosition();
        invalidate();
    }

    protected final void updateTextPosition() {
        this.textY = measureTextBaseline();
    }

    // Baseline that vertically centres a capital or lowercase reference glyph.
    protected float measureTextBaseline() {
        Rect bounds = new Rect();
        // Only the reference glyph is measured, never the drawn text, so every label of the same
        // case gets the same baseline.
        this.paint.getTextBounds(uppercase ? MEASURE_TEXT_UPPER : MEASURE_TEXT_LOWER, 0, 1, bounds);
        int measuredHeight = Math.abs(bounds.height());
        // Puts the glyph's bottom half the spare height above the view's bottom: height 96 with a
        // 30 px glyph gives 96 − 33 = 63.
        return (float) (this.height - ((this.height - measuredHeight) / 2));
    }
}
