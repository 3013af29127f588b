/*
 * Binds a list of DiskInformation records to rows that show a name, total and used size, an
 * optional checkbox and a divider. Check state lives on each DiskInformation. A checkbox tap flips
 * the model flag, redraws only that row's icon, then reports the position and new state to the
 * registered OnCheckChangedListener. setCheckMode and hideLastDivider only change flags that
 * getView reads, so they take effect on the next bind.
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
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class DiskCheckAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list reference, so changes the caller makes to that list show
     * after the list rebinds.
     */
    private List<DiskInformation> disks = new ArrayList<>();
    private boolean checkMode;
    private boolean hideLastDivider;
    private OnCheckChangedListener listener;

    /**
     * The list goes to both the base class and the local field; getView indexes the local field.
     */
    public DiskCheckAdapter(Context context, List<DiskInformation> disks) {
        super(context, disks);
        this.context = context;
        this.disks = disks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DiskItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_disk_list_check, null);
            holder = new DiskItemHolder();
            holder.checkboxLayout = (FrameLayout) convertView.findViewById(R.id.rl_disk_list_checkbox);
            holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.iv_disk_list_checkbox);
            holder.brandIcon = (ImageView) convertView.findViewById(R.id.iv_disk_list_brand);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_disk_list_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_disk_list_size);
            holder.divider = convertView.findViewById(R.id.line_divider);

            // Storing the holder as the view tag lets a recycled row skip the findViewById lookups
            // in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (DiskItemHolder) convertView.getTag();
        }

        final DiskInformation disk = disks.get(position);
        // The checkbox area shows only in check mode, but the icon is still set from the model
        // flag so it is correct when the mode turns on.
        holder.checkboxLayout.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        if (disk.isChecked()) {
            ImageLoader2.loadResourceWithPlaceholder(context,
                    com.quarinor.cloud.soho.router.R.mipmap.icon_checkbox_list_checked, holder.checkboxIcon, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(context,
                    com.quarinor.cloud.soho.router.R.mipmap.icon_checkbox_list_unchecked, holder.checkboxIcon, -1);
        }

        // Final copy so the anonymous listener can reach this row's icon; the listener is replaced
        // on every bind, so disk and position match the row's current data.
        final DiskItemHolder clickHolder = holder;
        holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is toggled first and then read back, so the icon and the listener see
                // the same new state; only this row's icon changes, so no notifyDataSetChanged is
                // called.
                disk.setChecked(!disk.isChecked());
                boolean checked = disk.isChecked();
                if (checked) {
                    ImageLoader2.loadResourceWithPlaceholder(context,
                            com.quarinor.cloud.soho.router.R.mipmap.icon_checkbox_list_checked, clickHolder.checkboxIcon,
                            -1);
                } else {
                    ImageLoader2.loadResourceWithPlaceholder(context,
                            com.quarinor.cloud.soho.router.R.mipmap.icon_checkbox_list_unchecked, clickHolder.checkboxIcon,
                            -1);
                }
                if (listener != null) {
                    listener.onCheckChanged(position, checked);
                }
            }
        });

        // Rows with a null or empty name fall back to a fixed label.
        if (!TextUtils.isEmpty(disk.getDiskName()) ) {
            holder.nameText.setText(disk.getDiskName());
        } else {
            holder.nameText.setText("磁盘");
        }
        // Used space is total minus available, both parsed from strings, and both figures are
        // divided by 1024 for the GB text; for example a size of 2048 with 512 available gives
        // used 1536, shown as 2.00GB total and 1.50GB used.
        int usedSize = StringUtils2.parseIntSafe(disk.getDiskSize()) - StringUtils2.parseIntSafe(disk.getDiskAvailable());
        holder.sizeText.setText(String.format("共%.2fGB／已用%.2fGB", StringUtils2.parseIntSafe(disk.getDiskSize()) / 1024.0f,
                usedSize / 1024.0f));

        // Only the final row hides its divider, and only after hideLastDivider was called; every
        // other row sets it visible again so a recycled view does not keep a hidden divider.
        if (position == disks.size() - 1 && hideLastDivider) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /**
     * One-way switch: no method clears it.
     */
    public void hideLastDivider() {
        hideLastDivider = true;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    final class DiskItemHolder {
        FrameLayout checkboxLayout;
        ImageView checkboxIcon;
        ImageView brandIcon;
        TextView nameText;
        TextView sizeText;
        View divider;
    }

    /**
     * Called from the checkbox tap after the model flag has already changed.
     */
    public interface OnCheckChangedListener {
        /* 选中状态改变时触发该事件 */
        void onCheckChanged(int position, boolean checked);
    }
}
