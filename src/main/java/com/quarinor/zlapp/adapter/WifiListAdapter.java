/*
 * Lists access points in a RecyclerView with their SSID, a signal icon, a selection marker and
 * enabled or disabled coloring. The adapter is the click listener for every item view. bindHolder
 * stores the row position as the view's tag, and onClick passes that tag to the
 * OnWifiItemClickListener.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.router.ApModel;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private int type;
    private List<ApModel.AccessPoint> accessPoints;

    private Context context;

    private OnWifiItemClickListener clickListener;

    public WifiListAdapter(int type, Context context, List<ApModel.AccessPoint> accessPoints,
            OnWifiItemClickListener itemClickListener) {
        this.type = type;
        this.context = context;
        this.clickListener = itemClickListener;
        this.accessPoints = accessPoints;
    }

    /**
     * Every row uses the same layout whatever the viewType; the click listener is attached once
     * per created view, not on each bind.
     */
    public WifiItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.item_24g_expandable_wifi, parent, false);
        itemView.setOnClickListener(this);
        return new WifiItemHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(WifiItemHolder holder, int position) {
        if (holder == null) {
            return;
        }
        holder.ssidText.setText(accessPoints.get(position).getSsid());
        // Indices 0 to 3 hold wifi1 to wifi4 and 4 to 7 their locked versions in the same order,
        // so adding 4 switches to the locked set.
        int[] wifi = new int[] { R.mipmap.wifi1, R.mipmap.wifi2, R.mipmap.wifi3, R.mipmap.wifi4, R.mipmap.lockedwifi1,
                R.mipmap.lockedwifi2, R.mipmap.lockedwifi3, R.mipmap.lockedwifi4 };
        // Index 2 is the fallback for an RSSI outside 1 to 100; inside that range (rssi - 1) / 25
        // maps 1-25 to 0, 26-50 to 1, 51-75 to 2 and 76-100 to 3, so 60 gives 59 / 25 = 2, and a
        // security mode other than "noEncryp" then makes it 6, lockedwifi3.
        int index = 2;
        if (accessPoints.get(position).getRssi() >= 1 && accessPoints.get(position).getRssi() <= 100) {
            int p = (accessPoints.get(position).getRssi() - 1) / 25;
            index = p;
        }
        if (!"noEncryp".equals(accessPoints.get(position).getSecurityMode())) {
            index += 4;
        }
        holder.signalIcon.setImageResource(wifi[index]);
        holder.pickerIcon.setSelected(accessPoints.get(position).isSelected());
        // Each branch sets the filter, the picker state and the text color, so a recycled holder
        // keeps none of the previous row's state.
        if (accessPoints.get(position).isEnable()) {
            holder.signalIcon.setColorFilter(Color.parseColor("#2a2a2a"));
            holder.pickerIcon.setEnabled(true);
            holder.ssidText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.signalIcon.setColorFilter(Color.parseColor("#949494"));
            holder.pickerIcon.setEnabled(false);
            holder.ssidText.setTextColor(context.getResources().getColor(R.color.warm_grey));
        }
        // The tag holds the position from the last bind and must be refreshed on each bind because
        // holders are reused; onClick reads it back as an Integer.
        holder.rootView.setTag(position);

        return;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WifiItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return accessPoints.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (clickListener != null) {
            clickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public interface OnWifiItemClickListener {
        void onItemClick(View v, int pos);
    }

    class WifiItemHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        ImageView signalIcon;
        ImageView pickerIcon;
        View rootView;

        WifiItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ssidText = (TextView) itemView.findViewById(R.id.tv_wifi_ssid);
            signalIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_signal);
            pickerIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_picker);
        }
    }
}
