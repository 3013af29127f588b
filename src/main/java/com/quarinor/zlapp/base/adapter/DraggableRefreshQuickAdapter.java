/*
 * Couples a drag-enabled quick adapter with a SwipeRefreshLayout and a RefreshLoadListener.
 * initRefresh stores both, turns pull-to-refresh on and registers load-more on the RecyclerView.
 * The two operations lock each other out: a refresh disables load-more and a load-more disables
 * refreshing. Neither is switched back on here, so the listener's owner must re-enable the other
 * when its work finishes. setRefreshEnabled and setRefreshing do nothing until initRefresh has
 * stored the layout.
 */
package com.quarinor.zlapp.base.adapter;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The base adapter for swipe refreshing and item dragging.
 *
 */
public abstract class DraggableRefreshQuickAdapter<T, K extends BaseViewHolder> extends
        BaseItemDraggableAdapter<T, K> {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshLoadListener refreshListener;

    public DraggableRefreshQuickAdapter(List<T> data) {
        super(data);
    }

    public DraggableRefreshQuickAdapter(int layoutResId,
            List<T> data) {
        super(layoutResId, data);
    }

    public DraggableRefreshQuickAdapter setRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
        return this;
    }

    public RefreshLoadListener getRefreshListener() {
        return refreshListener;
    }

    public DraggableRefreshQuickAdapter setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
        return this;
    }

    /**
     * Both callbacks call the listener directly, so it must be non-null before a pull or scroll
     * can trigger them.
     */
    public DraggableRefreshQuickAdapter initRefresh(@NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull RecyclerView recyclerView, RefreshLoadListener refreshListener) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.refreshListener = refreshListener;

        this.swipeRefreshLayout.setEnabled(true);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Stop load more function when refreshing.
                setEnableLoadMore(false);
                DraggableRefreshQuickAdapter.this.refreshListener.onRefresh();
            }
        });

        this.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //Stop refresh when loading more.
                setRefreshEnabled(false);
                DraggableRefreshQuickAdapter.this.refreshListener.onLoadMore();
            }
        }, recyclerView);

        this.openLoadAnimation(4);

        return this;
    }
}
