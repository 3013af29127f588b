/*
 * Shows privilege entries, each row an image loaded through GlideUtils from the entry's picture
 * plus its title text. A row is inflated only when no recycled view is given, and its two views
 * are cached in a PrivilegeViewHolder stored as the view's tag, so recycled rows only rebind data.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.PrivilegeBean;
import com.quarinor.phicloud.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特权列表适配器
 */
public class PrivilegeAdapter2 extends BaseAdapter {

    /**
     * The constructor replaces this with its argument, so it can end up null. getCount treats null
     * as an empty list, but getItem and getView call the list directly.
     */
    private List<PrivilegeBean> privileges = new ArrayList<>();
    private Context             context;

    public PrivilegeAdapter2(Context context, List<PrivilegeBean> privileges) {
        this.context = context;
        this.privileges = privileges;
    }


    @Override
    public int getCount() {
        return privileges == null ? 0 : privileges.size();
    }

    @Override
    public Object getItem(int i) {
        return privileges.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PrivilegeViewHolder holder;
        // A null view means there is no recycled row to reuse. Inflating with a null parent
        // ignores the layout root's own layout params.
        if (view == null) {
            holder = new PrivilegeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_gv_vip, null);
            holder.imageView = (ImageView) view.findViewById(R.id.img_vip_privilege);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            holder = (PrivilegeViewHolder) view.getTag();
        }
        GlideUtils.loadImage(context,privileges.get(i).getPicture(),holder.imageView);
        holder.titleView.setText(privileges.get(i).getTitle());
        return view;
    }

    private class PrivilegeViewHolder {
        ImageView imageView;
        TextView  titleView;
    }

}
