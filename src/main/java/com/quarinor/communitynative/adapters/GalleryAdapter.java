/*
 * Shows MainPlateModel.Plate entries as a RecyclerView of plate icons and reports taps through an
 * optional OnItemClickListener. refreshAdpater replaces the adapter's own list and triggers a full
 * rebind. onBindViewHolder loads each icon through ImageUtil and stores the row position as the
 * layout's tag for the click handler. The listener must be set before rows are bound, because
 * binding attaches a click handler only when a listener is present.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Only rows bound after this call get a click handler; rows already on screen keep what they
     * had until they are rebound.
     */
    public void setOnItemClickLitener(
            OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public GalleryAdapter(Context context) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView plateImageView;
        LinearLayout mLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            plateImageView = (ImageView) itemView
                    .findViewById(R.id.plate);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.plate_layout);
        }
    }

    /**
     * The adapter owns this list. refreshAdpater copies the caller's items into it, so later
     * changes to the caller's list do not show until the next refresh.
     */
    private List<MainPlateModel.Plate> mDatas = new ArrayList();

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(
                R.layout.community_plate_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MainPlateModel.Plate plate = mDatas.get(position);
        // The click handler reads the position back from this tag, so a recycled row reports the
        // position it was last bound to.
        holder.mLinearLayout.setTag(position);
        ImageUtil.loadImage(mContext, plate.getIcon(), holder.plateImageView, -1);
        if (mOnItemClickListener != null) {
            holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third argument is always null here; only the view and the position are
                    // supplied.
                    mOnItemClickListener.onItemClick(
                            v, (int) v.getTag(), null);
                }
            });
        }
    }

    /**
     * notify the new datas
     *
     * @param datas
     */
    public void refreshAdpater(List<MainPlateModel.Plate> datas){
        // Clearing first makes this a full replacement, so an empty list empties the grid;
        // notifyDataSetChanged then rebinds every visible row.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        /**
         * CallBack when this View has been clicked.
         *
         * @param view     the View which has been clicked.
         * @param position position in the Adapter's List.
         */
        void onItemClick(View view, int position, String goodsId);
    }
}
