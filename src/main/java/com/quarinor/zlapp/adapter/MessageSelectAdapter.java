/*
 * Shows a message list owned by the caller as rows, and keeps a parallel list of check flags, one
 * per message index. Every method that reads or changes the flags calls syncSize first, so the
 * flag list follows any growth or shrinkage of the message list. None of the mode or check methods
 * redraw; the caller calls notifyDataSetChanged afterwards.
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
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel.ResponseBean;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list whose rows can be checked in select mode. The check flags sit at the same indices
 * as the messages; the screen toggles them and reads them back to delete.
 */
public class MessageSelectAdapter extends BaseAdapter {

    private final List<ResponseBean> messages;
    private final Context context;
    private final List<Boolean> checkedItems = new ArrayList<>();
    private boolean selectMode;

    public MessageSelectAdapter(List<ResponseBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    /**
     * Pads with false or trims from the end until the sizes match, so a flag belongs to an index,
     * not to a message. Example: 5 flags and 3 messages removes the flags at 4 and then 3; 3 flags
     * and 5 messages adds two unchecked flags.
     */
    private void syncSize() {
        while (checkedItems.size() < messages.size()) {
            checkedItems.add(false);
        }
        while (checkedItems.size() > messages.size()) {
            checkedItems.remove(checkedItems.size() - 1);
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void toggleChecked(int position) {
        syncSize();
        // Positions outside the list are ignored rather than throwing.
        if (position >= 0 && position < checkedItems.size()) {
            checkedItems.set(position, !checkedItems.get(position));
        }
    }

    public void checkAll() {
        syncSize();
        for (int i = 0; i < checkedItems.size(); i++) {
            checkedItems.set(i, true);
        }
    }

    public void uncheckAll() {
        syncSize();
        for (int i = 0; i < checkedItems.size(); i++) {
            checkedItems.set(i, false);
        }
    }

    public int getCheckedCount() {
        syncSize();
        int count = 0;
        for (Boolean item : checkedItems) {
            if (item) {
                count++;
            }
        }
        return count;
    }

    /** One flag per message, true when checked. */
    public List<Boolean> getCheckedItems() {
        syncSize();
        // Returns the live list, not a copy. Flags the caller changes change the adapter's state
        // too, and the next syncSize may pad or trim the list.
        return checkedItems;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ResponseBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Syncing first lets checkedItems.get(position) below succeed for every position within
        // messages.
        syncSize();
        if (convertView == null) {
            // No view holder is used, so each bind looks up the row's views again with
            // findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
        }
        ResponseBean message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(message.getMsgContent().getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getMsgContent().getContent());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(message.getMsgContent().getTime());
        // Unlike the checkbox, the dot depends only on the message's unread state, not on select
        // mode.
        convertView.findViewById(R.id.iv_unread).setVisibility(message.isUnread() ? View.VISIBLE : View.GONE);
        ImageLoader2.loadImageWithPlaceholder(context, message.getMsgContent().getAvatar(),
                (ImageView) convertView.findViewById(R.id.iv_avatar), R.mipmap.ic_msg_notify);
        ImageView checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
        checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        checkbox.setImageResource(checkedItems.get(position)
                ? R.mipmap.icon_checkbox_list_checked : R.mipmap.icon_checkbox_list_unchecked);
        return convertView;
    }
}
