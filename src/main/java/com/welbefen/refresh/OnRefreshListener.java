package com.welbefen.refresh;

/**
 * Told when the user pulls a SwipeToLoadLayout down far enough to refresh.
 */
public interface OnRefreshListener {
    void onRefresh();
}
