/*
 * Supplies thumbnails for one date group of a photo grid, taken either from phone files
 * (sourceType 1) or from router SMB files. Any other type uses the SMB list for counting and
 * getItem, but only type 2 gets images. getView loads nothing while the parent PhotoGridView is
 * measuring, and SMB loading can be switched off through smbLoadEnabled.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.SmbImageLoader;
import com.quarinor.zlapp.views.PhotoGridView;

import java.util.List;

public class SameDateImageAdapter extends BaseAdapter {
    private Context context;
    private int sourceType;
    private List<PhoneFile> phoneFiles;
    private List<RouterSmbFile> smbFiles;
    private SmbImageLoader imageLoader;
    /**
     * When false, SMB rows are bound without starting any remote image load.
     */
    public boolean smbLoadEnabled = true;

    public SameDateImageAdapter(Context context, int sourceType, List<PhoneFile> phoneFiles, List<RouterSmbFile> smbFiles) {
        this.context = context;
        this.sourceType = sourceType;
        this.phoneFiles = phoneFiles;
        this.smbFiles = smbFiles;
        imageLoader = SmbImageLoader.newInstance(context);
    }

    @Override
    public int getCount() {
        // The type decides which list backs the grid; the other list is not read for that type.
        return sourceType == 1 ? phoneFiles.size() : smbFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return sourceType == 1 ? phoneFiles.get(position) : smbFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_same_date, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_phone_or_smb_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The parent must be a PhotoGridView; while it measures, rows come back without images, so
        // measuring passes start no loads.
        if (!((PhotoGridView) parent).measuring) {
            if (sourceType == 1) {
                final PhoneFile phone = phoneFiles.get(position);
                ImageLoader2.loadImageWithPlaceholder(context, phone.getPath(), holder.thumbnail, -1);
            } else if (sourceType == 2) {
                if (smbLoadEnabled) {
                    RouterSmbFile routerSmbFile = smbFiles.get(position);
                    holder.thumbnail.setTag(routerSmbFile.getPath().replace("smb://", ""));
                    // SMB images are requested as squares a quarter of the screen width wide, e.g.
                    // 270 by 270 for a width of 1080.
                    imageLoader.displayImageSized(routerSmbFile.getPath().replace("smb://", ""), holder.thumbnail, DeviceUtils.getScreenWidth(context) / 4, DeviceUtils.getScreenWidth(context) / 4);
                }
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
    }
}
