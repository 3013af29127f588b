/*
 * Shows each FileClassifyBean as an icon, a name and an item count, reusing row views through a
 * holder stored in the view tag.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.FileClassifyBean;
import com.quarinor.zlapp.utils.ImageLoader2;

import java.util.List;

public class FileClassifyAdapter extends BaseAdapter {
    private Context context;
    private List<FileClassifyBean> classifies;

    public FileClassifyAdapter(Context c, List<FileClassifyBean> classifies) {
        this.context = c;
        this.classifies = classifies;
    }

    @Override
    public int getCount() {
        return classifies.size();
    }

    @Override
    public Object getItem(int i) {
        return classifies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so they do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FileClassifyBean bean = classifies.get(i);
        FileClassifyHolder holder;
        if(view == null){
            holder = new FileClassifyHolder();
            view = View.inflate(context, R.layout.item_file_classify,null);

            holder.icon = (ImageView)view.findViewById(R.id.iv_icon);
            holder.nameText = (TextView)view.findViewById(R.id.tv_name);
            holder.countText = (TextView)view.findViewById(R.id.tv_count);

            // Caching the holder in the tag lets a recycled view skip the three lookups.
            view.setTag(holder);
        }else {
            holder = (FileClassifyHolder)view.getTag();
        }
        // Every bind reloads the icon, so a recycled view never keeps another category's image.
        ImageLoader2.loadResourceWithPlaceholder(context,bean.getImageRes(),holder.icon,-1);
        holder.nameText.setText(bean.getNameRes());
        // The count is followed by a fixed unit suffix, so a count of 3 shows as "3项".
        holder.countText.setText(bean.getCount()+"项");
        return view;
    }

    class FileClassifyHolder {
        ImageView icon;
        TextView nameText;
        TextView countText;
    }
}
