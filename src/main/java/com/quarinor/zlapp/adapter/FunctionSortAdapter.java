/*
 * Backs a reorderable list of function modules, with one row per module showing its icon and name.
 * swapItems exchanges two entries and redraws. The list is kept by reference, so swaps change the
 * caller's list too. setFunctions replaces the list without notifying, which leaves the refresh to
 * the caller. Row views are recycled through a holder stored in each view's tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.custom.FunctionModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能排序适配器
 */
public class FunctionSortAdapter extends BaseAdapter {

    private List<FunctionModule> functions = new ArrayList<FunctionModule>();
    private Context context;

    public FunctionSortAdapter(List<FunctionModule> functions, Context context) {
        super();
        this.functions = functions;
        this.context = context;
    }

    /**
     * This does not call notifyDataSetChanged, so call it afterwards or the list keeps drawing the
     * old rows.
     */
    public void setFunctions( List<FunctionModule> functions) {
        this.functions = functions;
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a swap an id belongs to the slot rather than to the module
        // that moved there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FunctionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tools_sort_list_item,null);
            holder = new FunctionViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_function_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_function_name);
            holder.sortIconView = (ImageView)convertView.findViewById(R.id.iv_tool_sort_icon);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the view lookups run once
            // per inflated view.
            holder = (FunctionViewHolder)convertView.getTag();
        }
        FunctionModule function = functions.get(position);
        // -1 marks a module with no image; for it the icon and name are cleared.
        if(function.getImageRes() != -1){
            holder.iconView.setImageResource(function.getImageRes());
            holder.nameView.setText(function.getNameRes());
        } else {
            holder.iconView.setImageDrawable(null);
            holder.nameView.setText("");
        }
        return convertView;
    }

    public void swapItems(int fromPosition, int toPosition) {
        // Both positions must be valid indexes, or Collections.swap throws
        // IndexOutOfBoundsException. For example, swapping 0 and 2 in [A, B, C] gives [C, B, A],
        // and the redraw then shows the new order.
        Collections.swap(functions, fromPosition, toPosition);
        for (FunctionModule function : functions) {
        }
        notifyDataSetChanged();
    }

    private class FunctionViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView sortIconView;
    }
}
