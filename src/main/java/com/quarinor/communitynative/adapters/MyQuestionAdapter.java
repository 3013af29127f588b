/*
 * Binds the user's own questions into RecyclerView rows. Each row shows the title, view and answer
 * counts, creation time, up to four tag labels and status badges. When the score is above -1, a
 * reward icon and the score are appended to the title through custom spans. Status -3 greys the
 * title and shows the deleted badge, while -2 and -1 each pick an image for stateImageView. Row
 * taps go to OnRecyclerItemClickListener and tag taps to OnItemLabelClickListener. Both listeners
 * are optional and are read when the tap happens, and addItems and resetItems drop null entries
 * before storing.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.DateUtil;
import com.quarinor.communitynative.views.editor.CustomTextColorAndVerticalCenterSpan;
import com.quarinor.communitynative.views.editor.VerticalImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyQuestionAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Never null. Every add filters out nulls, so binding can dereference entries directly.
     */
    private List<IssueModel.Data> mIssueList;
    private LayoutInflater mLayoutInflater;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnItemLabelClickListener onItemLabelClickListener;

    public MyQuestionAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mIssueList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater
                .inflate(R.layout.community_item_recycler_center_question, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IssueModel.Data item = mIssueList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Tags are bound first. initLabel resets all four labels, so a recycled row shows only
        // this item's tags.
        initLabel(viewHolder, item);
        // Counts are converted with String.valueOf because an int passed to setText is taken as a
        // string resource id.
        viewHolder.readTextView.setText(String.valueOf(item.getViewCount()));
        viewHolder.replyTextView.setText(String.valueOf(item.getAnswerCount()));
        //删除的状态是-3
        viewHolder.deletePostImageView.setVisibility(item.getStatus() == -3 ? View.VISIBLE : View.GONE);
        String title = item.getTitle();
        //分数>-1时在标题后显示悬赏
        if(item.getScore()>-1 ){
            // A score of 0 still qualifies, since the check is strictly above -1. For title T and
            // score 5 the result is T, a space, the reward icon, a space, then 5 in the reward
            // color.
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);

            //图片span从下标1开始，保留前面的空格
            SpannableString zhiSpan=new SpannableString(" 智慧果");
            //先获取悬赏图标
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_reward);
            //最后需要设置Bounds
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Bounds are set to the drawable's intrinsic size just above because a Drawable starts
            // with empty bounds.
            VerticalImageSpan verticalImageSpan=new VerticalImageSpan(drawable);
            // The image span covers index 1 to the end. It replaces the text after the leading
            // space with the icon, and the space stays as a gap after the title.
            zhiSpan.setSpan(verticalImageSpan,1,zhiSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            titleBuilder.append(zhiSpan).append(" ");
            //把得分也hack下，强行居中
            SpannableString scoreSpan=new SpannableString(String.valueOf(item.getScore()));
            // Styles the score text in the reward color using the project's custom span.
            CustomTextColorAndVerticalCenterSpan customTextColorAndVerticalCenterSpan=new CustomTextColorAndVerticalCenterSpan(mContext,10,mContext.getResources().getColor(R.color.reward));
            scoreSpan.setSpan(customTextColorAndVerticalCenterSpan,0,scoreSpan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleBuilder.append(scoreSpan);
            viewHolder.outlineTextView.setText(titleBuilder);
        }else{
            // Scores of -1 or lower show the plain title with no reward suffix.
            viewHolder.outlineTextView.setText(title);
        }
        viewHolder.mTimeTextView.setText(DateUtil.formatTime(item.getCreatedAt()));
        // Set on every bind, deleted or not, so a recycled row does not keep the grey of a deleted
        // post.
        viewHolder.outlineTextView.setTextColor(item.getStatus()==-3?CommonUtils.getColor(R.color.warm_grey):CommonUtils.getColor(R.color.black));
        //判断是否显示最后一条的线
        if (position == mIssueList.size() - 1) {
            // Only the last row shows the long divider. For example, with 3 items position 2 gets
            // it and positions 0 and 1 get the short line.
            viewHolder.shorLine.setVisibility(View.GONE);
            viewHolder.longLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shorLine.setVisibility(View.VISIBLE);
            viewHolder.longLine.setVisibility(View.GONE);
        }
        // Status -2 and -1 each get their own badge image. Every other status, including -3, hides
        // the badge.
        if (item.getStatus() == -2){
            viewHolder.stateImageView.setVisibility(View.VISIBLE);
            viewHolder.stateImageView.setImageResource(R.mipmap.shenhezhong);
        } else if (item.getStatus() == -1) {
            viewHolder.stateImageView.setVisibility(View.VISIBLE);
            viewHolder.stateImageView.setImageResource(R.mipmap.weitongugo);
        } else {
            viewHolder.stateImageView.setVisibility(View.GONE);
        }
        initAction(viewHolder, item);
    }

    private void initLabel(ViewHolder viewHolder, IssueModel.Data item) {
        // All four labels are hidden first, so a row recycled from an item with more tags shows
        // none of the extra ones.
        viewHolder.mTvFirst.setVisibility(View.GONE);
        viewHolder.mTvSecond.setVisibility(View.GONE);
        viewHolder.mTvThird.setVisibility(View.GONE);
        viewHolder.mTvFouth.setVisibility(View.GONE);
        // Null or empty tags leave all labels hidden.
        if (item.getTags() == null || item.getTags().size() <= 0) {
            return;
        }
        // Tags fill the four fixed labels in order. For example, with 2 tags only the first two
        // labels show, and tags after the fourth are not displayed.
        viewHolder.mTvFirst.setVisibility(View.VISIBLE);
        viewHolder.mTvFirst.setText(item.getTags().get(0).getName());

        addListenerForLabel(viewHolder.mTvFirst, item.getTags().get(0));
        if (item.getTags().size() > 1) {
            viewHolder.mTvSecond.setVisibility(View.VISIBLE);
            viewHolder.mTvSecond.setText(item.getTags().get(1).getName());
            addListenerForLabel(viewHolder.mTvSecond, item.getTags().get(1));
        }
        if (item.getTags().size() > 2) {
            viewHolder.mTvThird.setVisibility(View.VISIBLE);
            viewHolder.mTvThird.setText(item.getTags().get(2).getName());
            addListenerForLabel(viewHolder.mTvThird, item.getTags().get(2));
        }
        if (item.getTags().size() > 3) {
            viewHolder.mTvFouth.setVisibility(View.VISIBLE);
            viewHolder.mTvFouth.setText(item.getTags().get(3).getName());
            addListenerForLabel(viewHolder.mTvFouth, item.getTags().get(3));
        }
    }

    /**
     * Each label captures its own tag, and the listener field is read at tap time, so a label set
     * up before setOnItemLabelClickListener still reports its name and id.
     */
    private void addListenerForLabel(View view, final IssueModel.Tag tag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemLabelClickListener != null) {
                    onItemLabelClickListener.onClick(tag.getName(), tag.getId());
                }
            }
        });
    }

    private void initAction(ViewHolder holder, final IssueModel.Data item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIssueList.size();
    }

    public void addItems(List<IssueModel.Data> list) {
        // Taken before appending so the range insert begins at the first new position.
        int oldSize = mIssueList.size();
        if (list != null) {
            // Nulls are stripped from the caller's list in place, keeping the notified count equal
            // to the rows actually added.
            list.removeAll(Collections.singleton(null));
            mIssueList.addAll(list);
            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    public void resetItems(List<IssueModel.Data> list) {
        // Cleared even for a null argument, so resetItems(null) leaves an empty list.
        mIssueList.clear();
        if (list != null) {
            list.removeAll(Collections.singleton(null));
            mIssueList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        onRecyclerItemClickListener = listener;
    }

    public void setOnItemLabelClickListener(OnItemLabelClickListener listener) {
        onItemLabelClickListener = listener;
    }

    private Drawable getZhiDrawable() {
        Resources resources=mContext.getResources();
        return resources.getDrawable(R.mipmap.zhihuiguo);
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(IssueModel.Data data);
    }

    /**
     * Receives the tapped tag's name and id.
     */
    public interface OnItemLabelClickListener {
        void onClick(String labelName, int labelId);
    }

    /**
     * Holds the row's child views, looked up once when the layout is inflated.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView readTextView, replyTextView;
        private ImageView deletePostImageView;
        private ImageView stateImageView;
        private TextView outlineTextView,mTimeTextView;
        private View shorLine, longLine;
        private TextView mTvFirst, mTvSecond, mTvThird, mTvFouth;

        public ViewHolder(View itemView) {
            super(itemView);
            deletePostImageView = (ImageView) itemView.findViewById(R.id.deleted);
            stateImageView = (ImageView) itemView.findViewById(R.id.state);
            outlineTextView = (TextView) itemView.findViewById(R.id.outline);
            mTimeTextView= (TextView) itemView.findViewById(R.id.time);
            mTvFirst = (TextView) itemView.findViewById(R.id.first_label);
            mTvSecond = (TextView) itemView.findViewById(R.id.second_label);
            mTvThird = (TextView) itemView.findViewById(R.id.third_label);
            mTvFouth = (TextView) itemView.findViewById(R.id.fourth_label);
            readTextView = (TextView) itemView.findViewById(R.id.read_number);
            replyTextView = (TextView) itemView.findViewById(R.id.reply_number);
            shorLine = itemView.findViewById(R.id.short_line);
            longLine = itemView.findViewById(R.id.long_line);
        }
    }
}
