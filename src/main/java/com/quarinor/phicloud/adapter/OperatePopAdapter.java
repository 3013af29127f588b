/*
 * Lists OperatePopBean titles for a popup list, one TextView row per bean, reusing rows through a
 * holder kept in each row's tag.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selleria.photo.R;
import com.quarinor.phicloud.bean.OperatePopBean;

import java.util.ArrayList;

/**
 * Adapter for the operation popup that shows each OperatePopBean's title. Its layout and ids come
 * from com.selleria.photo.R, not AppResources.
 */
public class OperatePopAdapter extends BaseAdapter {

    private ArrayList<OperatePopBean> items;
    private Context context;

    public OperatePopAdapter(Context con, ArrayList<OperatePopBean> items) {
        this.context = con;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, while getItemId is just the position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OperatePopViewHolder holder;

        // First use of a row: inflate it, look up the name view once and park the holder in the
        // tag, so later recycled calls skip findViewById.
        if (convertView == null) {
            holder = new OperatePopViewHolder();

            // Inflated with a null parent, so the list does not receive the root's XML layout
            // params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_item_photoview_operate, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.operate_name);
            convertView.setTag(holder);
        } else {
            holder = (OperatePopViewHolder) convertView.getTag();
        }
        OperatePopBean item = items.get(position);
        // Set on every call, fresh or recycled, so a reused row never keeps a previous title.
        holder.nameText.setText(item.getTitle());

        return convertView;
    }

    private class OperatePopViewHolder {
        TextView nameText;
    }
}
