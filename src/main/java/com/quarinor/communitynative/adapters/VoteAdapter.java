/*
 * Lists the vote options of a thread from a caller-owned list, drawing selected options with the
 * selected icon and an orange number and text. The adapter never changes an option's selection
 * itself: a tap hands the position to the listener and then redraws every row, so whatever the
 * listener changed in the options shows at once.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ThreadDetailModel;

import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Kept by reference, so changes the caller or listener makes to the options appear on the next
     * redraw.
     */
    private List<ThreadDetailModel.VoteOption> mOptions;

    public VoteAdapter(Context context, List<ThreadDetailModel.VoteOption> options) {
        mContext = context;
        mOptions = options;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vote, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ThreadDetailModel.VoteOption option = mOptions.get(position);
        viewHolder.mSelectImageView.setImageResource(option.isSelected() ? R.mipmap.icon_vote_selected
                : R.mipmap.icon_vote_unselect);
        // Shows the option's order followed by a period, so order 3 reads "3.".
        viewHolder.mNumberTextView.setText(String.format("%d.", option.getOrder()));
        viewHolder.mNumberTextView.setTextColor(option.isSelected() ? mContext.getResources().getColor(R.color.theme_orange)
                : mContext.getResources().getColor(R.color.black));
        viewHolder.mContentTextView.setText(option.getContent());
        viewHolder.mContentTextView.setTextColor(option.isSelected() ? mContext.getResources().getColor(R.color.theme_orange)
                : mContext.getResources().getColor(R.color.black));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap neither reports nor redraws; the position passed on is
                // the one captured at bind time.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                    // Every row is redrawn after the callback because the listener may have
                    // changed any option, not only the tapped one.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mSelectImageView;
        TextView mNumberTextView;
        TextView mContentTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mSelectImageView = (ImageView) itemView.findViewById(R.id.iv_select);
            mNumberTextView = (TextView) itemView.findViewById(R.id.tv_number);
            mContentTextView = (TextView) itemView.findViewById(R.id.tv_vote_option);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
