/*
 * Stand-in for TwinklingRefreshLayout of the com.lcodecore.tkrefreshlayout library, which is not
 * served by any registry. Written from what the app's callers need.
 *
 * A FrameLayout around one list view (e.g. a RecyclerView) with working pull-to-refresh and
 * load-more:
 * - a pull down while the list is at its top shows a header and, released far enough, starts a
 *   refresh; startRefresh() starts one from code (also when pulling is disabled);
 * - scrolling the list to its end, or a pull up while it is at its end, starts a load-more;
 * - the listener's onRefresh / onLoadMore are called once per run; finishRefreshing() and
 *   finishLoadmore() end the runs and hide the header / footer again.
 * The header and footer are plain TextViews made in code; there are no XML attributes.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    /** A pull moves the list by half the finger's way. */
    private static final float PULL_RESISTANCE = 0.5f;

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final TextView headerView;
    private final TextView footerView;
    private final int headerHeight;
    private final int footerHeight;
    private final int touchSlop;

    private int dragMode = DRAG_NONE;
    private float downY;
    private float pullOffset;
    private boolean listWasAtEnd;

    /** Looks at the list before each frame: a scroll redraws it, so a scroll is seen here. */
    private final ViewTreeObserver.OnPreDrawListener endWatcher =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    checkListEnd();
                    return true;
                }
            };

    /** Started outside the drawing pass, so the listener may change the list. */
    private final Runnable loadMoreAtEnd = new Runnable() {
        @Override
        public void run() {
            if (enableLoadmore && !loadingMore && !refreshing && dragMode == DRAG_NONE) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = Math.round(56 * density);
        footerHeight = Math.round(48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = makeBar(context, "下拉刷新");
        footerView = makeBar(context, "上拉加载更多");
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
    }

    private static TextView makeBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.DKGRAY);
        bar.setTextSize(14);
        bar.setBackgroundColor(Color.rgb(240, 240, 240));
        bar.setVisibility(View.GONE);
        return bar;
    }

    /** Sets the listener whose onRefresh / onLoadMore run the refresh and the load-more. */
    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.listener = refreshListener;
    }

    /** Turns the pull-down gesture on or off; startRefresh() works either way. */
    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    /** Turns load-more (end of list, pull up) on or off. A load-more already running goes on. */
    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /**
     * Starts a refresh: shows the header and calls the listener's onRefresh. Does nothing while a
     * refresh is already running, so an onRefresh that calls startRefresh() again is safe.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        dragMode = DRAG_NONE;
        headerView.setText("正在刷新...");
        setPullOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /**
     * Ends the refresh and hides the header. A load-more still running ends with it, since some
     * callers load the next page through their refresh path and only call finishRefreshing().
     */
    public void finishRefreshing() {
        boolean wasRunning = refreshing || loadingMore;
        refreshing = false;
        loadingMore = false;
        if (wasRunning && dragMode == DRAG_NONE) {
            setPullOffset(0);
        }
    }

    /** Ends the load-more and hides the footer. */
    public void finishLoadmore() {
        boolean wasRunning = loadingMore;
        loadingMore = false;
        if (wasRunning && !refreshing && dragMode == DRAG_NONE) {
            setPullOffset(0);
        }
    }

    private void startLoadMore() {
        if (loadingMore || !enableLoadmore) {
            return;
        }
        loadingMore = true;
        dragMode = DRAG_NONE;
        footerView.setText("正在加载...");
        setPullOffset(-footerHeight);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * Moves the list by offset pixels (positive: down, showing the header; negative: up,
     * showing the footer) and slides the header or footer in with it.
     */
    private void setPullOffset(float offset) {
        pullOffset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (offset > 0) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setTranslationY(Math.min(0, offset - headerHeight));
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (offset < 0) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setTranslationY(Math.max(0, footerHeight + offset));
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /** The wrapped list: the first child that is not the header or the footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The list comes from the layout after the header and footer were made; they stay on top.
        if (child != headerView && child != footerView) {
            if (headerView != null && headerView.getParent() == this) {
                headerView.bringToFront();
            }
            if (footerView != null && footerView.getParent() == this) {
                footerView.bringToFront();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(endWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(endWatcher);
        removeCallbacks(loadMoreAtEnd);
        super.onDetachedFromWindow();
    }

    /** Starts a load-more when the list has just been scrolled to its end. */
    private void checkListEnd() {
        View content = getContentView();
        if (content == null || !isShown()) {
            return;
        }
        boolean atEnd = content.canScrollVertically(-1) && !content.canScrollVertically(1);
        boolean reachedEnd = atEnd && !listWasAtEnd;
        listWasAtEnd = atEnd;
        if (reachedEnd && enableLoadmore && !loadingMore && !refreshing && dragMode == DRAG_NONE) {
            post(loadMoreAtEnd);
        }
    }

    /** Decides from the finger's way so far whether a pull of this layout begins. */
    private int pullFor(float dy) {
        View content = getContentView();
        if (content == null || refreshing || loadingMore) {
            return DRAG_NONE;
        }
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            return DRAG_DOWN;
        }
        if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            return DRAG_UP;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    dragMode = pullFor(ev.getY() - downY);
                }
                return dragMode != DRAG_NONE;
            default:
                return dragMode != DRAG_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    dragMode = pullFor(ev.getY() - downY);
                }
                if (dragMode == DRAG_DOWN) {
                    float offset = Math.max(0, (ev.getY() - downY - touchSlop) * PULL_RESISTANCE);
                    offset = Math.min(offset, headerHeight * 2);
                    headerView.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
                    setPullOffset(offset);
                } else if (dragMode == DRAG_UP) {
                    float offset = Math.max(0, (downY - ev.getY() - touchSlop) * PULL_RESISTANCE);
                    offset = Math.min(offset, footerHeight * 2);
                    footerView.setText(offset >= footerHeight ? "释放加载更多" : "上拉加载更多");
                    setPullOffset(-offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = dragMode;
                dragMode = DRAG_NONE;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == DRAG_DOWN && released && pullOffset >= headerHeight) {
                    startRefresh();
                } else if (mode == DRAG_UP && released && -pullOffset >= footerHeight) {
                    startLoadMore();
                } else if (refreshing) {
                    setPullOffset(headerHeight);
                } else if (loadingMore) {
                    setPullOffset(-footerHeight);
                } else {
                    setPullOffset(0);
                }
                return true;
            default:
                return true;
        }
    }
}
