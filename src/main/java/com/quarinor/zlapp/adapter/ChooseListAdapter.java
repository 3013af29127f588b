/*
 * Renders a list of Client rows for choosing devices from an online or blocked list; each row has
 * a checkbox, a brand icon, a name and an optional block time. The checked state lives on each
 * Client. Tapping the checkbox flips that flag, redraws the icon and reports the row position to
 * an optional CheckedListener, and recycled rows repaint from the model.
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

/**
 * 在线/黑名单的列表框Adapter
 *
 */
public class ChooseListAdapter extends BaseListAdapter{

    private Context context;
    private String blockSuffix;
    /**
     * Holds the list reference given to the constructor; rows are read from it by position.
     */
    private List<Client> clients = new ArrayList<>();
    private CheckedListener checkedListener;

    public ChooseListAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        this.clients = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row once and caches its views in a ViewHolder tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_list, null);
            holder = new ViewHolder();
            holder.checkboxLayout = (FrameLayout) convertView.findViewById(R.id.fl_choose_list_checkbox);
            holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.iv_choose_list_checkbox);
            holder.brandIcon = (ImageView) convertView.findViewById(R.id.iv_choose_list_brand);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_choose_list_name);
            holder.blockText = (TextView) convertView.findViewById(R.id.tv_choose_list_block);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The checkbox icon is drawn from the model on every bind, since a recycled row may have
        // shown another client.
        final Client client = clients.get(position);
        if (client.isChecked()) {
            ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked, holder.checkboxIcon, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked, holder.checkboxIcon, -1);
        }

        // The click listener is replaced on each bind, so a tap toggles the client most recently
        // bound to this row.
        final ViewHolder captured = holder;
        holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                client.setChecked(!client.isChecked());
                if (client.isChecked()) {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_checked, captured.checkboxIcon, -1);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(context, R.mipmap.icon_checkbox_list_unchecked, captured.checkboxIcon, -1);
                }
                if (checkedListener != null) {
                    checkedListener.onItemChecked(position);
                }
            }
        });

        // An empty or null host name falls back to the MAC address.
        if (!TextUtils.isEmpty(client.getHOSTNAME())) {
            holder.nameText.setText(client.getHOSTNAME());
        } else {
            holder.nameText.setText(client.getMAC());
        }
        //根据品牌加载图标
        ImageLoader2.loadResourceWithPlaceholder(context, BrandIconMapper.getBrandIcon(client.getBrand()), holder.brandIcon, -1);

        // The block line reads "<block time> <suffix>", e.g. block time "12:00" with suffix "min"
        // gives "12:00 min"; a suffix that was never set is formatted as the text null. Rows
        // without a block time hide the line.
        if (!TextUtils.isEmpty(client.getBlockTime())) {
            String format = "%s %s";
            String block = String.format(format, client.getBlockTime(), blockSuffix);
            holder.blockText.setText(block);
            holder.blockText.setVisibility(View.VISIBLE);
        } else {
            holder.blockText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Text appended after the block time in each row; it is read when rows are bound, not when it
     * is set.
     */
    public void setBlockSuffix(String blockSuffix) {
        this.blockSuffix = blockSuffix;
    }

    /**
     * Called after a checkbox tap with the row position, once the client's flag has already been
     * flipped.
     */
    public interface CheckedListener {
        void onItemChecked(int position);
    }

    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    static class ViewHolder{
        FrameLayout checkboxLayout;
        ImageView checkboxIcon;
        ImageView brandIcon;
        TextView nameText;
        TextView blockText;
    }
}
