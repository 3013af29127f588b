/*
 * Shows a list of image operations, one text row per ImageOperateBean title, reusing recycled rows
 * through a ViewHolder. The list passed to the constructor is held directly, so it must be
 * non-null, and changes to it appear only after the owner asks the adapter to redraw.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ImageOperateBean;

import java.util.ArrayList;

public class ImageOperateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageOperateBean> items;


    public ImageOperateAdapter(Context context, ArrayList<ImageOperateBean> items) {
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
            // A fresh row is inflated only when there is nothing to recycle; its text view is
            // cached in the tag for later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_photoview_operate, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.operate_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageOperateBean bean = items.get(position);
        holder.nameView.setText(bean.getTitle());
        return convertView;
    }


    /**
     * Holds the single title view of one recycled row.
     */
    private class ViewHolder {

        TextView nameView;

    }

}
