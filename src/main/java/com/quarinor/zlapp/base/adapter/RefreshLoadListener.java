package com.quarinor.zlapp.base.adapter;

/**
 * The interface of refreshing or loading.
 *
 */
public interface RefreshLoadListener {

    /**
     * Called on pull-to-refresh after load-more has been turned off.
     */
    void onRefresh();

    void onLoadMore();
}
