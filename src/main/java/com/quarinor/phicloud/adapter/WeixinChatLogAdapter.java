/*
 * Lists chat log backup entries, each row showing a file name and size text from a
 * WeixinChatLogBean. The adapter keeps the list passed to its constructor. getView inflates a row
 * only when no recycled view is given, caching its two TextViews in a WeixinViewHolder tag for
 * reuse.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.WeixinChatLogBean;

import java.util.ArrayList;

/**
 * 备份 weixin chat log
 */
public class WeixinChatLogAdapter extends BaseAdapter {

    private Context                      context;
    private ArrayList<WeixinChatLogBean> chatLogs;

    @Override
    public Object getItem(int position) {
        // Delegates to getChatLog, so an out-of-range position throws IndexOutOfBoundsException
        // from the list.
        return getChatLog(position);
    }

    public WeixinChatLogAdapter(Context context, ArrayList<WeixinChatLogBean> chatLogs) {
        super();
        this.context = context;
        this.chatLogs = chatLogs;
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null chatLogs makes this throw NullPointerException.
        return chatLogs.size();
    }

    public WeixinChatLogBean getChatLog(int index) {
        return chatLogs.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeixinViewHolder holder;
        if (convertView == null) {
            holder = new WeixinViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_weixin_data, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameText);
            holder.sizeView = (TextView) convertView.findViewById(R.id.sizeText);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so only the text is
            // rebound below.
            holder = (WeixinViewHolder) convertView.getTag();
        }
        WeixinChatLogBean bean = chatLogs.get(position);
        holder.nameView.setText(bean.getFileName());
        holder.sizeView.setText(bean.getSize());
        return convertView;
    }

    public class WeixinViewHolder {
        TextView nameView;
        TextView sizeView;
    }
}
