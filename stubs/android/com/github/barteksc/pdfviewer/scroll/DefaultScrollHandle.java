/*
 * Stand-in for DefaultScrollHandle of the AndroidPdfViewer library
 * (com.github.barteksc.pdfviewer), which is not served by any registry.
 *
 * The page indicator of PDFView: a rounded bubble with "page / count" at the right edge (the
 * bottom edge when pages run sideways), placed along the edge as far as the document is
 * scrolled. PDFView draws it over the pages; it is drawn in code, with no resources.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class DefaultScrollHandle {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float density;

    public DefaultScrollHandle(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        bubblePaint.setColor(Color.argb(200, 60, 60, 60));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Draws the indicator on a view of the given size. position runs from 0 (start of the
     * document) to 1 (end); page is 0-based.
     */
    public void draw(Canvas canvas, int viewWidth, int viewHeight, boolean horizontal,
            float position, int page, int pageCount) {
        if (pageCount <= 0) {
            return;
        }
        String label = (page + 1) + " / " + pageCount;
        float margin = 4 * density;
        float bubbleWidth = Math.max(48 * density, textPaint.measureText(label) + 16 * density);
        float bubbleHeight = 28 * density;
        float p = Math.max(0f, Math.min(1f, position));
        if (horizontal) {
            float left = margin + p * Math.max(0, viewWidth - bubbleWidth - 2 * margin);
            float top = viewHeight - bubbleHeight - margin;
            bubble.set(left, top, left + bubbleWidth, top + bubbleHeight);
        } else {
            float left = viewWidth - bubbleWidth - margin;
            float top = margin + p * Math.max(0, viewHeight - bubbleHeight - 2 * margin);
            bubble.set(left, top, left + bubbleWidth, top + bubbleHeight);
        }
        float radius = bubbleHeight / 2;
        canvas.drawRoundRect(bubble, radius, radius, bubblePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = bubble.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(label, bubble.centerX(), baseline, textPaint);
    }
}
