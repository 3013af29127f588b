/*
 * Renders router clients as rows, each with an optional checkbox, a brand icon, a display name, a
 * speed-limit marker, an own-device icon and online/connection text. Check mode shows the checkbox
 * column. Depending on selfCheckHidden, the own device's box is either hidden and unchecked, or
 * shown as a fixed, disabled, checked gray box. A checkbox tap flips the checked flag on the
 * Client object in the adapter's list, redraws only that icon and reports the position to the
 * optional OnCheckChangedListener. The setters only change flags, which take effect the next time
 * rows are bound.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseListAdapter;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.BrandIconMapper;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表适配器
 */
public class ClientListAdapter extends BaseListAdapter {

    /**
     * Per-row view cache stored in the row's tag.
     */
    final class ClientViewHolder {

        FrameLayout checkboxLayout;
        ImageView checkboxIcon;
        ImageView brandIcon;
        TextView nameView;
        TextView limitView;
        ImageView selfIcon;
        TextView connectView;
        View dividerView;
    }

    private Context context;
    /**
     * The list handed to the constructor, also passed to the base class. getView reads rows from
     * it and writes checked flags into its Client objects.
     */
    private List<Client> clients = new ArrayList<Client>();
    /**
     * When true, the own device's checkbox is hidden and forced unchecked in check mode, instead
     * of being shown checked and disabled.
     */
    private boolean selfCheckHidden;
    private boolean checkMode;
    /**
     * When true, getView never changes the limit marker's visibility.
     */
    private boolean limitHidden;
    /**
     * When true, the last row draws no divider.
     */
    private boolean dividerHidden;

    private OnCheckChangedListener checkListener;

    public interface OnCheckChangedListener {
        void onCheckChanged(int position, boolean isChecked);
    }

