/*
 * Shows Wi-Fi scan results in a RecyclerView with the network name, the tail of its BSSID, a
 * selection mark and a signal icon. The adapter itself is the click listener of every row:
 * bindScanResult stores the row position in the root view's tag, and onClick reads it back and
 * passes it, with the view, to the OnWifiClickListener given to the constructor.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.wifi.WifiScanResult;

import java.util.List;

public class WifiScanAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    private Context context;
    private List<WifiScanResult> wifiList;
    private OnWifiClickListener listener;

    public WifiScanAdapter(Context context, List<WifiScanResult> wifiList, OnWifiClickListener listener) {
        this.context = context;
        this.wifiList = wifiList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindScanResult((WifiViewHolder) holder, position);
    }

    public WifiViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View sRView = LayoutInflater.from(context)
                .inflate(R.layout.item_scan_result, parent, false);
        // One listener is set per inflated view, and the position it reports comes from the tag
        // written at each bind, so a recycled view reports its current row.
        sRView.setOnClickListener(this);
        return new WifiViewHolder(sRView);
    }

    public void bindScanResult(WifiViewHolder holder, int position) {
        if (holder != null) {
            holder.ssidText.setText(wifiList.get(position).getWifiName());

            // Only the last five characters of the BSSID are shown, placed into the bssid_prefix
            // format string; for "AA:BB:CC:DD:EE:FF" (17 characters), substring(12, 17) gives
            // "EE:FF". A null BSSID or one shorter than five characters skips this step.
            if (wifiList.get(position).getWifiBssid() != null &&
                    wifiList.get(position).getWifiBssid().length() >= 5) {
                holder.bssidText.setText(String.format(context.getString(R.string.bssid_prefix),
                        wifiList.get(position).getWifiBssid()
                                .substring(wifiList.get(position).getWifiBssid()
                                        .length() - 5, wifiList.get(position).getWifiBssid().length())));
            }
            holder.pickerIcon.setSelected(wifiList.get(position).isSelected());
            holder.rootView.setTag(position);

            int[] signalIconRes = {R.mipmap.wifi1, R.mipmap.wifi2, R.mipmap.wifi3, R.mipmap.wifi4};
            // RSSI above -60 gives level 3, above -80 gives level 2, above -90 gives level 1, and
            // -90 or weaker stays at 0; for example, -75 selects index 2, the wifi3 icon.
            int signalLevel = 0;
            if (wifiList.get(position).getRssi() > -60) {
                signalLevel = 3;
            } else if ((wifiList.get(position).getRssi() <= -60) && (wifiList.get(position).getRssi() > -80)) {
                signalLevel = 2;
            } else if ((wifiList.get(position).getRssi() <= -80) && (wifiList.get(position).getRssi() > -90)) {
                signalLevel = 1;
            }
            holder.signalIcon.setImageResource(signalIconRes[signalLevel]);
        }
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer set in bindScanResult, unboxed here as the position.
            listener.onWifiClick(v, (Integer) v.getTag());
        }
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView ssidText;
        TextView bssidText;
        ImageView pickerIcon;
        ImageView signalIcon;

        public WifiViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ssidText = (TextView) itemView.findViewById(R.id.tv_wifi_ssid);
            bssidText = (TextView) itemView.findViewById(R.id.tv_wifi_bssid);
            pickerIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_picker);
            signalIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_signal);
        }
    }

    public interface OnWifiClickListener {
        void onWifiClick(View v, int position);
    }
}
