/*
 * Shows a checkable list of clients; each row has a checkbox, a brand icon, a name and an optional
 * request time. Tapping a row's checkbox area flips that Client's checked flag, redraws just that
 * checkbox image and then passes the row position to the OnItemCheckListener. The check state
 * therefore lives in the Client objects, not in the views. The list given to the constructor is
 * shared with the base adapter and kept here as clients, and every element is read as a Client.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseListAdapter;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.BrandIconMapper;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ChooseClientAdapter extends BaseListAdapter {

    private Context context;

    private List<Client> clients = new ArrayList<>();

    /**
     * Notified after each checkbox toggle. It is called without a null check, so it must be set
     * before the first tap.
     */
    private OnItemCheckListener checkListener;

    public interface OnItemCheckListener {
        void onCheckClick(int position);
    }

    public ChooseClientAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        // One list object backs both the base class and this field, so its elements must be Client
        // instances or the cast in getView throws.
        this.clients = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChooseHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_choose_list, null);
            holder = new ChooseHolder();
            holder.checkboxLayout = (FrameLayout) convertView.findViewById(R.id.fl_choose_list_checkbox);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_choose_list_checkbox);
            holder.brand = (ImageView) convertView.findViewById(R.id.iv_choose_list_brand);
            holder.name = (TextView) convertView.findViewById(R.id.tv_choose_list_name);
            holder.block = (TextView) convertView.findViewById(R.id.tv_choose_list_block);
            convertView.setTag(holder);
        } else {
            holder = (ChooseHolder) convertView.getTag();
        }

        final Client client = clients.get(position);
        // The icon is chosen from the stored flag on every bind, so a recycled row never keeps
        // another client's checkbox image.
        if (client.isChecked()) {
            ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked, holder.checkBox, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked, holder.checkBox, -1);
        }
        holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and the icon reloaded from the new value, so the row
                // updates at once without a full redraw. The listener then sees the already
                // toggled state.
                client.setChecked(!client.isChecked());
                if (client.isChecked()) {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked, holder.checkBox, -1);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked, holder.checkBox, -1);
                }
                checkListener.onCheckClick(position);
            }
        });
        // The hostname is preferred; a client without one is shown by its MAC address.
        if (!TextUtils.isEmpty(client.getHOSTNAME())) {
            holder.name.setText(client.getHOSTNAME());
        } else {
            holder.name.setText(client.getMAC());
        }
        int brandRes = BrandIconMapper.getBrandIcon(client.getBrand());
        ImageLoader2.loadResourceWithPlaceholder(context, brandRes, holder.brand, -1);
        // With a block time, the row shows that time followed by a fixed suffix. Without one, the
        // label is hidden so a recycled row does not keep stale text.
        if (!TextUtils.isEmpty(client.getBlockTime())) {
            final String blockTime = String.format("%s %s", client.getBlockTime(), "申请");
            holder.block.setText(blockTime);
            holder.block.setVisibility(View.VISIBLE);
        } else {
            holder.block.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ChooseHolder {
        FrameLayout checkboxLayout;
        ImageView checkBox;
        ImageView brand;
        TextView name;
        TextView block;
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
