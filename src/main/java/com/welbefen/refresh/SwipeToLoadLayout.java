/*
 * A single status field drives the layout: onInterceptTouchEvent moves it from default to a
 * pulling status, onTouchEvent turns finger travel into an offset through moveTo, and release
 * moves it on to refreshing or loading more or else resets it. The busy statuses end only through
 * setRefreshing(false) or setLoadingMore(false), which tell the trigger onComplete and then reset.
 * The target must be the first inflated child, and a listener must be set before a pull in its
 * direction can start.
 */
package com.welbefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling view (its first child, the target) and lets the user pull it: down at its
 * top to refresh, up at its end to load more. A pull past the trigger distance starts the refresh
 * (OnRefreshListener) or the load (OnLoadMoreListener); the screen ends it with
 * setRefreshing(false) or setLoadingMore(false). Setting either to true starts it as a pull
 * would. A SwipeTrigger follows the pull for the screen's own animation.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /** The target follows the pull (in style 1 it stays where it is; the screen's trigger shows the pull). */
    public static final int STYLE_CLASSIC = 0;

    /**
     * The pulling statuses last only while a finger drags, and the refreshing and loading statuses
     * last until the screen ends them. Every start requires STATUS_DEFAULT, so only one of these
     * runs at a time.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_PULLING_DOWN = 1;
    private static final int STATUS_PULLING_UP = 2;
    private static final int STATUS_REFRESHING = 3;
    private static final int STATUS_LOADING_MORE = 4;

    private View target;
    private SwipeTrigger userTrigger = new SwipeTrigger.SimpleImpl();
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int refreshTriggerOffset;
    private int loadMoreTriggerOffset;
    private int swipeStyle = STYLE_CLASSIC;
    private int status = STATUS_DEFAULT;
    private final int touchSlop;
    /**
     * Y of the last down event; the pull is measured from here, so it includes the touch slop
     * already crossed.
     */
    private float initialY;
    /**
     * Current pull in pixels: positive when pulled down, negative when pulled up, and kept through
     * a refresh until reset.
     */
    private int offset;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // 64 dp each, e.g. 192 px at density 3; with the halved pull, the finger must travel 384
        // px.
        refreshTriggerOffset = (int) (64 * density);
        loadMoreTriggerOffset = (int) (64 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child present after inflation becomes the target; with no children it
        // stays null and no pull starts.
        target = getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each child is measured to exactly the layout's size less padding and its own margins,
        // e.g. 1080 wide with 16 px padding on each side gives 1048; negative sizes clamp to 0.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
            int childHeight = height - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All children sit at the top-left padding corner; a pull moves the target by translation,
        // not by layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down itself is never intercepted, so the target keeps the gesture until a
                // pull is recognised.
                initialY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (status != STATUS_DEFAULT || target == null) {
                    return false;
                }
                float dy = ev.getY() - initialY;
                // A down pull needs the target unable to scroll further up, and an up pull needs
                // it unable to scroll further down; down is checked first.
                if (dy > touchSlop && refreshEnabled && onRefreshListener != null
                        && !target.canScrollVertically(-1)) {
                    status = STATUS_PULLING_DOWN;
                    // The trigger is prepared before any onMove of this pull.
                    userTrigger.onPrepare();
                    return true;
                }
                if (dy < -touchSlop && loadMoreEnabled && onLoadMoreListener != null
                        && !target.canScrollVertically(1)) {
                    status = STATUS_PULLING_UP;
                    userTrigger.onPrepare();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a pull only a down is claimed, so the rest of the gesture can reach this view.
        if (status != STATUS_PULLING_DOWN && status != STATUS_PULLING_UP) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The pull moves half as far as the finger.
                int y = (int) ((ev.getY() - initialY) / 2);
                // The offset is clamped to the pull's own direction, so moving back past the start
                // holds it at 0 instead of turning a down pull into an up pull.
                moveTo(status == STATUS_PULLING_DOWN ? Math.max(0, y) : Math.min(0, y), false, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a lift, so it can still start a refresh.
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // Load more compares the negated offset because its offset is negative. The target is not
        // moved back here; it stays at the released offset until reset.
        if (status == STATUS_PULLING_DOWN && offset >= refreshTriggerOffset) {
            status = STATUS_REFRESHING;
            userTrigger.onRelease();
            onRefreshListener.onRefresh();
        } else if (status == STATUS_PULLING_UP && -offset >= loadMoreTriggerOffset) {
            status = STATUS_LOADING_MORE;
            userTrigger.onRelease();
            onLoadMoreListener.onLoadMore();
        } else {
            reset();
        }
    }

    private void moveTo(int y, boolean isComplete, boolean automatic) {
        offset = y;
        if (swipeStyle == STYLE_CLASSIC && target != null) {
            target.setTranslationY(y);
        }
        // isComplete and automatic are false for finger moves and true only when reset returns the
        // offset to 0.
        userTrigger.onMove(y, isComplete, automatic);
    }

    private void reset() {
        // The status is back to default before the trigger hears onMove and onReset.
        status = STATUS_DEFAULT;
        if (offset != 0) {
            moveTo(0, true, true);
        }
        userTrigger.onReset();
    }

    /** Starts a refresh (as a pull would) or ends the one going on. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Ignored while any other status holds, a pull in progress included; no offset is set,
            // so the target does not move.
            if (status == STATUS_DEFAULT && refreshEnabled && onRefreshListener != null) {
                status = STATUS_REFRESHING;
                userTrigger.onPrepare();
                onRefreshListener.onRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            userTrigger.onComplete();
            reset();
        }
    }

    /** Starts loading more (as a pull would) or ends the load going on. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == STATUS_DEFAULT && loadMoreEnabled && onLoadMoreListener != null) {
                status = STATUS_LOADING_MORE;
                userTrigger.onPrepare();
                onLoadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            userTrigger.onComplete();
            reset();
        }
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public void setRefreshEnabled(boolean enabled) {
        // Only new pulls and setRefreshing(true) check this; a refresh already running goes on.
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** How far (in pixels) the user pulls down to start a refresh. */
    public void setRefreshTriggerOffset(int refreshTriggerOffset) {
        this.refreshTriggerOffset = refreshTriggerOffset;
    }

    /** STYLE_CLASSIC or 1. */
    public void setSwipeStyle(int swipeStyle) {
        this.swipeStyle = swipeStyle;
    }

    public void setUserTrigger(SwipeTrigger userTrigger) {
        // A null trigger is replaced by the default one, so the trigger is never null and is
        // called without checks.
        this.userTrigger = userTrigger == null ? new SwipeTrigger.SimpleImpl() : userTrigger;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast each child's params to this class, and other params are
        // converted through generateLayoutParams when the child is added.
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
