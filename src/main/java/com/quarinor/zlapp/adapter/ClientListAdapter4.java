/*
 * Binds a list of Client records to list rows. Each row's views are found once and kept in a
 * holder stored as the view's tag, so recycled rows skip the lookups. For every row, getView picks
 * a display name and sets the self, family and remaining-time markers. It then builds the
 * connection line, formats the up and down rates, and finally sizes the name view so that it
 * leaves room for the markers beside it. The constructor keeps the caller's list reference rather
 * than a copy, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.BrandIconMapper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ClientListAdapter4 extends BaseAdapter {

    private Context context;

    /**
     * The empty list here is replaced by the constructor argument, so it only matters if that
     * argument is itself an empty list.
     */
    private List<Client> items = new ArrayList<Client>();

    public ClientListAdapter4(Context context, List<Client> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever rows are inserted or removed ahead
        // of a given client.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once. Otherwise the holder saved in the tag is reused, and
        // every branch below must set each view's visibility and text again so that values from
        // the previous client don't linger.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_client_list_v5, null);
            holder = new ClientHolder();
            holder.brand = convertView.findViewById(R.id.iv_brand);
            holder.selfIcon = convertView.findViewById(R.id.iv_me);
            holder.familyIcon = convertView.findViewById(R.id.iv_family_device);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.limitText = convertView.findViewById(R.id.tv_limit);
            holder.connectText = convertView.findViewById(R.id.tv_connect);
            holder.residueText = convertView.findViewById(R.id.tv_residue_time);
            holder.upIcon = convertView.findViewById(R.id.iv_uprate);
            holder.downIcon = convertView.findViewById(R.id.iv_downrate);
            holder.upRateText = convertView.findViewById(R.id.tv_uprate);
            holder.downRateText = convertView.findViewById(R.id.tv_downrate);

            holder.bottomBar = convertView.findViewById(R.id.bar_bottom);

            convertView.setTag(holder);
        } else {
            holder = (ClientHolder) convertView.getTag();
        }
        Client client = items.get(position);

        // name
        String deviceName = "";
        // Name fallback order is the user rename, then the hostname, then the MAC. The MAC is used
        // even when it is empty.
        if (!TextUtils.isEmpty(client.getDeviceRename())) {
            deviceName = client.getDeviceRename();
        } else if (!TextUtils.isEmpty(client.getHOSTNAME())) {
            deviceName = client.getHOSTNAME();
        } else {
            deviceName = client.getMAC();
        }
        // An IsSharedWiFi value of 0 means an ordinary client. It may show the self marker, and it
        // always hides the remaining-time text. Any other value hides the self marker and shows
        // the remaining time only while the client is online.
        if (client.getIsSharedWiFi() == 0) {
            if (client.isSelf()) {
                holder.selfIcon.setVisibility(View.VISIBLE);
                // The colored icon needs all three tests to pass. The client must not be only in
                // the family list, must not be flagged offline, and must not have an ONLINE value
                // of "0". Failing any one gives the gray icon.
                if (!client.isOnlyInFamily() && !client.isOffline() && !"0".equals(client.getONLINE())) {
                    holder.selfIcon.setImageResource(R.mipmap.icon_self_phone);
                } else {
                    holder.selfIcon.setImageResource(R.mipmap.icon_self_phone_gray);
                }
            } else {
                holder.selfIcon.setVisibility(View.GONE);
            }
            holder.residueText.setVisibility(View.GONE);
        } else {
            holder.selfIcon.setVisibility(View.GONE);
            if (client.isOnline()) {
                holder.residueText.setVisibility(View.VISIBLE);
                // A residue of 0 shows the "getting" text. 45 shows the less-than-a-minute text.
                // 90 reaches the last branch, which appends TimeFormatter.formatMinutes(90) to the
                // residue label.
                if (client.getResidue_time() == 0) {
                    holder.residueText.setText(R.string.getting2);
                } else if (client.getResidue_time() < 60) {
                    holder.residueText.setText(R.string.residue_less_than_one_minute);
                } else {
                    String str = context.getResources().getString(R.string.residue) + TimeFormatter
                            .formatMinutes(client.getResidue_time());
                    holder.residueText.setText(str);
                }
            } else {
                holder.residueText.setVisibility(View.GONE);
            }
        }
        // familyDevice icon
        if (client.isFamily()) {
            holder.familyIcon.setVisibility(View.VISIBLE);
            // Uses the same three-part online test as the self icon. The rate block further down
            // sets these four rate views again in both of its branches, so its choice is what
            // finally shows.
            if (!client.isOnlyInFamily() && !client.isOffline() && !"0".equals(client.getONLINE())) {
                holder.familyIcon.setImageResource(R.mipmap.icon_family_devices);
                holder.downIcon.setVisibility(View.VISIBLE);
                holder.downRateText.setVisibility(View.VISIBLE);
                holder.upIcon.setVisibility(View.VISIBLE);
                holder.upRateText.setVisibility(View.VISIBLE);
            } else {
                holder.familyIcon.setImageResource(R.mipmap.icon_family_devices_gray);
                holder.downIcon.setVisibility(View.INVISIBLE);
                holder.downRateText.setVisibility(View.INVISIBLE);
                holder.upIcon.setVisibility(View.INVISIBLE);
                holder.upRateText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.familyIcon.setVisibility(View.GONE);
        }
        // name
        if (client.isFamily() && !TextUtils.isEmpty(client.getFamilyName())) {
            holder.nameText.setText(client.getFamilyName());
        } else {
            holder.nameText.setText(deviceName);
        }

        // limit
        if ((!"0".equals(client.getDownMax()) && !TextUtils.isEmpty(client.getDownMax())) || (
                !"0".equals(client.getUpMax()) && !TextUtils.isEmpty(client.getUpMax()))) {
            // The limit label appears when either the down cap or the up cap is non-empty and not
            // "0". For example, DownMax "" with UpMax "512" still shows it. The width calculation
            // further down repeats this test and must stay in step with it.
            holder.limitText.setVisibility(View.VISIBLE);
            holder.limitText.setText("(已限速)");
        } else {
            holder.limitText.setVisibility(View.GONE);
        }

        //  state
        String state = String.format("MAC：%s", client.getMAC().toUpperCase());
        // A client counts as connected when ONLINE is non-empty, not "0", and
        // StringUtils2.parseIntSafe returns 0 or more for it. The MAC text set just above is
        // replaced in both branches.
        if (!TextUtils.isEmpty(client.getONLINE()) && !"0".equals(client.getONLINE())
                && StringUtils2.parseIntSafe(client.getONLINE()) >= 0) {
            // With no interface type, the line is only the duration from formatDays followed by
            // the access suffix.
            if (client.getIfType() == null || TextUtils.isEmpty(client.getIfType())) {
                state = TimeFormatter.formatDays(client.getONLINE()) + "  接入";
            } else {
                String wifiType = "";
                // The shared-WiFi flag overrides IfType. Otherwise, codes "0" to "3" pick fixed
                // labels, and any other code leaves the type blank between the duration and the
                // suffix.
                if (client.getIsSharedWiFi() == 1) {
                    wifiType = "共享WiFi";
                } else {
                    switch (client.getIfType()) {
                        case "0":
                            wifiType = "有线";
                            break;
                        case "1":
                            wifiType = "2.4G";
                            break;
                        case "2":
                            wifiType = "5G";
                            break;
                        case "3":
                            wifiType = "访客网络";
                            break;
                        default:
                            break;
                    }
                }
                state = TimeFormatter.formatDays(client.getONLINE()) + "  " + wifiType + "接入";
            }
            // Connected rows use the normal text color and an orange limit label. Offline rows
            // gray out both, using colors from the communitynative resource package.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text));
            holder.limitText.setTextColor(context.getResources().getColor(R.color.theme_orange));
        } else {
            state = "离线";
            holder.nameText.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
            holder.limitText.setTextColor(context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
        }

        holder.connectText.setText(state);

        // brand
        holder.brand.setImageResource(BrandIconMapper.getBrandIcon(client.getBrand()));

        // rate
        if (!TextUtils.isEmpty(client.getUpRate()) && !TextUtils.isEmpty(client.getDownRate())
                && !"0".equals(client.getONLINE())) {
            // Rates are shown only when both rate strings are non-empty and ONLINE is not "0". A
            // null ONLINE also passes this test.
            holder.downIcon.setVisibility(View.VISIBLE);
            holder.downRateText.setVisibility(View.VISIBLE);
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.upRateText.setVisibility(View.VISIBLE);
            // Long.parseLong throws NumberFormatException for a non-numeric rate. Values below
            // 1024 print as whole bytes, with negatives clamped to 0. Values from 1024 up to but
            // not including 1048576 print in KB, and anything larger prints in MB, each with two
            // decimals. For example, 1536 gives "1.50KB/s" and 3145728 gives "3.00MB/s".
            // String.format uses the default locale, so the decimal separator can vary.
            long downrate = Long.parseLong(client.getDownRate());
            if (downrate < 1024) {
                if (downrate <= 0) {
                    downrate = 0;
                }
                holder.downRateText.setText(String.format("%sB/s", downrate));
            } else if (downrate >= 1024 * 1024) {
                holder.downRateText.setText(String.format("%.2fMB/s", downrate * 1.0 / (1024 * 1024)));
            } else {
                holder.downRateText.setText(String.format("%.2fKB/s", downrate * 1.0 / 1024));
            }
            long uprate = Long.parseLong(client.getUpRate());
            if (uprate < 1024) {
                if (uprate <= 0) {
                    uprate = 0;
                }
                holder.upRateText.setText(String.format("%sB/s", uprate));
            } else if (uprate >= 1024 * 1024) {
                holder.upRateText.setText(String.format("%.2fMB/s", uprate * 1.0 / (1024 * 1024)));
            } else {
                holder.upRateText.setText(String.format("%.2fKB/s", uprate * 1.0 / 1024));
            }
        } else {
            holder.downIcon.setVisibility(View.INVISIBLE);
            holder.downRateText.setVisibility(View.INVISIBLE);
            holder.upIcon.setVisibility(View.INVISIBLE);
            holder.upRateText.setVisibility(View.INVISIBLE);
        }

        // name width: screen width minus the icons and labels beside the name
        float right1Padding = 0;
        // Reserves 30dp for the marker shown next to the name for self or shared-WiFi clients.
        if (client.isSelf() || client.getIsSharedWiFi() == 1) {
            right1Padding = DeviceUtils.dpToPx(context, 30);
        }

        float right2Padding = 0;
        // Reserves another 30dp for the family icon, including clients that are only in the family
        // list.
        if (client.isFamily() || client.isOnlyInFamily()) {
            right2Padding = DeviceUtils.dpToPx(context, 30);
        }

        float right3Padding = 0;
        if ((!TextUtils.isEmpty(client.getDownMax()) && !"0".equals(client.getDownMax())) || (
                !TextUtils.isEmpty(client.getUpMax()) && !"0".equals(client.getUpMax()))) {
            // The limit label is measured at text size 12, plus a 5dp gap.
            float gxWidth = DeviceUtils.measureTextWidth(context, "(已限速)", 12);
            right3Padding = gxWidth + DeviceUtils.dpToPx(context, 5);
        }

        // The name's room is the screen width minus the reservations and a fixed 153dp. Suppose
        // dpToPx gives 90 for 30dp and 459 for 153dp, and the client is self and family with no
        // limit on a 1080px-wide screen. The name then gets 1080 - 90 - 90 - 459 = 441.
        float totalRight = DeviceUtils.getScreenWidth(context) - right1Padding - right2Padding - right3Padding
                - DeviceUtils.dpToPx(context, 153);
        int nameTextWidth = (int) totalRight;
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
        // This check runs after setText because it measures the current name at size 15. A name
        // wider than the room is clamped to it. A shorter name gets its own width plus 5dp, so the
        // following labels sit right after it.
        if (totalRight < DeviceUtils.measureTextWidth(context, holder.nameText.getText().toString(), 15)) {
            rightParams.width = nameTextWidth;
        } else {
            rightParams.width =
                    (int) DeviceUtils.measureTextWidth(context, holder.nameText.getText().toString(), 15) + DeviceUtils
                            .dpToPx(context, 5);
        }
        holder.nameText.setLayoutParams(rightParams);

        return convertView;
    }

    /**
     * Caches a row's child views, attached to the row through setTag.
     */
    static class ClientHolder {
        ImageView brand;
        ImageView selfIcon;
        ImageView familyIcon;
        TextView nameText;
        TextView limitText;
        TextView connectText;
        TextView residueText;
        TextView upRateText;
        TextView downRateText;
        ImageView upIcon;
        ImageView downIcon;

        View bottomBar;
    }
}
