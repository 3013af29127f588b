/*
 * Shows section headers and plain rows in one list. Headers get their own view type, are inflated
 * from headerLayoutId and are bound through bindSectionItem. All other rows go to the base class
 * and use the layout given to the constructor.
 */
package com.quarinor.zlapp.base.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/**
 * Extension adapter for SectionEntity class.
 *
 */
public abstract class SectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends
        SwipeRefreshQuickAdapter<T, K> {

    protected static final int HEADER_VIEW_TYPE = 0x444;

    protected int headerLayoutId;

    public SectionQuickAdapter(int layoutResId, int headerLayoutId, List<T> data) {
        super(layoutResId, data);
        this.headerLayoutId = headerLayoutId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // All non-header rows share type 0.
        return mData.get(position).isHeader ? HEADER_VIEW_TYPE : 0;
    }

    protected abstract void bindSectionItem(K viewHolder, T item);

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return viewType == HEADER_VIEW_TYPE ? this.createBaseViewHolder(getItemView(headerLayoutId, parent)) :
                super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected boolean isFixedViewType(int type) {
        return super.isFixedViewType(type) || type == HEADER_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW_TYPE:
                // setFullSpan lets the section header take the whole row when a staggered grid is
                // used.
                setFullSpan(holder);
                // The layout position also counts the adapter's own header views, so they are
                // subtracted. With one header view, layout position 3 maps to mData index 2.
                bindSectionItem(holder, mData.get(holder.getLayoutPosition() -
                        this.getHeaderLayoutCount()));
                break;

            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }
}
