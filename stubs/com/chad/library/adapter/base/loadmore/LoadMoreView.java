// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which is not served
// on Maven Central (JitPack only). The footer row that shows the state of loading more items.
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;
    private boolean loadMoreEndGone;

    public void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** Whether the footer disappears, rather than showing the end view, once all is loaded. */
    public final void setLoadMoreEndGone(boolean gone) {
        loadMoreEndGone = gone;
    }

    public final boolean isLoadEndGone() {
        return loadMoreEndGone || getLoadEndViewId() == 0;
    }

    /** Shows the one view of the footer that matches the status. */
    public void convert(BaseViewHolder holder) {
        int status = loadMoreStatus;
        holder.setVisible(getLoadingViewId(), status == STATUS_LOADING);
        holder.setVisible(getLoadFailViewId(), status == STATUS_FAIL);
        if (getLoadEndViewId() != 0) {
            holder.setVisible(getLoadEndViewId(), status == STATUS_END);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
