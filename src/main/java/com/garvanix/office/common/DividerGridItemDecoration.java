/*
 * Reserves space under each child in getItemOffsets and paints a filled strip into that space in
 * onDraw, so the strip falls in the gap rather than over the item. The paint's colour is fixed
 * when the decoration is built.
 */
package com.garvanix.office.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height (px) and colour below each item of a list or grid; height 0 draws
 * none.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final Paint paint = new Paint();

    public DividerGridItemDecoration(Context context, int dividerHeight, int color) {
        this.dividerHeight = dividerHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so in a grid each cell gets a strip below it but none beside
        // it; at height 0 no space is reserved.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (dividerHeight <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A child whose bottom is 200, with a bottom margin of 8 and a height of 2, gets a
            // strip from y 208 to 210 that also spans its left and right margins.
            int top = child.getBottom() + params.bottomMargin;
            canvas.drawRect(child.getLeft() - params.leftMargin, top,
                    child.getRight() + params.rightMargin, top + dividerHeight, paint);
        }
    }
}
