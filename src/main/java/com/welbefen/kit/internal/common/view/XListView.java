package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;

/**
 * A list with pull to refresh and load more. Pulled down at its top far enough, it shows its
 * header and asks its listener for a refresh, until stopRefresh(). Pulled up at its end far
 * enough, scrolled to its end, or its footer tapped, it asks for the next page, until
 * stopLoadMore(); only while load more is enabled and there is more (setHasMore).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** The header and the footer follow the finger at this fraction of its way. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    /** The header's content, as high as the header shows (0: hidden). */
    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    private LinearLayout footerView;
    private TextView footerHint;
    /** The header's height while refreshing; a pull past it starts a refresh. */
    private int headerContentHeight;
    /** A pull up past this starts a load more. */
    private int footerReadyHeight;
    private int footerPull;
    private float lastY = -1;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        headerContentHeight = Math.round(60 * density);
        footerReadyHeight = Math.round(50 * density);

        // A list measures a header of height 0 at its full height, so the header's content sits
        // in a holder and its own height is set.
        LinearLayout headerHolder = new LinearLayout(context);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerHint = bar(context, R.string.mx_xlistview_header_hint_normal);
        headerTime = bar(context, 0);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        headerHolder.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerHolder, null, false);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerHint = bar(context, R.string.mx_xlistview_footer_hint_normal);
        footerHint.setMinHeight(Math.round(48 * density));
        footerHint.setVisibility(View.GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerHint);
        addFooterView(footerView, null, false);

        super.setOnScrollListener(this);
    }

    private static TextView bar(Context context, int text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 4, 0, 4);
        view.setTextColor(0xFF666666);
        view.setTextSize(13);
        if (text != 0) {
            view.setText(text);
        }
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Shows the footer and lets the list ask for the next page, or hides it. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Whether there is a next page; without one, the footer says so and asks for none. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (!loading) {
            footerHint.setText(hasMore ? R.string.mx_xlistview_footer_hint_normal : R.string.mx_xlistview_footer_no_more);
        }
    }

    /** When the list was refreshed last, shown under the header's hint. */
    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.mx_xlistview_header_last_time) + time);
    }

    /** Ends a refresh: the header goes away. */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerHint.setText(R.string.mx_xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    /** Ends a load more: the footer asks for the next page again (or says there is none). */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setHasMore(hasMore);
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText(R.string.mx_xlistview_header_hint_loading);
        setHeaderHeight(headerContentHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!canLoadMore()) {
            return;
        }
        loading = true;
        footerHint.setText(R.string.mx_xlistview_footer_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean canLoadMore() {
        return pullLoadEnable && hasMore && !loading && !refreshing;
    }

    private int headerHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        footerView.setPadding(0, 0, 0, footerPull);
        if (!loading) {
            footerHint.setText(footerPull > footerReadyHeight ? R.string.mx_xlistview_footer_hint_ready
                    : R.string.mx_xlistview_footer_hint_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / OFFSET_RADIO));
                    headerHint.setText(headerHeight() > headerContentHeight ? R.string.mx_xlistview_header_hint_ready
                            : R.string.mx_xlistview_header_hint_normal);
                    setSelection(0);
                    return true;
                }
                if (canLoadMore() && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
                    setFooterPull((int) (footerPull - dy / OFFSET_RADIO));
                    return true;
                }
                break;
            default:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    if (released && headerHeight() > headerContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    boolean ready = footerPull > footerReadyHeight;
                    setFooterPull(0);
                    if (released && ready) {
                        startLoadMore();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that ends at the footer asks for the next page.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
