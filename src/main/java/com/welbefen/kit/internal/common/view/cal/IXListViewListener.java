package com.welbefen.kit.internal.common.view.cal;

/**
 * What an XListView asks of its owner: a refresh (pulled down at its top) and the next page
 * (pulled up or scrolled to its end, or its footer tapped).
 */
public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
