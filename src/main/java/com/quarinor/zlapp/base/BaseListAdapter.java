package com.quarinor.zlapp.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the caller's own list: the count and items read that list, so changes to it
 * show after notifyDataSetChanged(). Subclasses build the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public BaseListAdapter(List<T> list) {
        this(null, list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
