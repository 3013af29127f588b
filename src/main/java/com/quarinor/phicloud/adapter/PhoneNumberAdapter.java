/*
 * Lists a contact's phone numbers, each row showing the number's type label and the number itself.
 * Rows are read directly from the PhoneInfo list passed to the constructor, which the adapter
 * keeps by reference. This adapter only binds text and sets no click handling.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.util.ContactUtils;

import java.util.List;



public class PhoneNumberAdapter extends BaseAdapter {
    private Context context;
    private List<ContactInfoBean.PhoneInfo> phones;

    public PhoneNumberAdapter(Context context, List<ContactInfoBean.PhoneInfo> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return null == phones?0:phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_call_phone, null);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.contentText = convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // ContactUtils turns the type code into a label, followed by a full-width colon, the same
        // form ContactInfoAdapter uses for its rows.
        holder.titleText.setText(ContactUtils.getInstance().getPhoneTypeLabel(phones.get(position).type)+"：");
        holder.contentText.setText(phones.get(position).number);
        return convertView;
    }


    private class ViewHolder{
        TextView titleText;
        TextView contentText;
    }
}
