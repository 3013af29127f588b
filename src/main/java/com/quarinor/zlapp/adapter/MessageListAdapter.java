/*
 * Binds a message list owned by the caller to item_message_list rows and turns touches into
 * OnItemActionListener calls. The check state is a list of row positions kept in this adapter. In
 * select mode a row tap toggles the position in that list and redraws, so getView repaints the
 * checkbox icons. Touch handlers are created again on each getView, so each one reports the
 * position its row was last bound to.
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
 * Rows of the message centre and of the comment and reply lists: avatar, title, content, time,
 * and in select mode a checkbox. The screen keeps the check state; a tap on a row reports it
 * (with the toggled state in select mode), a tap on the avatar reports it with fromAvatar, and a
 * long press reports the row.
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied. getCount and getView read it on every call, so the caller's
     * changes show after notifyDataSetChanged.
     */
    private final List<ResponseBean> messages;
    /** The message centre marks unread rows with a dot; the comment and reply lists do not. */
    private final boolean showUnreadMark;
    /**
     * Row positions, not messages. The toggle in the row click handler stores each position at
     * most once.
     */
    private final List<Integer> checked = new ArrayList<>();
    private boolean selectMode;
    private OnItemActionListener listener;

    public MessageListAdapter(Context context, List<ResponseBean> messages, boolean showUnreadMark) {
        this.context = context;
        this.messages = messages;
        this.showUnreadMark = showUnreadMark;
    }

    /** Entering or leaving select mode starts with nothing checked. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Nothing is redrawn here. The caller calls notifyDataSetChanged so checkbox visibility
        // follows the new mode.
        checked.clear();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it. The ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
            holder = new Holder();
            holder.checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.unread = convertView.findViewById(R.id.iv_unread);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ResponseBean message = messages.get(position);
        holder.title.setText(message.getMsgContent().getTitle());
        holder.content.setText(message.getMsgContent().getContent());
        holder.time.setText(message.getMsgContent().getTime());
        // The dot needs both the adapter's flag and the message's own unread state.
        holder.unread.setVisibility(showUnreadMark && message.isUnread() ? View.VISIBLE : View.GONE);
        ImageLoader2.loadImageWithPlaceholder(context, message.getMsgContent().getAvatar(), holder.avatar,
                R.mipmap.avatar);
        holder.checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkbox.setImageResource(checked.contains(position)
                ? R.mipmap.icon_checkbox_list_checked : R.mipmap.icon_checkbox_list_unchecked);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nowChecked = false;
                if (selectMode) {
                    // Integer.valueOf picks remove(Object), which removes the value rather than
                    // the element at that index. Its result tells whether the row was checked
                    // before. Example: with checked [3], tapping row 3 removes it and gives
                    // nowChecked false; tapping row 5 gives true and adds 5.
                    nowChecked = !checked.remove(Integer.valueOf(position));
                    if (nowChecked) {
                        checked.add(position);
                    }
                    notifyDataSetChanged();
                }
                // Outside select mode the tap is still reported, with checked false and fromAvatar
                // false.
                if (listener != null) {
                    listener.onItemCheckedChanged(position, nowChecked, false);
                }
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode an avatar tap does nothing. The avatar's own listener takes the
                // tap, so the row does not toggle either.
                if (listener != null && !selectMode) {
                    listener.onItemCheckedChanged(position, false, true);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongPress(position);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire for that touch.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    static final class Holder {
        ImageView checkbox;
        ImageView avatar;
        View unread;
        TextView title;
        TextView content;
        TextView time;
    }

    public interface OnItemActionListener {
        /** fromAvatar: the avatar was tapped (outside select mode). */
        void onItemCheckedChanged(int position, boolean checked, boolean fromAvatar);

        void onItemLongPress(int position);
    }
}
