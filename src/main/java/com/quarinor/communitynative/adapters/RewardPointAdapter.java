/*
 * Shows reward point grades as a list of text tags, one per RewardGradsModel, with selected grades
 * drawn in theme orange on the chosen-tag background and the others in black on the default
 * background.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.RewardGradsModel;

import java.util.List;

/**
 * 描述： 悬赏积分选择adapter
 */

public class RewardPointAdapter extends BaseAdapter {

    private Context mContext;
    private List<RewardGradsModel> mRewardGrads;

    /**
     * The list is kept as passed, so changes made to it by the caller appear after the adapter is
     * notified.
     */
    public RewardPointAdapter(Context context, List<RewardGradsModel> rewardGrads) {
        mContext = context;
        mRewardGrads = rewardGrads;
    }

    @Override
    public int getCount() {
        return mRewardGrads.size();
    }

    @Override
    public Object getItem(int position) {
        return mRewardGrads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        RewardGradsModel rewardGrads = mRewardGrads.get(position);
        // New rows inflate item_reward_grads and cache the tag TextView in a Holder stored on the
        // view; recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reward_grads, parent, false);
            holder = new Holder();
            holder.mPointTextView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mPointTextView.setText(rewardGrads.getPoint());
        // Text color and background are both set on every bind, because a recycled row may have
        // shown a grade with the other selection state.
        holder.mPointTextView.setTextColor(mContext.getResources().getColor(rewardGrads.isSelected() ? R.color
                .theme_orange : R.color.black));
        holder.mPointTextView.setBackgroundResource(rewardGrads.isSelected() ? R.drawable.bg_chosen_tag :
                R.drawable.bg_reward_grads);
        return convertView;

    }

    class Holder {
        TextView mPointTextView;
    }
}
