/*
 * Backs the main menu list: each MainItemBean becomes a row with an icon, a title and a
 * description. Rows are recycled through a ViewHolder kept in the view's tag, and the
 * constructor's list is used directly, so it must be non-null. Items are identified only by
 * position.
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

import java.util.ArrayList;

public class MainItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MainItemBean> items;

    public MainItemAdapter(Context context, ArrayList<MainItemBean> items) {
        this.context = context;
        this.items = items;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Views are looked up once per inflated row; recycled rows reuse the cached references
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main, null);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.name);
            holder.describeView = (TextView) convertView
                    .findViewById(R.id.describle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainItemBean bean = items.get(position);
        // getIcon() is used as a drawable resource id, so each bean must hold a valid one.
        holder.iconView.setImageResource(bean.getIcon());
        holder.nameView.setText(bean.getTitle());
        holder.describeView.setText(bean.getDes());
        return convertView;
    }

    /**
     * Cached icon, title and description views of one recycled row.
     */
    public class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView describeView;

    }

}
