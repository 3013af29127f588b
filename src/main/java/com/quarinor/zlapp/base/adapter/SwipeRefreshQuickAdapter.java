/*
 * Adds pull-to-refresh and load-more to a quick adapter; the multi-type and section adapters
 * extend it. initRefresh stores the SwipeRefreshLayout and RefreshLoadListener, enables the
 * refresh gesture and registers load-more on the RecyclerView. Until it runs, setRefreshEnabled
 * and setRefreshing do nothing because the layout is still null. A refresh disables load-more and
 * a load-more disables refreshing, and neither is switched back on here, so the listener's owner
 * must re-enable it when the work is done.
 */
package com.quarinor.zlapp.base.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The base adapter for swipe refreshing.
 *
 */
public abstract class SwipeRefreshQuickAdapter<T, K extends BaseViewHolder> extends
        BaseQuickAdapter<T, K> {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshLoadListener refreshListener;

    public SwipeRefreshQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public SwipeRefreshQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    public SwipeRefreshQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public SwipeRefreshQuickAdapter setRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
        return this;
    }

    public RefreshLoadListener getRefreshLoadListener() {
        return refreshListener;
    }

    public SwipeRefreshQuickAdapter setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
        return this;
    }

    public SwipeRefreshQuickAdapter initRefresh(@NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull RecyclerView recyclerView, RefreshLoadListener refreshListener) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.refreshListener = refreshListener;

        // Enabled unconditionally, so a layout that an earlier load-more disabled works again
        // after a new initRefresh.
        this.swipeRefreshLayout.setEnabled(true);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Stop load more function when refreshing.
                setEnableLoadMore(false);
                // The listener is read from the field at call time, so it must be non-null when
                // the pull gesture fires.
                SwipeRefreshQuickAdapter.this.refreshListener.onRefresh();
            }
        });

        this.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //Stop refresh when loading more.
                setRefreshEnabled(false);
                SwipeRefreshQuickAdapter.this.refreshListener.onLoadMore();
            }
        }, recyclerView);

        return this;
    }
}
