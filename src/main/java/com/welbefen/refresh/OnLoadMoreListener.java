package com.welbefen.refresh;

/**
 * Told when the user pulls a SwipeToLoadLayout up at the end of its list, to load the next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
