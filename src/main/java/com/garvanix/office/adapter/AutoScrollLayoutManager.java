/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with a fixed,
 * slow per-pixel speed, so scrolling to a position glides toward it instead of jumping.
 */
package com.garvanix.office.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class AutoScrollLayoutManager extends LinearLayoutManager{
    public AutoScrollLayoutManager(Context context) {
        super(context);
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,RecyclerView.State state,int position) {
        LinearSmoothScroller linearSmoothScroller= new LinearSmoothScroller(recyclerView.getContext())
        {
            @Nullable
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to LinearLayoutManager for the direction toward the target, so the
                // scroller knows which way to move.
                return AutoScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps the pace fixed per dp: at density 2.0 each raw pixel
                // takes 27.5 ms, which is 55 ms per dp on any screen.
                return 55f/displayMetrics.density;    //返回滑动一个pixel需要多少毫秒
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
