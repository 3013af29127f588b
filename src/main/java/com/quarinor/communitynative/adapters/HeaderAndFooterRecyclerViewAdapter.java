/*
 * Shows headers first, then the inner adapter's items, then footers, as one list. Positions are
 * split by the header count and the inner count. Headers and footers take view types from two
 * reserved ranges near Integer.MIN_VALUE, so onCreateViewHolder can map a type back to an index in
 * its view list. The inner adapter's change events reach mDataObserver, which the constructor
 * registers, and are sent on shifted by the header count. Adding or removing a header or footer
 * refreshes the whole list.
 */
package com.quarinor.communitynative.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows header views before its items and footer views after
 * them. Changes of the inner adapter are passed on with the header offset.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i gets type MIN_VALUE + i and footer j gets MIN_VALUE + 1000 + j, so the second
     * footer is MIN_VALUE + 1001. The inner adapter's types must stay outside both ranges, or they
     * would be taken for headers or footers.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1000;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    /**
     * With two headers, a change at inner position 0 is sent as a change at position 2. Moves are
     * sent as a full refresh instead of being shifted.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }


    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        mHeaderViews.remove(view);
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        mFooterViews.remove(view);
        notifyDataSetChanged();
    }

    /** The first header view, or null. */
    public View getHeaderView() {
        return mHeaderViews.isEmpty() ? null : mHeaderViews.get(0);
    }

    /** The first footer view, or null. */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    private int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    private boolean isHeader(int position) {
        return position < getHeaderViewsCount();
    }

    private boolean isFooter(int position) {
        return position >= getHeaderViewsCount() + innerCount();
    }

    private int innerCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + innerCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 5 items, position 1 has header type MIN_VALUE+1. Position 3 asks the
        // inner adapter for its position 1. Position 8 has footer type MIN_VALUE+1000+1.
        int headers = getHeaderViewsCount();
        if (position < headers) {
            return TYPE_HEADER_VIEW + position;
        }
        int inner = innerCount();
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        return TYPE_FOOTER_VIEW + position - headers - inner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses the type encoding to pick the view. The footer test covers 1000 slots, and
        // every other type is created by the inner adapter.
        if (viewType < TYPE_HEADER_VIEW + getHeaderViewsCount()) {
            return new ViewHolder(detached(mHeaderViews.get(viewType - TYPE_HEADER_VIEW)));
        }
        if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + 1000) {
            return new ViewHolder(detached(mFooterViews.get(viewType - TYPE_FOOTER_VIEW)));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Each header or footer is one View object reused as an item view. It is first taken out of
     * any former parent, because a View can have only one parent. It also gets full-width,
     * wrap-height params if it has none.
     */
    private static View detached(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderViewsCount();
        // Only inner positions are bound, shifted by the header count. In a staggered grid, header
        // and footer holders are set to full span so they cross every column.
        if (position >= headers && position < headers + innerCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headers);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a GridLayoutManager, headers and footers take the whole span count (for example all 3
        // columns) while inner items take one. The manager is read on attach, so it must be set
        // before this adapter.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) || isFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
