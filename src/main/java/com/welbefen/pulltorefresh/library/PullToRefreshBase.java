package com.welbefen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view (the scroll view of PullToRefreshScrollView) under a header. Pulling the view
 * down while it shows its top opens the header; letting go once the header is fully open starts a
 * refresh: the header stays open saying so and the OnRefreshListener is told. setRefreshing(false)
 * closes it again. With setPullToRefreshEnabled(false) a pull is an ordinary scroll.
 * The views a layout puts inside it go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull moves the header by half the finger's way. */
    private static final float FRICTION = 2.0f;

    private final TextView headerView;
    private final T refreshableView;
    private final int headerHeight;
    private final int touchSlop;
    private boolean pullToRefreshEnabled = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /** The view that is pulled. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == headerView || child == refreshableView) {
            super.addView(child, index, params);
        } else if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("the refreshable view takes no children");
        }
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
        if (!enabled && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Shows (true) or ends (false) the refreshing state; the listener is told only of pulls. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            headerView.setText("正在刷新...");
            setHeaderHeight(headerHeight);
        } else {
            headerView.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            default:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    int height = Math.min((int) ((event.getY() - downY) / FRICTION), headerHeight * 2);
                    setHeaderHeight(Math.max(height, 0));
                    headerView.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (headerView.getLayoutParams().height >= headerHeight) {
                        setRefreshing(true);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            headerView.setLayoutParams(params);
        }
    }
}
