package com.quarinor.zlapp.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * Span helpers for Recyclerview grids.
 */

public class GridSpanUtils {
    /**
     * Set full span if not.
     *
     * @param holder holder
     */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid items are changed; other layout params are left untouched.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    /**
     * Attach spanlookup to GridLayoutManager.
     *
     * @param adapter adapter
     * @param recyclerView recyclerView
     * @param provider provide spansize
     */
    public static void attachSpanLookup(final RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeProvider provider) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;

            // The previous lookup is captured before it is replaced, so the provider can delegate
            // to it.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Every span size comes from the provider, which receives the manager and the
                    // old lookup.
                    return provider.getSpanSize2(manager, spanSizeLookup, position);
                }
            });
            manager.setSpanCount(manager.getSpanCount());
        }
    }

    /**
     * Receives the grid manager and the lookup that was in place before attachSpanLookup, so
     * implementations can fall back to it.
     */
    public interface SpanSizeProvider {
        /**
         * getSpanSize
         *
         * @param layoutManager layoutManager
         * @param spanSizeLookup spanSizeLookup
         * @param position position
         * @return span size
         */
        int getSpanSize2(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position);
    }
}
