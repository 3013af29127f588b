/*
 * Lists clients that have parent-control rules, one row each, showing a display name, whether
 * internet access is currently allowed, and either a checkbox in edit mode or an indicator. The
 * client order is copied from the LinkedHashMap's keys into a list, both at construction and in
 * updateData; rows then read both that list and the map. Edit mode, checked state and a hidden
 * flag are shared by the public methods and getView, and setEditMode, hideItems, showItems and
 * updateData each call notifyDataSetChanged so the list redraws.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.ScheduleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 黑白名单适配器
 *
 *
 */
public class ParentControlAdapter extends BaseAdapter {
    private Context context;
    /**
     * Maps each client to its control items; the key order decides the row order.
     */
    private LinkedHashMap<Client, List<ParentControlListGetModel.ControlItem>> dataMap;
    /**
     * A snapshot of dataMap's keys in iteration order, giving position-based access; it must be
     * rebuilt whenever dataMap is replaced.
     */
    private List<Client> clients = new ArrayList<>();
    private boolean editMode = false;
    /**
     * While true, getCount reports 0, so rows disappear without the data being discarded.
     */
    private boolean itemsHidden = false;

    public ParentControlAdapter(Context context, LinkedHashMap<Client, List<ParentControlListGetModel
            .ControlItem>> dataMap) {
        this.context = context;
        this.dataMap = dataMap;
        for (Client client : dataMap.keySet()) {
            clients.add(client);
        }
    }

    public void updateData(LinkedHashMap<Client, List<ParentControlListGetModel.ControlItem>> dataMap) {
        this.dataMap = dataMap;
        clients.clear();
        Client client;
        // Rebuilds clients from the new map's keys before notifying, so getView reads a list in
        // step with the map.
        for (Iterator<Client> iterator = this.dataMap.keySet().iterator(); iterator.hasNext();) {
            client = iterator.next();
            clients.add(client);
        }
        notifyDataSetChanged();
    }

    public Client getClient(int position) {
        // Returns null when position is at or past the end instead of throwing; a negative
        // position still reaches List.get.
        return clients.size() > position ? clients.get(position) : null;
    }

    public List<Client> getCheckedClients() {
        List<Client> clientList = new ArrayList<>();
        for (Client client : clients) {
            // Null entries are skipped; checked state is read from the Client objects themselves.
            if (client != null && client.isChecked()) {
                clientList.add(client);
            }
        }
        return clientList;
    }

    public boolean isMacChecked(String mac) {
        boolean isChecked = false;
        for (Client client : clients) {
            // mac must be non-null; the first checked client with an equal MAC makes the result
            // true.
            if (mac.equals(client.getMAC()) && client.isChecked()) {
                isChecked = true;
                break;
            }
        }
        return isChecked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode clears every client's check, so the next edit session starts with
        // nothing selected.
        if (!editMode) {
            for (Client client : clients) {
                client.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void hideItems() {
        itemsHidden = true;
        notifyDataSetChanged();
    }

    public void showItems() {
        itemsHidden = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsHidden ? 0 : clients.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentControlViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_parent_control_list, null);
            holder = new ParentControlViewHolder();
            holder.checkbox = (ImageView) convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.line = convertView.findViewById(R.id.line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ParentControlViewHolder) convertView.getTag();
        }
        Client client = clients.get(position);
        List<ParentControlListGetModel.ControlItem> itemList = dataMap.get(client);
        // Name priority is: the first control item's device name when it is non-empty and differs
        // from its non-empty MAC, then the name saved in AppPreferences for this MAC, then the raw
        // MAC.
        String deviceName = AppPreferences.getInstance().getControlRuleDeviceName(client.getMAC());
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = client.getMAC();
        }
        if (itemList != null && itemList.size() > 0) {
            ParentControlListGetModel.ControlItem maxItem = itemList.get(0);
            if (!TextUtils.isEmpty(maxItem.getDeviceName()) && !TextUtils.isEmpty(maxItem.getMAC()) && !(maxItem
                    .getMAC().equals(maxItem.getDeviceName()))) {
                deviceName = maxItem.getDeviceName();
            }
        }
        holder.nameView.setText(deviceName);
        // 黑白混合情况下
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo()
                .isSupportNewParentCtrl()) {
            // With the newer parent-control support, rules mark allowed periods: the default is no
            // access, and any rule whose schedule covers now switches it to allowed. Otherwise
            // rules mark blocked periods, with the reverse default. Both loops iterate itemList,
            // so every client key must map to a non-null list.
            holder.statusView.setText(R.string.internet_permission_no);
            for (ParentControlListGetModel.ControlItem controlItem : itemList) {
                if (ScheduleUtil.isNowInSchedule(controlItem.getDay(), controlItem.getStartTime(), controlItem
                        .getEndtime())) {
                    holder.statusView.setText(R.string.internet_permission_yes);
                    break;
                }
            }
        } else {    // 黑名单模式
            holder.statusView.setText(R.string.internet_permission_yes);
            for (ParentControlListGetModel.ControlItem controlItem : itemList) {
                if (ScheduleUtil.isNowInSchedule(controlItem.getDay(), controlItem.getStartTime(), controlItem
                        .getEndtime())) {
                    holder.statusView.setText(R.string.internet_permission_no);
                    break;
                }
            }
        }

        // 多选情况下隐藏indicatorIcon并显示checkbox
        holder.checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Selection is drawn through the checkbox image's selected state, taken from the client's
        // checked flag.
        holder.checkbox.setSelected(client.isChecked());
        holder.indicatorIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // With one client, both borders show and the divider is hidden; otherwise only the first
        // row shows the top border, and the last row swaps the divider for the bottom border.
        holder.line.setVisibility(position == clients.size() - 1 ? View.GONE : View.VISIBLE);
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(position == clients.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the row's child views so lookups run only when a row is inflated.
     */
    static class ParentControlViewHolder {
        ImageView checkbox;
        TextView nameView;
        TextView statusView;
        ImageView indicatorIcon;
        View line;
        View topLine;
        View bottomLine;
    }
}
