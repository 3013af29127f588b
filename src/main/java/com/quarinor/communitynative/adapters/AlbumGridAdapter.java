/*
 * Fills a grid with one image cell per AlbumItem, loading each item's mSourcePath into the cell's
 * ImageView through ImageUtil. Cells are inflated from item_album_grid once and then reused, with
 * the ImageView kept in a Holder stored as the view tag.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.AlbumItem;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器适配器
 */
public class AlbumGridAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so the caller's
     * later changes to that list appear in the grid after notifyDataSetChanged.
     */
    private List<AlbumItem> mAlbumItemList = new ArrayList<>();
    private Context mContext;
    private boolean isShowSelect;

    public AlbumGridAdapter(Context context, List<AlbumItem> albumItemList) {
        super();
        mContext = context;
        // A null list here makes getCount throw when the grid first asks for its size.
        mAlbumItemList = albumItemList;
    }

    public void setSelectVisibility(int visibility) {
        isShowSelect = visibility == View.VISIBLE;
    }

    public interface OnAlbumClickListener {
        void onListener(int position);
    }

    @Override
    public int getCount() {
        return mAlbumItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means a new cell; a recycled one already carries its Holder in the
        // tag, so findViewById runs once per cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid,
                    parent, false);
            holder = new Holder();
            holder.mIvMain = (ImageView) convertView.findViewById(R.id.iv_album_grid_main);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The image is loaded again every time a cell is bound, because a recycled cell still
        // shows the previous item's image.
        ImageUtil.loadImage(mContext, mAlbumItemList.get(position).mSourcePath, holder
                .mIvMain, -1);

        return convertView;
    }

    class Holder {
        ImageView mIvMain;
    }
}
