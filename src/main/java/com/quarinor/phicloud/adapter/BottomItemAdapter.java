/*
 * Binds a list of MyFileBottomItemBean entries to AdapterView rows, each showing the bean's icon
 * resource and name. The two constructors differ only in layoutMode, which getView reads when it
 * inflates a new row: 0 picks adapter_bottom_myfile and any other value picks
 * adapter_bottom_myfile_dsdm. Recycled rows reuse the view holder kept in their tag, so a row
 * keeps the layout it was first inflated with.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MyFileBottomItemBean;

import java.util.ArrayList;

public class BottomItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyFileBottomItemBean> items;
    /**
     * Stays 0 when the two-argument constructor is used, which selects the adapter_bottom_myfile
     * layout.
     */
    private int layoutMode;

    public BottomItemAdapter(Context context, ArrayList<MyFileBottomItemBean> items) {
        this.context = context;
        this.items = items;
    }

    public BottomItemAdapter(Context context, ArrayList<MyFileBottomItemBean> items , int layoutMode) {
        this.context = context;
        this.items = items;
        this.layoutMode = layoutMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BottomItemViewHolder holder;
        // A new row is inflated and its icon and name views are looked up once and cached in the
        // holder tag. A recycled row takes them back from the tag, skipping the lookups.
        if (convertView == null) {
            holder = new BottomItemViewHolder();
            if (layoutMode == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_myfile, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bottom_myfile_dsdm, null);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (BottomItemViewHolder) convertView.getTag();
        }
        MyFileBottomItemBean item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        return convertView;
    }

    private class BottomItemViewHolder {
        ImageView icon;
        TextView name;
    }
}
