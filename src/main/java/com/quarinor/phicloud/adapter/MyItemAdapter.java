/*
 * Shows a list of MyItemBean entries as rows with an icon, title and description, using the
 * adapter_my layout. getItem delegates to getItemAt, and setItems replaces the list reference and
 * refreshes the view. Each new row caches its three views in a holder tag, so recycled rows skip
 * the lookups.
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
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.bean.MyItemBean;

import java.util.ArrayList;

public class MyItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyItemBean> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MyItemAdapter(Context context, ArrayList<MyItemBean> items) {
        this.context = context;
        // Keeps the caller's list object itself, so later changes to it show after a
        // notifyDataSetChanged.
        this.items = items;
    }

    public void setItems(ArrayList<MyItemBean> items) {
        // Swaps the reference rather than copying, so the adapter no longer reads the old list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MyItemBean getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyItemViewHolder holder;
        if (convertView == null) {
            holder = new MyItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.desc = (TextView) convertView.findViewById(R.id.des);
            convertView.setTag(holder);
        } else {
            holder = (MyItemViewHolder) convertView.getTag();
        }
        // Read through MainItemBean, which MyItemBean must extend or implement for this assignment
        // to compile. Icon, title and description all come from it.
        MainItemBean item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDes());
        return convertView;
    }

    private class MyItemViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView desc;
    }
}
