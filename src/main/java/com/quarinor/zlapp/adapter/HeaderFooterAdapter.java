/*
 * Wraps another RecyclerView adapter and places header views before its items and footer views
 * after them. Positions run in three blocks: headers first, then the wrapped items shifted by the
 * header count, then footers. View types 100000+n and 200000+n mark header n and footer n.
 * onCreateViewHolder and getItemViewType use these keys to tell the three kinds apart, and the
 * grid span hooks make headers and footers fill a whole row. Only wrapped items are bound, because
 * headers and footers are fixed views.
 */
package com.quarinor.zlapp.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.zlapp.base.holder.CommonViewHolder;
import com.quarinor.zlapp.utils.GridSpanUtils;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Wrapped view types must avoid the header and footer keys, or those rows are built as headers
     * or footers.
     */
    private static final int HEADER_VIEW_TYPE = 100000;
    private static final int FOOTER_VIEW_TYPE = 200000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private RecyclerView.Adapter wrappedAdapter;
    private OnHeaderClickListener footerListener;
    private OnFooterClickListener headerListener;

    public interface OnHeaderClickListener {
        void onHeaderClick(View view, int position);
    }

    public interface OnFooterClickListener {
        void onFooterClick(View view, int position);
    }

    /**
     * The second argument receives header clicks through onFooterClick, and the third receives
     * footer clicks through onHeaderClick, matching the field types.
     */
    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter,
                               OnFooterClickListener headerListener,
                               OnHeaderClickListener footerListener) {
        this.wrappedAdapter = wrappedAdapter;
        this.headerListener = headerListener;
        this.footerListener = footerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view type alone decides the kind: a key found in headerViews wraps that stored view
        // in a CommonViewHolder.
        if (headerViews.get(viewType) != null) {
            CommonViewHolder header = CommonViewHolder.create(parent.getContext(), headerViews.get(viewType));
            holder = header;
            header.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the header's index among the headers; type 100001, for example,
                    // gives 1.
                    headerListener.onFooterClick(v, headerViews.indexOfKey(viewType));
                }
            });
        } else if (footerViews.get(viewType) != null) {
            CommonViewHolder footer = CommonViewHolder.create(parent.getContext(), footerViews.get(viewType));
            holder = footer;
            footer.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerListener.onHeaderClick(v, footerViews.indexOfKey(viewType));
                }
            });
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two headers, five wrapped items and one footer: positions 0 and 1 give
        // 100000 and 100001. Positions 2 to 6 ask the wrapped adapter about positions 0 to 4.
        // Position 7 gives footerViews.keyAt(7-2-5), which is keyAt(0), or 200000.
        return isHeaderPosition(position) ? headerViews.keyAt(position) :
                isFooterPosition(position) ? footerViews.keyAt(position - getHeaderCount() - getWrappedItemCount()) :
                        wrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeaderPosition(position) && !isFooterPosition(position)) {
            // Only wrapped positions are forwarded, shifted back by the header count.
            wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemCount() {
        // Each call asks the wrapped adapter for its count, so the total always follows that
        // adapter's current size.
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Installs a span lookup through GridSpanUtils. The provider gives headers and footers the
        // full span count. It leaves other positions to the earlier lookup, or gives them 1 when
        // there was none.
        GridSpanUtils.attachSpanLookup(wrappedAdapter, recyclerView, new GridSpanUtils.SpanSizeProvider() {
            @Override
            public int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup originSpanSizeLookup, int position) {
                int itemViewType = getItemViewType(position);
                // Headers and footers take the full row of the grid
                if (headerViews.get(itemViewType) != null) {
                    return gridLayoutManager.getSpanCount();
                }
                if (footerViews.get(itemViewType) != null) {
                    return gridLayoutManager.getSpanCount();
                }

                return originSpanSizeLookup == null ? 1 : originSpanSizeLookup.getSpanSize(position);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The wrapped adapter is told of every attach, including header and footer holders it did
        // not create.
        wrappedAdapter.onViewAttachedToWindow(holder);
        int layoutPos = holder.getLayoutPosition();
        if (isHeaderPosition(layoutPos) || isFooterPosition(layoutPos)) {
            GridSpanUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getWrappedItemCount();
    }

    public void addHeader(View view) {
        // The key is the current size plus the base, so numbering starts again at 100000 after
        // clearHeaders.
        headerViews.put(headerViews.size() + HEADER_VIEW_TYPE, view);
    }

    public void clearHeaders() {
        headerViews.clear();
    }

    public void addFooter(View view) {
        footerViews.put(footerViews.size() + FOOTER_VIEW_TYPE, view);
    }

    public void clearFooters() {
        footerViews.clear();
    }

    public View getHeaderView(int position) {
        // Looks the view up by the position's view type, so a position that is not a header yields
        // null unless its type is also a header key.
        return headerViews.get(getItemViewType(position));
    }

    public View getFooterView(int position) {
        return footerViews.get(getItemViewType(position));
    }

    public View getLastHeaderView() {
        // Looks up the last header position, so the result is null only when there is no header.
        return headerViews.get(getItemViewType(getHeaderCount() == 0 ? 0 : getHeaderCount() - 1));
    }

    public View getLastFooterView() {
        // Checks the last overall position, which is a footer only when at least one footer
        // exists.
        return footerViews.get(getItemViewType(getItemCount() == 0 ? 0 : getItemCount() - 1));
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
