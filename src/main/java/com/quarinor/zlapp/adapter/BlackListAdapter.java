/*
 * Lists blocked clients, showing each one's name, upper-cased MAC address and brand icon, with a
 * delete button on every row. Pressing delete does not change the list here. It reports the row
 * position to the OnItemDeleteListener registered through setDeleteListener and writes a log
 * entry. The selectable flag, set through setSelectable, clears every client's checked flag when
 * turned off and then redraws the list.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.BrandIconMapper;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Client> clients = new ArrayList<>();

    private boolean selectable = false;

    /**
     * Receives delete clicks. It is called without a null check, so it has to be registered before
     * any row's delete button is pressed.
     */
    private OnItemDeleteListener deleteListener;

    /**
     * Callback for a row's delete button. It receives the position of that row in the client list.
     */
    public interface OnItemDeleteListener {
        void onDeleteClick(int position);
    }

    public BlackListAdapter(Context context, List<Client> clients) {
        inflater = LayoutInflater.from(context);
        this.clients = clients;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Turning selection off resets each client's checked flag; turning it on leaves the flags
        // as they are.
        if (!selectable) {
            for (Client client : clients) {
                client.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BlackListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_client_black_list_v4, null);
            holder = new BlackListHolder();
            holder.brand = (ImageView) convertView.findViewById(R.id.iv_brand);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mac = (TextView) convertView.findViewById(R.id.tv_mac);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (BlackListHolder) convertView.getTag();
        }
        final Client client = clients.get(position);
        // A user-set rename wins; otherwise the hostname is shown.
        if (TextUtils.isEmpty(client.getDeviceRename())) {
            holder.name.setText(client.getHOSTNAME());
        } else {
            holder.name.setText(client.getDeviceRename());
        }

        holder.mac.setText("MAC：" + client.getMAC().toUpperCase());
        // Without a brand, the icon is hidden so a recycled row does not keep another client's
        // image.
        if (TextUtils.isEmpty(client.getBrand())) {
            holder.brand.setVisibility(View.GONE);
        } else {
            holder.brand.setVisibility(View.VISIBLE);
            holder.brand.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));
        }
        // A new listener is attached on every bind, so a recycled row reports the position it
        // shows now, not the one it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onDeleteClick(position);
                FileLogger.verbose("删除开始", "finish:" + client.getDeviceRename());
            }
        });
        // Only the last row drops its divider line.
        holder.line.setVisibility(position == clients.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class BlackListHolder {

        ImageView brand;

        TextView name;

        TextView mac;

        ImageView deleteButton;

        View line;
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
