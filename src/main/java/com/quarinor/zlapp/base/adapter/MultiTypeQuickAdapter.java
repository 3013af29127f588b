/*
 * Chooses a layout per view type. Items that implement MultiItemEntity use their own item type and
 * all other items share a default type. onCreateDefViewHolder looks the layout up in a map filled
 * by setLayoutRes or setDefLayoutRes.
 */
package com.quarinor.zlapp.base.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Base adapter for multi-type.
 *
 */
public abstract class MultiTypeQuickAdapter<T, K extends BaseViewHolder> extends
        SwipeRefreshQuickAdapter<T, K> {
    private static final int DEFAULT_VIEW_TYPE = -0xff;
    private SparseIntArray layoutResMap;

    public MultiTypeQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        if (item instanceof MultiItemEntity) {
            return ((MultiItemEntity) item).getItemType();
        }

        return DEFAULT_VIEW_TYPE;
    }

    protected void setDefLayoutRes(@LayoutRes int layoutResId) {
        this.setLayoutRes(DEFAULT_VIEW_TYPE, layoutResId);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return this.createBaseViewHolder(parent, getLayoutRes(viewType));
    }

    /**
     * The map must be filled before the first view holder is created. A type with no entry gets 0
     * from SparseIntArray.
     */
    private int getLayoutRes(int viewType) {
        return layoutResMap.get(viewType);
    }

    protected void setLayoutRes(int viewType, @LayoutRes int layoutResId) {
        if (layoutResMap == null) {
            layoutResMap = new SparseIntArray();
        }
        layoutResMap.put(viewType, layoutResId);
    }
}
