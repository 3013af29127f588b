/*
 * Shows poll results in a RecyclerView, one row per vote option, with its order number, text, vote
 * count, percentage share, a marker when the option is voted, and a progress bar. The constructor
 * sums every option's count once. Each bind then uses that total both as the percentage
 * denominator and as the bar maximum. The total is not recomputed if the list held by reference
 * changes later.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.ThreadDetailModel;

import java.text.DecimalFormat;
import java.util.List;

public class VoteResultAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ThreadDetailModel.VoteOption> mOptions;
    /**
     * Sum of all option counts, fixed at construction; it is the shared denominator for every
     * row's percentage and its progress bar maximum.
     */
    private int mTotalVoteCount = 0;

    public VoteResultAdapter(Context context, List<ThreadDetailModel.VoteOption> options) {
        mContext = context;
        mOptions = options;
        // The options list must be non-null, since the enhanced for loop throws
        // NullPointerException on null.
        for (ThreadDetailModel.VoteOption model : options) {
            mTotalVoteCount += model.getVoteCount();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.item_vote_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        ThreadDetailModel.VoteOption option = mOptions.get(position);
        viewHolder.mNumberTextView.setText(String.format("%d.", option.getOrder()));
        viewHolder.mContentTextView.setText(option.getContent());
        viewHolder.mVoteCountTextView.setText(String.format("%d票", option.getVoteCount()));
        // Example: 3 votes out of 8 gives 3 * 100.0 / 8 = 37.5, formatted as "37.50", and the row
        // shows "37.50%". The 100.0 forces floating-point division, where integer division would
        // give 0 here.
        DecimalFormat df = new DecimalFormat("0.00");
        // Guards against dividing by zero when no option has votes; every row then shows "0.00%".
        if (mTotalVoteCount > 0) {
            String precent = df.format(option.getVoteCount() * 100.0 / mTotalVoteCount);
            viewHolder.mVotePrecentTextView.setText(precent + "%");
        } else {
            viewHolder.mVotePrecentTextView.setText(df.format(0L) + "%");
        }
        // Both branches set visibility, so a recycled row never keeps the marker from a previously
        // bound option.
        viewHolder.mVoteStateTextView.setVisibility(option.isVoted() ? View.VISIBLE : View.GONE);
        // With a zero total the max is 0, so the bar shows empty.
        viewHolder.mVoteProgressBar.setMax(mTotalVoteCount);
        viewHolder.mVoteProgressBar.setProgress(option.getVoteCount());
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNumberTextView;
        TextView mContentTextView;
        TextView mVoteCountTextView;
        TextView mVotePrecentTextView;
        TextView mVoteStateTextView;
        ProgressBar mVoteProgressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mNumberTextView = (TextView) itemView.findViewById(R.id.tv_number);
            mContentTextView = (TextView) itemView.findViewById(R.id.tv_vote_option);
            mVoteCountTextView = (TextView) itemView.findViewById(R.id.tv_vote_count);
            mVotePrecentTextView = (TextView) itemView.findViewById(R.id.tv_precent);
            mVoteStateTextView = (TextView) itemView.findViewById(R.id.tv_vote_state);
            mVoteProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_vote);
        }
    }
}
