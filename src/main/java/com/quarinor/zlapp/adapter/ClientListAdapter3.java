/*
 * Binds each row of a client list. A row shows the name, a current-device marker, the remaining
 * time for shared WiFi clients, a speed-limit label, online or offline status with the connection
 * type, upload and download rates, and dividers. getView works in ordered stages, and later stages
 * overwrite visibility set by earlier ones. The rate stage therefore makes the final choice
 * between showing the MAC address and showing rates. Once the text is set, the name view's width
 * is recomputed from the screen width minus the space the row's other labels need, so a long name
 * is held to the width left over.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseListAdapter;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.BrandIconMapper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ClientListAdapter3 extends BaseListAdapter {

    private Context context;

    private List<Client> clients = new ArrayList<>();

    private boolean selectable;

    public ClientListAdapter3(Context context, List<Client> clients) {
        super(context, clients);
        this.context = context;
        this.clients = clients;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClientHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_client_list_v4, null);
            holder = new ClientHolder();
            holder.brand = (ImageView) convertView.findViewById(R.id.iv_brand);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.self = (TextView) convertView.findViewById(R.id.tv_self);
            holder.limit = (TextView) convertView.findViewById(R.id.tv_limit); // 已限速标识
            holder.connect = (TextView) convertView.findViewById(R.id.tv_connect);
            holder.residueTime = (TextView) convertView.findViewById(R.id.tv_residue_time);
            holder.mac = (TextView) convertView.findViewById(R.id.tv_mac);
            holder.upRate = (TextView) convertView.findViewById(R.id.tv_uprate);
            holder.downRate = (TextView) convertView.findViewById(R.id.tv_downrate);
            holder.familyIcon = (ImageView) convertView.findViewById(R.id.iv_family_device);
            holder.sharedWifiIcon = (ImageView) convertView.findViewById(R.id.iv_shared_wifi_device);
            holder.selfIcon = (ImageView) convertView.findViewById(R.id.iv_self_device);
            holder.downRateIcon = (ImageView) convertView.findViewById(R.id.iv_downrate);
            holder.upRateIcon = (ImageView) convertView.findViewById(R.id.iv_uprate);
            holder.line = convertView.findViewById(R.id.line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);

            convertView.setTag(holder);
        } else {
            holder = (ClientHolder) convertView.getTag();
        }
        final Client client = clients.get(position);
        // A user-set rename is shown if present; otherwise the hostname.
        String clientName = !TextUtils.isEmpty(client.getDeviceRename()) ? client.getDeviceRename() : client
                .getHOSTNAME();
        holder.name.setText(clientName);

        // 不显示家庭设备标识
        holder.familyIcon.setVisibility(View.GONE);

        // A shared WiFi value of 0 marks an ordinary client, which may show the current-device
        // icon. Any other value hides that icon and shows the remaining time instead.
        if (client.getIsSharedWiFi() == 0) {
            // 是否是当前设备
            if (client.isSelf()) {
                holder.selfIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selfIcon.setVisibility(View.GONE);
            }

            holder.residueTime.setVisibility(View.GONE);
        } else {
            holder.selfIcon.setVisibility(View.GONE);
            holder.residueTime.setVisibility(View.VISIBLE);
            // A remaining time of 0 shows the getting2 string, and other values below 60 show the
            // less-than-one-minute string. Values of 60 or more show the residue prefix plus
            // TimeFormatter.formatMinutes of the value.
            if (client.getResidue_time() == 0) {
                holder.residueTime.setText(R.string.getting2);
            } else if (client.getResidue_time() < 60) {
                holder.residueTime.setText(R.string.residue_less_than_one_minute);
            } else {
                final String residueTimeText = context.getResources()
                        .getString(R.string.residue) + TimeFormatter.formatMinutes(client.getResidue_time());
                holder.residueTime.setText(residueTimeText);
            }
        }

        // 已限速标识
        if (("0".equals(client.getDownMax()) || TextUtils.isEmpty(client.getDownMax()))
                && ("0".equals(client.getUpMax()) || TextUtils.isEmpty(client.getUpMax()))) {
            // The label is hidden only when both the download and upload caps are empty or "0"; a
            // cap in either direction shows it.
            holder.limit.setVisibility(View.GONE);
        } else {
            holder.limit.setVisibility(View.VISIBLE);
            holder.limit.setText("(已限速)");
        }
        final String macStr = String.format("MAC：%s", client.getMAC().toUpperCase());
        // A row counts as offline when the client is only in the family list, is flagged offline,
        // or has an ONLINE value of "0" or one that parses below zero. An offline row greys the
        // name and the limit label, shows the offline text, and shows the MAC address in place of
        // rates.
        if (client.isOnlyInFamily() || client.isOffline() || "0".equals(client.getONLINE()) || StringUtils2.parseIntSafe(client
                .getONLINE()) < 0) {
            // 未连接，底部显示Mac地址
            holder.upRate.setVisibility(View.INVISIBLE);
            holder.downRate.setVisibility(View.INVISIBLE);
            holder.downRateIcon.setVisibility(View.INVISIBLE);
            holder.upRateIcon.setVisibility(View.INVISIBLE);
            holder.mac.setVisibility(View.VISIBLE);
            holder.mac.setText(macStr);
            holder.name.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
            holder.connect.setText(R.string.offline);
            holder.brand.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));
            holder.limit.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
        } else {
            // 在线
            holder.name.setTextColor(context.getResources().getColor(R.color.text));
            String connectTxt;
            // Without an interface type, the status is the formatted online duration followed by
            // the connect suffix. With one, a type label goes between them.
            if (client.getIfType() == null || TextUtils.isEmpty(client.getIfType())) {
                connectTxt = TimeFormatter.formatDays(client.getONLINE()) + "  接入";
            } else {
                String strType = "";
                // Shared WiFi overrides the interface type. Otherwise codes "0" to "3" map to
                // wired, 2.4G, 5G and guest network, and any other code leaves the type label
                // empty.
                if (client.getIsSharedWiFi() == 1) {
                    // 共享WiFi
                    strType = "共享WiFi";
                } else {
                    switch (client.getIfType()) {
                        case "0":
                            strType = "有线";
                            break;
                        case "1":
                            strType = "2.4G";
                            break;
                        case "2":
                            strType = "5G";
                            break;
                        case "3":
                            strType = "访客网络";
                            break;
                        default:
                            break;
                    }
                }
                connectTxt = TimeFormatter.formatDays(client.getONLINE()) + "  " + strType + "接入";
            }
            holder.connect.setText(connectTxt);
            holder.brand.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));
            // An online row draws the limit label in the theme orange instead of the offline grey.
            holder.limit.setTextColor(context.getResources().getColor(R.color.theme_orange));
        }

        // 速率 不为空且在线才显示 字节转换
        if (TextUtils.isEmpty(client.getUpRate()) || TextUtils.isEmpty(client.getDownRate()) || "0".equals(client
                .getONLINE())) {
            // 隐藏速率
            holder.mac.setText(macStr);
            holder.mac.setVisibility(View.VISIBLE);
            holder.upRate.setVisibility(View.INVISIBLE);
            holder.downRate.setVisibility(View.INVISIBLE);
            holder.downRateIcon.setVisibility(View.INVISIBLE);
            holder.upRateIcon.setVisibility(View.INVISIBLE);
        } else {
            // Rates show only when both are non-empty and ONLINE is not "0". Long.parseLong then
            // expects each rate to be a whole number, shown as bytes per second.
            holder.mac.setVisibility(View.INVISIBLE);
            holder.upRate.setVisibility(View.VISIBLE);
            holder.downRate.setVisibility(View.VISIBLE);
            holder.downRateIcon.setVisibility(View.VISIBLE);
            holder.upRateIcon.setVisibility(View.VISIBLE);
            final long up = Long.parseLong(client.getUpRate());
            String upStr;
            // Below 1024, whole bytes are shown, with negatives shown as 0. From 1024*1024 up, the
            // rate is shown in MB to two decimals. From 1,024,000 to 1,048,575, it is shown as a
            // fixed 1MB/s. Everything else is shown in KB to two decimals; for example, 1536 gives
            // 1.50KB/s.
            if (up < 1024) {
                upStr = String.format("%sB/s", up <= 0 ? 0 : up);
            } else if (up >= 1024 * 1024) {
                upStr = String.format("%.2fMB/s", up * 1.0 / 1024 / 1024);
            } else if (up >= 1024 * 1000) {
                upStr = "1MB/s";
            } else {
                upStr = String.format("%.2fKB/s", up * 1.0 / 1024);
            }
            // A ".00" is dropped, so 2048 becomes "2KB/s" and 1048576 becomes "1MB/s", while
            // 1.50KB/s stays as it is.
            if (upStr.contains(".00")) {
                upStr = upStr.replace(".00", "");
            }
            holder.upRate.setText(upStr);
            // The download rate uses the same thresholds and trimming as the upload rate.
            final long down = Long.parseLong(client.getDownRate());
            String downStr;
            if (down < 1024) {
                downStr = String.format("%sB/s", down <= 0 ? 0 : down);
            } else if (down >= 1024 * 1024) {
                downStr = String.format("%.2fMB/s", down * 1.0 / 1024 / 1024);
            } else if (down >= 1024 * 1000) {
                downStr = "1MB/s";
            } else {
                downStr = String.format("%.2fKB/s", down * 1.0 / 1024);
            }
            if (downStr.contains(".00")) {
                downStr = downStr.replace(".00", "");
            }
            holder.downRate.setText(downStr);
        }

        // 根据屏幕宽度计算名称的最大显示宽度
        final float screenWidth = DeviceUtils.getScreenWidth(context);
        // 当前设备及共享WiFi 左侧距
        float leftMargin =
                (client.isSelf() || client.getIsSharedWiFi() == 1) ? DeviceUtils.dpToPx(context, 34f) : 0;
        // 共享WiFi ,剩余时间距
        leftMargin += (1 == client.getIsSharedWiFi() ? DeviceUtils.dpToPx(context, 34f) : 0);
        // 已限速
        leftMargin += ((!TextUtils.isEmpty(client.getDownMax()) && !"0".equals(client.getDownMax()))
                || (!TextUtils.isEmpty(client.getUpMax()) && !"0".equals(client.getUpMax())))
                ? DeviceUtils.measureTextWidth(context, "(已限速)", 12) + DeviceUtils.dpToPx(context, 5f) : 0.0f;
        // family
        leftMargin += (client.isFamily() ? DeviceUtils.dpToPx(context, 29f) : 0);
        // 固定距离
        leftMargin += DeviceUtils.dpToPx(context, 135f);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
        // The name gets the smaller of two widths: the space left, or its own width measured at
        // size 15 plus 2dp. Example: a current device on a 1080px screen where 34dp and 135dp come
        // to 102px and 405px leaves 573px. A name measuring 700px is clamped to 573px, and one
        // measuring 300px gets 300px plus 2dp.
        if (screenWidth - leftMargin < DeviceUtils.measureTextWidth(context, holder.name.getText().toString(), 15)) {
            layoutParams.width = (int) (screenWidth - leftMargin);
        } else {
            layoutParams.width = (int) DeviceUtils.measureTextWidth(context, holder.name.getText()
                    .toString(), 15) + DeviceUtils.dpToPx(context, 2f);
        }
        holder.name.setLayoutParams(layoutParams);

        // The first row shows the top line and the inner line. The last row hides the inner line
        // and shows the bottom line. Middle rows hide the top and bottom lines and show the inner
        // line. A single row takes the first branch.
        if (position == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ClientHolder {

        ImageView brand;

        TextView name;

        TextView self;

        TextView limit;

        TextView mac;

        TextView upRate;

        TextView downRate;

        TextView connect;

        TextView residueTime;

        ImageView familyIcon;

        ImageView sharedWifiIcon;

        ImageView selfIcon;

        ImageView downRateIcon;

        ImageView upRateIcon;

        View line;

        View topLine;

        View bottomLine;
    }
}