    public ClientListAdapter(Context context, List<Client> clients) {
        super(context, clients);
        this.context = context;
        this.clients = clients;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /** Edit mode is the check mode, in which rows show their checkboxes. */
    public boolean isEditMode() {
        return isCheckMode();
    }

    public void setEditMode(boolean editMode) {
        setCheckMode(editMode);
    }

    /** In check mode the own device gets no checkbox, so it cannot be picked for removal. */
    public void setupCheckable() {
        hideSelfCheckbox();
    }

    /** The white list draws no divider under its last row. */
    public void setupWhiteListStyle() {
        hideLastDivider();
    }

    public void hideSelfCheckbox() {
        this.selfCheckHidden = true;
    }

    public void hideLastDivider() {
        this.dividerHidden = true;
    }

    public void hideLimit() {
        this.limitHidden = true;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClientViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_hideable_check_list, null);
            holder = new ClientViewHolder();
            holder.checkboxLayout = (FrameLayout) convertView.findViewById(R.id.rl_white_list_checkbox);
            holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.iv_white_list_checkbox);
            holder.brandIcon = (ImageView) convertView.findViewById(R.id.iv_white_list_brand);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_white_list_name);
            holder.limitView = (TextView) convertView.findViewById(R.id.tv_white_list_limit);
            holder.selfIcon = (ImageView) convertView.findViewById(R.id.iv_white_list_self);
            holder.connectView = (TextView) convertView.findViewById(R.id.tv_white_list_connect);
            holder.dividerView = convertView.findViewById(R.id.line_divider);
            convertView.setTag(holder);
        } else {
            holder = (ClientViewHolder) convertView.getTag();
        }

        final Client client = clients.get(position);
        final ClientViewHolder clickHolder = holder;

        // Visibility is reset on every bind because recycled rows may come from the other mode.
        if (checkMode) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkboxLayout.setVisibility(View.GONE);
        }
        if (client.isSelf()) {
            if (checkMode) {
                if (selfCheckHidden) {
                    // INVISIBLE keeps the checkbox's space in the layout, so the own device's row
                    // stays aligned with the others.
                    holder.checkboxLayout.setVisibility(View.INVISIBLE);
                    client.setChecked(false);
                } else {
                    holder.checkboxLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked_gray,
                            holder.checkboxIcon, -1);
                    holder.checkboxLayout.setEnabled(false);
                    client.setChecked(true);
                }
            }
        } else {
            // Re-enabled on every bind because a recycled view may have been the disabled
            // own-device row.
            holder.checkboxLayout.setEnabled(true);
            if (client.isChecked()) {
                ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked,
                        holder.checkboxIcon, -1);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked,
                        holder.checkboxIcon, -1);
            }
        }
        // Flips the flag, redraws just this row's icon through the captured holder and then
        // notifies the listener with the bind-time position.
        holder.checkboxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                client.setChecked(!client.isChecked());
                boolean checked = client.isChecked();
                if (checked) {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked,
                            clickHolder.checkboxIcon, -1);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked,
                            clickHolder.checkboxIcon, -1);
                }
                if (checkListener != null) {
                    checkListener.onCheckChanged(position, checked);
                }
            }
        });

        if (!limitHidden) {
            // The marker shows when either the upload or the download limit is non-empty and not
            // "0". For example, up "0" and down "512" shows it, while both "0" or empty hides it.
            if ((!TextUtils.isEmpty(client.getUpMax()) && !"0".equals(client.getUpMax()))
                    || (!TextUtils.isEmpty(client.getDownMax()) && !"0".equals(client.getDownMax()))) {
                holder.limitView.setVisibility(View.VISIBLE);
            } else {
                holder.limitView.setVisibility(View.GONE);
            }
        }
        holder.selfIcon.setVisibility(client.isSelf() ? View.VISIBLE : View.GONE);
        // The name falls back from the user's rename to the hostname and then to the MAC.
        if (!TextUtils.isEmpty(client.getDeviceRename())) {
            holder.nameView.setText(client.getDeviceRename());
        } else if (!TextUtils.isEmpty(client.getHOSTNAME())) {
            holder.nameView.setText(client.getHOSTNAME());
        } else {
            holder.nameView.setText(client.getMAC());
        }
        ImageLoader2.loadResourceWithPlaceholder(context, BrandIconMapper.getBrandIcon(client.getBrand()), holder.brandIcon,
                -1);
        String statusString = "";
        String connectType = "";
        // An empty ONLINE leaves the status blank and the text colours unchanged. A value of "0"
        // or one that parses below zero gives the offline label in gray. Any other value gives an
        // online line in normal colours.
        if (!TextUtils.isEmpty(client.getONLINE())) {
            if ("0".equals(client.getONLINE()) || StringUtils2.parseIntSafe(client.getONLINE()) < 0) {
                statusString = "离线";
                holder.nameView.setTextColor(
                        context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
                holder.limitView.setTextColor(
                        context.getResources().getColor(com.quarinor.communitynative.R.color.text2));
            } else {
                if (!TextUtils.isEmpty(client.getIfType())) {
                    // Maps the interface code to a connection label. Codes outside 0 to 4 give
                    // "Unknown", and an empty code leaves the label blank.
                    switch (client.getIfType()) {
                    case "0":
                        connectType = "有线";
                        break;
                    case "1":
                        connectType = "2.4G";
                        break;
                    case "2":
                        connectType = "5G";
                        break;
                    case "3":
                        connectType = "访客";
                        break;
                    case "4":
                        connectType = "共享WiFi";
                        break;
                    default:
                        connectType = "Unknown";
                        break;
                    }
                }
                // The status reads as the formatted duration, a space, then the connection label
                // and suffix. For example, ONLINE "3" with ifType "2" becomes formatDays("3") + "
                // 5G" + the suffix.
                statusString = String.format("%s %s%s", TimeFormatter.formatDays(client.getONLINE()),
                        connectType, "接入");
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text));
                holder.limitView.setTextColor(context.getResources().getColor(R.color.theme_orange));
            }
        }
        holder.connectView.setText(statusString);
        // Only the last row's divider can be hidden, and only when dividerHidden is set.
        if (position == clients.size() - 1 && dividerHidden) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
