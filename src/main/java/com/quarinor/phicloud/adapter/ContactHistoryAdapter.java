/*
 * Shows saved contact versions as a list, one row each, with the version's creation time, its
 * contact count, and restore and delete buttons. setContacts swaps in a new list and refreshes the
 * view. replaceContacts and appendContacts change the held list in place and do not refresh it.
 * Button taps go to the ContactHistoryListener given to setListener, which must be set before any
 * row is tapped.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.util.DateUtils;

import java.util.List;



public class ContactHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference, so replaceContacts and appendContacts also change the list the caller
     * passed in.
     */
    private List<ContactVersionBean> contacts;
    private Context context;
    private ContactHistoryListener listener;

    public ContactHistoryAdapter(Context context, List<ContactVersionBean> contacts) {
        this.context = context;
        this.contacts = contacts;
    }
    public void setListener(ContactHistoryListener listener) {
        this.listener = listener;
    }

    public void setContacts(List<ContactVersionBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return null == contacts ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and refills the held list in place without calling notifyDataSetChanged, so the
     * caller must refresh the view itself.
     */
    public void replaceContacts(List<ContactVersionBean> list) {
        this.contacts.clear();
        this.contacts.addAll(list);
    }

    public void appendContacts(List<ContactVersionBean> list) {
        this.contacts.addAll(list);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in its tag, so the child lookups run only when a row
        // is first inflated.
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_contact_histroy, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.restoreButton = (TextView) convertView.findViewById(R.id.tv_restore);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ctime is a numeric string parsed with Long.valueOf, which throws NumberFormatException
        // for non-numeric text. It is then shown as year/month/day with hours and minutes.
        holder.timeText.setText(DateUtils.formatDate(Long.valueOf(contacts.get(position).getCtime()),"yyyy/MM/dd HH:mm"));
        holder.numText.setText("联系人 "+contacts.get(position).getNum()+"人");


        // Listeners are set again on every bind so a recycled row reports the version at its
        // current position, not the one it was built for.
        holder.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRestore(contacts.get(position));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(contacts.get(position));
            }
        });

        return convertView;
    }

    private class ViewHolder{
        TextView timeText;
        TextView numText;
        TextView restoreButton;
        TextView deleteButton;
    }


    public interface ContactHistoryListener {

        void onRestore(ContactVersionBean version);

        void onDelete(ContactVersionBean version) ;
    }
}
