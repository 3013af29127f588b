/*
 * Lists one contact's phone numbers followed by its email addresses, each row showing a type label
 * and the value. buildRows flattens the contact into ContactTelBean rows once, in the constructor,
 * so later changes to the contact bean are not shown. Phone rows keep their phone type and email
 * rows are tagged 10. getView shows a dial button only for rows whose type is below 10, which
 * leaves it hidden on every email row.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactTelBean;
import com.quarinor.phicloud.util.ContactUtils;

import java.util.ArrayList;
import java.util.List;



public class ContactInfoAdapter extends BaseAdapter {
    private Context context;
    private ContactInfoBean info;
    private List<ContactTelBean> rows;

    public ContactInfoAdapter(Context context, ContactInfoBean info) {
        this.context = context;
        this.info = info;
        buildRows();
    }

    /**
     * Phones are added first, then emails. For example, a contact with two phones and one email
     * gives rows 0 and 1 as numbers and row 2 as the address.
     */
    private void buildRows() {
        rows = new ArrayList<>();
        for(int i = 0;i<info.getPhoneList().size();i++){
            ContactTelBean telBean = new ContactTelBean();
            telBean.setType(info.getPhoneList().get(i).type);
            telBean.setContent(info.getPhoneList().get(i).number);
            rows.add(telBean);
        }
        for(int i = 0;i<info.getEmail().size();i++){
            ContactTelBean contactTelBean = new ContactTelBean();
            // Type 10 marks an email row. getView hides the dial button for any type of 10 or
            // above.
            contactTelBean.setType(10);
            contactTelBean.setContent(info.getEmail().get(i).email);
            rows.add(contactTelBean);
        }
    }

    @Override
    public int getCount() {
        return null == rows?0:rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_contact_info, null);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.contentText = convertView.findViewById(R.id.tv_content);
            holder.callLayout = convertView.findViewById(R.id.rl_call);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label comes from ContactUtils for the row's type code and is followed by a
        // full-width colon.
        holder.titleText.setText(ContactUtils.getInstance().getPhoneTypeLabel(rows.get(position).getType())+"：");
        holder.contentText.setText(rows.get(position).getContent());
        if(rows.get(position).getType()<10){
            holder.callLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so email rows line up
            // with phone rows.
            holder.callLayout.setVisibility(View.INVISIBLE);
        }

        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+rows.get(position).getContent()));
                // NEW_TASK is required when startActivity is called on a Context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    private class ViewHolder{
        TextView titleText;
        TextView contentText;
        RelativeLayout callLayout;
    }
}
