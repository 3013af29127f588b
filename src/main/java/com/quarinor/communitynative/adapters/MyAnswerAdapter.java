/*
 * Binds a list of the user's answers into RecyclerView rows. Each row shows the answer excerpt
 * with HTML tags stripped, its creation time, the parent question's title and an optional
 * thumbnail. Callers fill the list through addItems to append a page or resetItems to reload it,
 * and each bind reads one entry by position. Status -3 on the answer or on its question greys the
 * matching text and shows a deleted badge. Taps go to OnRecyclerItemClickListener with a type
 * code: 1 for the row and 0 for the question area.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.AnswerForQuestionModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.DateUtil;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAnswerAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Never null. Only addItems and resetItems change it, and both strip null entries, so
     * onBindViewHolder can read entries without a null check.
     */
    private List<AnswerForQuestionModel.Data> mIssueList;
    private LayoutInflater mLayoutInflater;
    /**
     * Optional and null until setOnItemClickListener is called. It is read when the tap happens,
     * so a listener set after binding still receives taps.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public MyAnswerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mIssueList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater
                .inflate(R.layout.community_item_recycler_center_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AnswerForQuestionModel.Data item = mIssueList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The excerpt goes through HtmlUtils.removeTag first, then Html.fromHtml renders what
        // remains as styled text.
        viewHolder.mContentTextView.setText(Html.fromHtml(HtmlUtils.removeTag(item.getExcerpt(), null)));
        viewHolder.mTimeTextView.setText(DateUtil.formatTime(item.getCreatedAt()));
        // A missing question gives an empty title instead of a null dereference; the
        // deleted-question check below guards the same way.
        String title = item.getQuestion() != null ? item.getQuestion().getTitle() : "";
        viewHolder.mTitleTextView.setText(title);

        //判断是否显示最后一条的线
        if (position == mIssueList.size() - 1) {
            // Only the final row gets the long divider. For example, with 5 items position 4 shows
            // the long line and positions 0 to 3 show the short one. Both branches set both views
            // because a recycled holder would otherwise keep the previous row's lines.
            viewHolder.mShortLineView.setVisibility(View.GONE);
            viewHolder.mLongLineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mShortLineView.setVisibility(View.VISIBLE);
            viewHolder.mLongLineView.setVisibility(View.GONE);
        }

        //判断缩略图是否加载
        if (TextUtils.isEmpty(item.getThumbnails())) {
            // Each branch here and below sets visibility or color explicitly, so a recycled holder
            // never keeps the thumbnail, badge or color of the row it showed before.
            viewHolder.mThumbnailLayout.setVisibility(View.GONE);
        } else {
            // A deleted answer (status -3) dims its thumbnail to half opacity.
            viewHolder.mThumbnailImageView.setAlpha(item.getStatus() == -3 ? 0.5f : 1.0f);
            viewHolder.mThumbnailLayout.setVisibility(View.VISIBLE);
            ImageUtil.loadImageExcludeGif(mContext, item.getThumbnails(), viewHolder.mThumbnailImageView, R.mipmap.community_default_bg);
        }

        //判断回复是否被删除
        if (item.getStatus() == -3) {
            viewHolder.mDeleteReplyImageView.setVisibility(View.VISIBLE);
            viewHolder.mContentTextView.setTextColor(CommonUtils.getColor(R.color.text5));
        } else {
            viewHolder.mContentTextView.setTextColor(CommonUtils.getColor(R.color.normal_button_text));
            viewHolder.mDeleteReplyImageView.setVisibility(View.GONE);
        }

        //判断原帖是否被删除
        if (item.getQuestion() != null&&item.getQuestion().getStatus() == -3) {
            viewHolder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.text5));
            viewHolder.mDeleteQuestionImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTitleTextView.setTextColor(CommonUtils.getColor(R.color.normal_button_text));
            viewHolder.mDeleteQuestionImageView.setVisibility(View.GONE);
        }


        // Listeners are attached again on every bind so they capture the item now at this
        // position, not the one the recycled holder showed before.
        initAction(viewHolder, item);
    }

    private void initAction(ViewHolder holder, final AnswerForQuestionModel.Data item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    // Type 1 marks a tap on the row outside the question area.
                    onRecyclerItemClickListener.onItemClick(item, 1);
                }
            }
        });
        // The question area has its own listener, so it consumes taps there and reports type 0
        // instead of the row's type 1.
        holder.mQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(item, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIssueList.size();
    }

    public void addItems(List<AnswerForQuestionModel.Data> list) {
        // Captured before appending so the insert notification starts at the first new position.
        int oldSize = mIssueList.size();
        if (list != null) {
            // Nulls are removed from the caller's own list, so the size notified below counts only
            // entries actually added. For example, 3 entries with one null add 2 rows starting at
            // oldSize.
            list.removeAll(Collections.singleton(null));
            mIssueList.addAll(list);
            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    public void resetItems(List<AnswerForQuestionModel.Data> list) {
        // The list is cleared even when null is passed, so resetItems(null) empties the view.
        mIssueList.clear();
        if (list != null) {
            list.removeAll(Collections.singleton(null));
            mIssueList.addAll(list);
        }
        // A full refresh is used because the new contents may share no positions with the old
        // ones.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        onRecyclerItemClickListener = listener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(AnswerForQuestionModel.Data data, int type);
    }

    /**
     * Caches the row's child views once per inflated layout so each bind avoids repeated lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView, mContentTextView, mTimeTextView;
        View mShortLineView, mLongLineView;
        RelativeLayout mQuestionLayout;
        RelativeLayout mThumbnailLayout;
        ImageView mThumbnailImageView;
        ImageView mDeleteQuestionImageView, mDeleteReplyImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mContentTextView = (TextView) itemView.findViewById(R.id.content);
            mTimeTextView = (TextView) itemView.findViewById(R.id.time);
            mTitleTextView = (TextView) itemView.findViewById(R.id.title);
            mDeleteQuestionImageView = (ImageView) itemView.findViewById(R.id.question_deleted);
            mDeleteReplyImageView = (ImageView) itemView.findViewById(R.id.deleted);
            mShortLineView = itemView.findViewById(R.id.short_line);
            mLongLineView = itemView.findViewById(R.id.long_line);
            mQuestionLayout = (RelativeLayout) itemView.findViewById(R.id.question);
            mThumbnailLayout = (RelativeLayout) itemView.findViewById(R.id.thumbnail_layout);
            mThumbnailImageView = (ImageView) itemView.findViewById(R.id.first_img);
        }
    }
}
