/*
 * Shows phone contacts in a list, sorted once at construction by the pinyin each contact supplies.
 * Each row shows the contact's name (or placeholder text when it is empty), its first character
 * and its first phone number, plus a call icon. Tapping the call icon passes that row's contact to
 * the registered OnItemCallListener. getPositionForSection lets a caller jump to the first row
 * whose first character matches an index letter. The list can be swapped later through setContacts
 * or refreshContacts, which redraw without re-sorting.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private List<ContactInfoBean> contacts;
    private OnItemCallListener listener;

    public ContactAdapter(Context context, List<ContactInfoBean> contacts) {
        this.context = context;
        this.contacts = contacts;
        // Collections.sort reorders the caller's own list in place, so the caller sees the sorted
        // order too. Every contact must have a non-null pinyin, or compareTo throws
        // NullPointerException and construction fails.
        Collections.sort(this.contacts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPinyin((ContactInfoBean) o1, (ContactInfoBean) o2);
            }

            public int compareByPinyin(ContactInfoBean o1, ContactInfoBean o2) {
                String pinyin1 = o1.getPinyin();
                String pinyin2 = o2.getPinyin();
                return pinyin1.compareTo(pinyin2);
            }

        });
    }


    /**
     * The new list is shown in the order given; only the constructor sorts.
     */
    public void setContacts(List<ContactInfoBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void setOnItemCallListener(OnItemCallListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view asks for no items.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this does not guard against a null list.
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // On first use the row is inflated and its views are cached in a ViewHolder stored as
            // the tag. Recycled rows skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_contact, null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.contact_title);
            viewHolder.initialView = (TextView) convertView.findViewById(R.id.tv_firstname);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
            viewHolder.catalogView = (TextView) convertView.findViewById(R.id.contact_catalog);
            viewHolder.callView = (ImageView) convertView.findViewById(R.id.img_call);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The catalog header is hidden on every row, including recycled rows that may have shown
        // it before.
        viewHolder.catalogView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(contacts.get(position).getName())) {
            viewHolder.titleView.setText(contacts.get(position).getName());
        } else {
            viewHolder.titleView.setText("无姓名");
        }

        // Concatenating with an empty string turns the first character into text for setText.
        viewHolder.initialView.setText("" + (contacts.get(position).getFirstChar()));
        // Only the first phone number is shown. With no numbers the field is cleared.
        if (contacts.get(position).getPhoneList() != null && contacts.get(position).getPhoneList().size() > 0) {
            viewHolder.numberView.setText(contacts.get(position).getPhoneList().get(0).number);
        } else {
            viewHolder.numberView.setText("");
        }

        // The listener must be set before any tap, or this throws NullPointerException. The row
        // index is fixed at bind time but the list is read at tap time, so after a swap it selects
        // whatever contact now sits at that index.
        viewHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemCall(contacts.get(position));
            }
        });

        return convertView;
    }

    public int getSectionForPosition(int section) {
        return 0;
    }

    /**
     * Linear scan for the first row whose first character equals section; returns -1 when no row
     * matches.
     */
    public int getPositionForSection(int section) {

        // getCount() is zero for a null list, so the loop is skipped and -1 is returned.
        for (int i = 0; i < getCount(); i++) {
            if (contacts.get(i).getFirstChar() == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same effect as setContacts: replaces the list reference and redraws, keeping the given
     * order.
     */
    public void refreshContacts(List<ContactInfoBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }


    /**
     * Cached views of one row, kept in the row's tag between recycles.
     */
    private class ViewHolder {
        TextView titleView;
        TextView initialView;
        TextView numberView;
        TextView catalogView;
        ImageView callView;
    }


    /**
     * Receives the contact whose call icon was tapped.
     */
    public interface OnItemCallListener {
        void onItemCall(ContactInfoBean contact);
    }


}
