/*
 * Shows face images in a RecyclerView, one item per int in the array given to the constructor;
 * binding passes mFaces[position] to ImageUtil.loadImage for the holder's iv_face view.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.ImageUtil;

public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.FaceHolder> {
    private Context mContext;
    private int[] mFaces;
    @Override
    public FaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_face, parent, false);
        return new FaceHolder(view);
    }

    public FaceAdapter(Context context, int[] faces) {
        this.mContext = context;
        this.mFaces = faces;
    }

    @Override
    public void onBindViewHolder(FaceHolder holder, int position) {
        // The array is held rather than copied, so its length fixes the item count and its entries
        // are read at bind time.
        ImageUtil.loadImage(mContext, mFaces[position], holder.mImageView, -1);
    }

    @Override
    public int getItemCount() {
        return mFaces.length;
    }

    public class FaceHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        public FaceHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_face);
        }
    }
}
