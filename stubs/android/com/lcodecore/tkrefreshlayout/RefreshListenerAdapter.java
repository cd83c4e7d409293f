/*
 * Stand-in for the listener base class of the TwinklingRefreshLayout library
 * (com.lcodecore.tkrefreshlayout), which is not served by any registry.
 * Callers subclass it and override the callbacks they need; the base methods do nothing, so a
 * subclass may call super.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /**
     * Called when a refresh starts (a pull at the top, or startRefresh()). The caller ends it
     * with refreshLayout.finishRefreshing().
     */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /**
     * Called when a load-more starts (the list reached its end, or a pull up at the bottom). The
     * caller ends it with refreshLayout.finishLoadmore().
     */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
