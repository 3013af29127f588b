/*
 * Binds each Client to a recycled list row that shows its name, a speed-limit badge, connection
 * details, a brand icon, and either live up/down rates or its MAC. getView keeps the row's child
 * views in a ClientViewHolder stored as the row's tag. It then runs fixed stages in order:
 * shared-WiFi versus local icons and remaining time, name choice, limit badge, online/offline
 * styling, brand icon, rates versus MAC, a computed name width, and separators. Because rows are
 * reused, most stages set text or visibility in both branches, so a row does not keep values from
 * the client it showed before.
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
import com.quarinor.zlapp.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Client列表适配器
 *
 */
public class ClientListAdapter2 extends BaseListAdapter {
    /**
     * The same list instance that is handed to the base class; rows read it by position.
     */
    private List<Client> clients = new ArrayList<>();
    private boolean enabled;
    private Context context;

    public ClientListAdapter2(Context context, List<Client> clients) {
        super(context, clients);
        this.context = context;
        this.clients = clients;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClientViewHolder clientViewHolder;
        // A null view means no recycled row is available, so the layout is inflated and every
        // child is looked up once; later binds read the holder back from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_client_list_v4, null);
            clientViewHolder = new ClientViewHolder();
            clientViewHolder.brandIcon = (ImageView) view.findViewById(R.id.iv_brand);
            clientViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            clientViewHolder.selfView = (TextView) view.findViewById(R.id.tv_self);
            clientViewHolder.limitView = (TextView) view.findViewById(R.id.tv_limit);
            clientViewHolder.connectView = (TextView) view.findViewById(R.id.tv_connect);
            clientViewHolder.residueTimeView = (TextView) view.findViewById(R.id.tv_residue_time);
            clientViewHolder.macView = (TextView) view.findViewById(R.id.tv_mac);
            clientViewHolder.upRateView = (TextView) view.findViewById(R.id.tv_uprate);
            clientViewHolder.downRateView = (TextView) view.findViewById(R.id.tv_downrate);
            clientViewHolder.familyIcon = (ImageView) view.findViewById(R.id.iv_family_device);
            clientViewHolder.sharedWifiIcon = (ImageView) view.findViewById(R.id.iv_shared_wifi_device);
            clientViewHolder.selfIcon = (ImageView) view.findViewById(R.id.iv_self_device);
            clientViewHolder.downRateIcon = (ImageView) view.findViewById(R.id.iv_downrate);
            clientViewHolder.upRateIcon = (ImageView) view.findViewById(R.id.iv_uprate);
            clientViewHolder.line = view.findViewById(R.id.line);
            clientViewHolder.topLine = view.findViewById(R.id.top_line);
            clientViewHolder.bottomLine = view.findViewById(R.id.bottom_line);
            view.setTag(clientViewHolder);
        } else {
            clientViewHolder = (ClientViewHolder) view.getTag();
        }
        Client client = clients.get(i);
        // A non-empty rename takes priority over the host name; this value is shown only when no
        // family name applies below.
        String deviceName = TextUtils.isEmpty(client.getDeviceRename()) ? client.getHOSTNAME() :
                client.getDeviceRename();
        // A value of 0 means not a shared-WiFi client: self and family icons apply and the
        // remaining-time text is hidden. Any other value shows the shared-WiFi icon and the
        // remaining time instead.
        if (client.getIsSharedWiFi() == 0) {// 是否是共享WiFi接入
            clientViewHolder.sharedWifiIcon.setVisibility(View.GONE);
            if (client.isSelf()) {// 是否是客户端设备
                clientViewHolder.selfIcon.setVisibility(View.VISIBLE);
            } else {
                clientViewHolder.selfIcon.setVisibility(View.GONE);
            }
            // 是否是家庭成员的设备
            if (client.isFamily()) {
                clientViewHolder.familyIcon.setVisibility(View.VISIBLE);
                // This is the same online test as the styling block below: not family-only, not
                // offline, and ONLINE not "0". A family device that fails it gets the gray icon.
                if (!client.isOnlyInFamily() && !client.isOffline() && !("0").equals(client.getONLINE())) {
                    clientViewHolder.familyIcon.setImageResource(R.mipmap.icon_family_devices);
                } else {
                    clientViewHolder.familyIcon.setImageResource(R.mipmap.icon_family_devices_gray);
                }
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the row for non-family
                // local clients.
                clientViewHolder.familyIcon.setVisibility(View.INVISIBLE);
            }
            clientViewHolder.residueTimeView.setVisibility(View.GONE);
        } else {
            clientViewHolder.sharedWifiIcon.setVisibility(View.VISIBLE);
            // 是否是家庭成员的设备
            clientViewHolder.familyIcon.setVisibility(View.GONE);
            clientViewHolder.selfIcon.setVisibility(View.GONE);
            clientViewHolder.residueTimeView.setVisibility(View.VISIBLE);
            // 0 shows the fetching text, other values below 60 show the less-than-one-minute text,
            // and 60 or more shows the residue prefix followed by TimeFormatter.formatMinutes of
            // the value.
            if (client.getResidue_time() == 0) {// 剩余时长
                clientViewHolder.residueTimeView.setText(R.string.getting2);
            } else if (client.getResidue_time() < 60) {
                clientViewHolder.residueTimeView.setText(R.string.residue_less_than_one_minute);
            } else {
                String residueTime = context.getResources().getString(R.string.residue) + TimeFormatter.formatMinutes(client.getResidue_time());
                clientViewHolder.residueTimeView.setText(residueTime);
            }
        }
        // 是否是家庭成员的设备并且家庭成员名字存在
        if (client.isFamily() && !TextUtils.isEmpty(client.getFamilyName())) {
            clientViewHolder.nameView.setText(client.getFamilyName());
        } else {
            clientViewHolder.nameView.setText(deviceName);
        }
        // 是设置了限速的,名右侧显示"已限速"
        if (!"0".equals(client.getDownMax()) && !TextUtils.isEmpty(client.getDownMax()) || !"0".equals(client
                .getUpMax()) && !TextUtils.isEmpty(client.getUpMax())) {
            // Because && binds tighter than ||, the badge shows when either the down or the up
            // maximum is non-empty and not "0"; for example, downMax "" with upMax "512" still
            // shows it.
            clientViewHolder.limitView.setVisibility(View.VISIBLE);
            clientViewHolder.limitView.setText("(已限速)");
        } else {
            clientViewHolder.limitView.setVisibility(View.GONE);
        }
        // toUpperCase is called directly, so getMAC must be non-null for every client; the string
        // is used by both the offline block and the MAC fallback below.
        String macString = String.format("MAC：%s", client.getMAC().toUpperCase());
        // Online rows get the normal text colour and an orange badge. Offline rows get text2
        // colours, the offline connect text and a gray self icon, with the rate views hidden and
        // the MAC shown.
        if (!client.isOnlyInFamily() && !client.isOffline() && !("0").equals(client.getONLINE())) { // 在线设备
            clientViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text));
            String connectTime;
            // ifType "0" maps to wired, "1" to 2.4G, "2" to 5G, "3" to guest network, and any
            // other non-empty value to shared WiFi; with no ifType, only the formatted ONLINE
            // value and the access word appear.
            if (client.getIfType() != null && !TextUtils.isEmpty(client.getIfType())) {
                String type;
                if ("0".equals(client.getIfType())) {
                    type = "有线";
                } else if ("1".equals(client.getIfType())) {
                    type = "2.4G";
                } else if ("2".equals(client.getIfType())) {
                    type = "5G";
                } else if ("3".equals(client.getIfType())) {
                    type = "访客网络";
                } else {
                    type = "共享WiFi";
                }
                // The ONLINE string is formatted by TimeFormatter.formatDays and joined to the
                // interface type by two spaces.
                connectTime = TimeFormatter.formatDays(client.getONLINE()) + "  " + type + "接入";
            } else {
                connectTime = TimeFormatter.formatDays(client.getONLINE()) + "  " + "接入";
            }
            clientViewHolder.connectView.setText(connectTime);
            clientViewHolder.brandIcon.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));
            clientViewHolder.selfIcon.setImageResource(R.mipmap.icon_self_phone);
            clientViewHolder.limitView.setTextColor(context.getResources().getColor(R.color.theme_orange));
        } else {
            clientViewHolder.upRateView.setVisibility(View.INVISIBLE);
            clientViewHolder.downRateView.setVisibility(View.INVISIBLE);
            clientViewHolder.downRateIcon.setVisibility(View.INVISIBLE);
            clientViewHolder.upRateIcon.setVisibility(View.INVISIBLE);
            clientViewHolder.macView.setVisibility(View.VISIBLE);
            clientViewHolder.macView.setText(macString);
            clientViewHolder.nameView.setTextColor(context.getResources().getColor(
                    com.quarinor.communitynative.R.color.text2));
            clientViewHolder.connectView.setText(R.string.offline);
            clientViewHolder.brandIcon.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));
            clientViewHolder.selfIcon.setImageResource(R.mipmap.icon_self_phone_gray);
            clientViewHolder.limitView.setTextColor(context.getResources().getColor(
                    com.quarinor.communitynative.R.color.text2));
        }

        // Both branches make the brand icon visible; a branded, non-shared self client also gets
        // its self icon shown again, matching the first block.
        if (TextUtils.isEmpty(client.getBrand())) {
            clientViewHolder.brandIcon.setVisibility(View.VISIBLE);
        } else {
            clientViewHolder.brandIcon.setVisibility(View.VISIBLE);
            if (client.getIsSharedWiFi() == 0 && client.isSelf()) {
                clientViewHolder.selfIcon.setVisibility(View.VISIBLE);
            }
        }
        // Rates replace the MAC only when both rate strings are non-empty and ONLINE is not "0".
        // Otherwise the MAC text is set and shown, and all four rate views become INVISIBLE,
        // which keeps their space in the row.
        if (!TextUtils.isEmpty(client.getUpRate()) && !TextUtils.isEmpty(client.getDownRate
                        ()) && !("0").equals(client
                        .getONLINE())) { // 上行下行都存在且在线，则显示上行下行，不显示MAC
            // From here both rate strings go through Long.parseLong, so they must be plain decimal
            // integers or the call throws.
            clientViewHolder.macView.setVisibility(View.INVISIBLE);
            clientViewHolder.upRateView.setVisibility(View.VISIBLE);
            clientViewHolder.downRateView.setVisibility(View.VISIBLE);
            clientViewHolder.downRateIcon.setVisibility(View.VISIBLE);
            clientViewHolder.upRateIcon.setVisibility(View.VISIBLE);
            // 处理上行
            long uprate = Long.parseLong(client.getUpRate());
            String upSpeed = "";
            // Below 1024 shows whole bytes, with negatives clamped to 0. 1024*1024 and up shows MB
            // to two decimals. From 1000*1024 to just under 1024*1024 shows a flat "1MB/s".
            // Everything else shows KB; for example, 1536 gives "1.50KB/s" and 3145728 gives
            // "3.00MB/s".
            if (uprate < 1024) {
                upSpeed = String.format("%sB/s",
                        uprate <= 0 ? 0 : uprate);
            } else if (uprate >= 1024 * 1024) {// 大于1MB，显示MB/S
                upSpeed = String.format("%.2fMB/s", uprate * 1.0 / (1024 * 1024));
            } else if (uprate >= 1000 * 1024) {
                upSpeed = "1MB/s";
            } else {
                upSpeed = String.format("%.2fKB/s", uprate * 1.0 / (1024));
            }
            // Drops a zero fraction, so "3.00MB/s" becomes "3MB/s" while "1.50KB/s" stays as it
            // is.
            if (upSpeed.contains(".00")) {
                upSpeed = upSpeed.replace(".00", "");
            }
            clientViewHolder.upRateView.setText(upSpeed);
            // 处理下行
            long downrate = Long.parseLong(client.getDownRate());
            String downSpeed = "";
            // Same thresholds, clamping and rounding as the upload rate above.
            if (downrate < 1024) {
                downSpeed = String.format("%sB/s", downrate <= 0 ? 0 : downrate);
            } else if (downrate >= 1024 * 1024) {// 大于1M，显示M/S
                downSpeed = String.format("%.2fMB/s", downrate * 1.0 / (1024 * 1024));
            } else if (downrate >= 1000 * 1024) {
                downSpeed = "1MB/s";
            } else {
                downSpeed = String.format("%.2fKB/s", downrate * 1.0 / (1024));
            }
            if (downSpeed.contains(".00")) {
                downSpeed = downSpeed.replace(".00", "");
            }
            clientViewHolder.downRateView.setText(downSpeed);
        } else { // 显示MAC,不显示上行下行
            clientViewHolder.macView.setText(macString);
            clientViewHolder.macView.setVisibility(View.VISIBLE);
            clientViewHolder.upRateView.setVisibility(View.INVISIBLE);
            clientViewHolder.downRateView.setVisibility(View.INVISIBLE);
            clientViewHolder.downRateIcon.setVisibility(View.INVISIBLE);
            clientViewHolder.upRateIcon.setVisibility(View.INVISIBLE);
        }

        // 首先设置nameView的最大宽度
        float selfIconWidth = 0;
        float limitWidth = 0;
        float familyWidth = 0;
        float connectWidth = DeviceUtils.dpToPx(context, 140);
        float maxViewWidth = 0;// nameView的最大实际宽度

        if (client.isSelf()) {// 是否是客户端设备
            selfIconWidth = DeviceUtils.getImageWidth(context, R.mipmap.icon_self_phone) + DeviceUtils.dpToPx(context,
                    5);
        }
        // limitWidth, the badge text measured at size 12 plus 5dp, is subtracted below only while
        // the badge is visible.
        if (clientViewHolder.limitView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(client.getDownMax()) && !"0".equals(client.getDownMax()) || !TextUtils.isEmpty
                    (client.getUpMax()) && !"0".equals(client.getUpMax())) {
                limitWidth = DeviceUtils.measureTextWidth(context, "(已限速)", 12) + DeviceUtils.dpToPx(context, 5);
            }
        }
        if (client.isFamily()) {// 是否是家庭设备
            familyWidth = DeviceUtils.getImageWidth(context, R.mipmap.icon_family_devices) + DeviceUtils.dpToPx(context, 5);
        }
        // Name budget is the screen width minus 44dp for a self client, minus the badge width,
        // minus 44dp for a family client, minus 135dp. For example, a self, non-family client
        // without a badge on a 1080px screen where 44dp is 132px and 135dp is 405px gets 1080 -
        // 132 - 405 = 543px.
        maxViewWidth = DeviceUtils.getScreenWidth(context) - (client.isSelf() ? DeviceUtils.dpToPx(context, 44) : 0)
                - limitWidth - (client.isFamily() ? DeviceUtils.dpToPx(context, 44) : 0)
                - DeviceUtils.dpToPx(context, 135);
        // 再根据控件的实际宽度，调整最大宽度
        RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) clientViewHolder.nameView
                .getLayoutParams();
        // A name measured at size 15 that is wider than the budget is capped at the budget;
        // otherwise the view is sized to the measured text plus 2dp.
        if (maxViewWidth < DeviceUtils.measureTextWidth(context, clientViewHolder.nameView.getText().toString(), 15)) {
            nameViewParams.width = (int) maxViewWidth;
        } else {
            int extraWidth = DeviceUtils.dpToPx(context, 2);
            nameViewParams.width = (int) DeviceUtils.measureTextWidth(context,
                    clientViewHolder.nameView.getText().toString(), 15) + extraWidth;
        }
        clientViewHolder.nameView.setLayoutParams(nameViewParams);

        // The first row shows the top border and divider, the last row hides the divider and shows
        // the bottom border, and middle rows show only the divider; the last-row test uses the
        // base class getCount.
        if (i == 0) {
            clientViewHolder.topLine.setVisibility(View.VISIBLE);
            clientViewHolder.line.setVisibility(View.VISIBLE);
        } else if (i == getCount() - 1) {
            clientViewHolder.line.setVisibility(View.GONE);
            clientViewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            clientViewHolder.topLine.setVisibility(View.GONE);
            clientViewHolder.bottomLine.setVisibility(View.GONE);
            clientViewHolder.line.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    static class ClientViewHolder {
        ImageView brandIcon;
        TextView nameView;
        TextView selfView;
        TextView limitView;
        TextView macView;
        TextView upRateView;
        TextView downRateView;
        TextView connectView;
        TextView residueTimeView;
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
