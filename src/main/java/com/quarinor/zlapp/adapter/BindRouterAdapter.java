/*
 * Lists the routers bound to the account, one row per Router, with an edit mode that shows a
 * checkbox on each row. A row's name is the rename stored locally under the router's MAC address,
 * else its alias, else its device type. Edit mode and each router's checked flag work together:
 * leaving edit mode clears every flag before the list redraws, so the next edit session starts
 * with nothing selected.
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
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel.Router;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BindRouterAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Router> routers = new ArrayList<>();

    /**
     * True while rows show their checkboxes. It is read through isEditMode and changed only
     * through setEditMode.
     */
    private boolean selectable = false;

    public BindRouterAdapter(Context context, List<Router> routers) {
        inflater = LayoutInflater.from(context);
        this.routers = routers;
    }

    public boolean isEditMode() {
        return selectable;
    }

    public void setEditMode(boolean selectable) {
        this.selectable = selectable;
        // Only leaving edit mode clears the checks; entering it keeps whatever flags the routers
        // already carry.
        if (!selectable) {
            for (Router router : routers) {
                router.setChecked(false);
            }
        }
        // Redraws so every visible row picks up the new checkbox visibility and the cleared flags.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return routers.size();
    }

    @Override
    public Object getItem(int position) {
        return routers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BindRouterHolder holder;
        // A recycled row takes its cached view references from the tag instead of looking them up
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bind_router_list, null);
            holder = new BindRouterHolder();
            holder.checkBox = (ImageView) convertView.findViewById(com.quarinor.communitynative.R.id.iv_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.line = convertView.findViewById(R.id.line);
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (BindRouterHolder) convertView.getTag();
        }
        Router router = routers.get(position);
        /** 第一级别显示重命名，其次显示别名，最后显示设备型号 */
        String renameName = AppPreferences.getInstance().getLocalRouterRename(router.getMacAdd());
        if (TextUtils.isEmpty(renameName)) {
            if (TextUtils.isEmpty(router.getOtherNm())) {
                holder.name.setText(router.getDevcTyp());
            } else {
                holder.name.setText(router.getOtherNm());
            }
        } else {
            holder.name.setText(renameName);
        }
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The selected state is set even while the checkbox is hidden, so the box is already
        // correct when edit mode turns on.
        holder.checkBox.setSelected(router.isChecked());

        // The inner line is hidden under the last row, the top line shows only on the first row,
        // and the bottom line only on the last. A single router therefore shows both the top and
        // bottom lines and no inner line.
        holder.line.setVisibility(position == routers.size() - 1 ? View.GONE : View.VISIBLE);
        holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomLine.setVisibility(position == routers.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class BindRouterHolder {
        ImageView checkBox;

        TextView name;

        View line;

        View topLine;

        View bottomLine;
    }

}
