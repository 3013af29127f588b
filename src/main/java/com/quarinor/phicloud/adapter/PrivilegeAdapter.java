/*
 * Renders MainItemBean entries as rows of icon, title and description. It loads the icon through
 * GlideUtils and reuses inflated rows through a ViewHolder kept in the view tag.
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
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this initializer with its argument, so items can be null, in which
     * case getCount reports 0.
     */
    private List<MainItemBean> items = new ArrayList<>();

    public PrivilegeAdapter(Context context, List<MainItemBean> list) {
        this.context = context;
        items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read entries from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_privilege, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_privilege);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind resets all three views, so a recycled row shows only the current entry.
        GlideUtils.loadImageResource(context, items.get(position).getIcon(), holder.iconView);
        holder.titleView.setText(items.get(position).getTitle());
        holder.contentView.setText(items.get(position).getDes());

        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
    }
}
