/*
 * Shows reward issues as a RecyclerView of titled cards whose background cycles through three
 * images. refreshAdpater replaces the whole list and redraws it, and onBindViewHolder sets the
 * title, background and click handling for each row. Each card's layout carries its row position
 * as a tag, and a click reports that position to a GalleryAdapter.OnItemClickListener.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬赏问题的adapter
 */
public class IssueRewardAdapter extends RecyclerView.Adapter<IssueRewardAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<IssueModel.Data> mDatas = new ArrayList<>();
    /**
     * Must be set before rows are bound; rows bound while it is null get no click handler.
     */
    private GalleryAdapter.OnItemClickListener mOnItemClickListener;

    public IssueRewardAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickLitener(GalleryAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public IssueRewardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater
                .inflate(R.layout.community_item_recycler_issue_reward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IssueRewardAdapter.ViewHolder holder,
            final int position) {
        IssueModel.Data data = mDatas.get(position);
        // The position is stored on the view so the click handler reads the position bound most
        // recently, not one captured in the closure.
        holder.mIssueItemLayout.setTag(Integer.valueOf(position));
        holder.mIssueTextView.setText(data.getTitle());
        int[] mBgResIds = new int[3];
        mBgResIds[0] = R.mipmap.reward_bg_1;
        mBgResIds[1] = R.mipmap.reward_bg_2;
        mBgResIds[2] = R.mipmap.reward_bg_3;
        // Backgrounds repeat every three rows: position 4 gives index 1, so reward_bg_2.
        int index = position % 3;
        ImageUtil.loadImage(mContext, mBgResIds[index], holder.mIssueImageView, -1);

        if (mOnItemClickListener != null) {
            holder.mIssueItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the view and the stored position are reported; the description argument
                    // is always null here.
                    mOnItemClickListener
                            .onItemClick(v, (Integer) v.getTag(), null);
                }
            });
        }
    }

    /**
     * 刷新适配器
     */
    public void refreshAdpater(List<IssueModel.Data> datas) {
        // The list is copied, so later changes to the caller's list are not reflected. A null
        // argument throws from addAll after the old rows were already cleared.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIssueImageView;
        TextView mIssueTextView;
        RelativeLayout mIssueItemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mIssueImageView = (ImageView) itemView.findViewById(R.id.issue_bg);
            mIssueTextView = (TextView) itemView.findViewById(R.id.description);
            mIssueItemLayout = (RelativeLayout) itemView.findViewById(R.id.issue_item_layout);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position, String desc);
    }
}
