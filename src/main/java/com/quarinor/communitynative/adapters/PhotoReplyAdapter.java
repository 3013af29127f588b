/*
 * Backs an adapter view of reply photos from a list of path strings, drawing each as a square
 * static image one sixth of the screen width wide. Views are reused through the convertView
 * pattern, with a Holder stored in each view's tag.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.List;

public class PhotoReplyAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPahts;
    /**
     * Side length for each image. For example, a screen width of 1080 gives 180.
     */
    private int mSize;

    public PhotoReplyAdapter(Context context, List<String> list) {
        mContext = context;
        // The caller's list reference is kept, not copied.
        mPahts = list;
        mSize = CommonUtils.getScreenWidth(context) / 6;
    }

    @Override
    public int getCount() {
        return mPahts.size();
    }

    @Override
    public Object getItem(int i) {
        return mPahts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A new view is inflated only when none is offered for reuse; otherwise its Holder comes
        // back from the tag.
        if (view == null) {
            holder = new Holder();
            view = View.inflate(mContext, R.layout.item_photo_reply, null);
            holder.mImage = (ImageView) view.findViewById(R.id.iv_photo);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Loaded on every call because a reused view still shows the previous position's image.
        // The unknown-photo image serves as the placeholder.
        ImageUtil.loadStaticImageWithResize(mContext,mPahts.get(i),holder.mImage,R.mipmap.icon_unknow_photo,mSize,mSize);
        return view;
    }

    class Holder {
        ImageView mImage;
    }
}
