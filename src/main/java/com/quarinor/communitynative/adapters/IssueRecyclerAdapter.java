/*
 * Binds issue rows into a RecyclerView. onBindViewHolder fills each cached ViewHolder with the
 * avatar, name, a shortened time, the title, a thumbnail, up to four tag labels and counters.
 * initLabel and initAction then attach the click handlers. Rows live in mIssueList, which changes
 * only through addItems (append and notify a range) or resetItems (replace and notify everything).
 * mFilterLabelId is shared between binding and label clicks: the matching tag is drawn orange, and
 * tapping it again does nothing. Because holders are recycled, binding sets visibility, colour and
 * layout rules in both branches so nothing from an earlier row remains.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 问题列表的adapter
 */
public class IssueRecyclerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Both listeners may stay null, in which case the matching taps are ignored.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnItemLabelClickListener onItemLabelClickListener;

    private List<IssueModel.Data> mIssueList;

    /**
     * -1 means no label filter is active; a tag whose id equals this value is drawn orange and its
     * click is suppressed.
     */
    private int mFilterLabelId = -1;

    public IssueRecyclerAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mIssueList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.community_item_recycler_issue, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IssueModel.Data item = mIssueList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // A missing user or empty avatar URL falls back to the default avatar, still cropped with
        // the same circle transformation.
        if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(),
                    viewHolder.photeImageView, R.mipmap.avatar, null,
                    new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar, viewHolder.photeImageView,
                    R.mipmap.avatar, null, new CircleTransformation(mContext));
        }

        // A row without a user shows an empty name instead of failing.
        String nickName = (item.getUser() == null) ? "" : item.getUser().getUsername();
        // The shown time is the last answer time if present, otherwise the edit time, otherwise
        // the creation time.
        String time = TextUtils.isEmpty(item.getLastAnswerTime()) ?
            (TextUtils.isEmpty(item.getEditTime()) ? item.getCreatedAt() : item.getEditTime()) : item.getLastAnswerTime();
        String title = item.getTitle();
        viewHolder.nickTextView.setText(nickName);
        viewHolder.timeTextView.setText(formatTime(time));
        viewHolder.outlineTextView.setText(title);
        // Status -3 greys the title and shows the deleted icon; any other status uses a black
        // title and hides the icon.
        viewHolder.outlineTextView.setTextColor(item.getStatus() == -3 ? CommonUtils.getColor(R.color.warm_grey)
               : CommonUtils.getColor(R.color.black));
        viewHolder.deletePostImageView.setVisibility(item.getStatus() == -3 ? View.VISIBLE : View.GONE);
        // Without a thumbnail the divider is shown and the thumbnail area hidden; with one the
        // divider is hidden and the thumbnail shown.
        if (TextUtils.isEmpty(item.getThumbnails())) {
            viewHolder.mDivideView.setVisibility(View.VISIBLE);
            viewHolder.mThumbnailImageLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)viewHolder.mPlateLayout.getLayoutParams();
            // Passing 0 clears a LEFT_OF rule left by a previously bound row, since recycled
            // holders keep their layout params; for status -3 the bottom layout is then placed
            // left of the deleted icon.
            param.addRule(RelativeLayout.LEFT_OF, 0);
            if (item.getStatus() == -3) {
                param.addRule(RelativeLayout.LEFT_OF, R.id.deleted);
            }
        } else {
            viewHolder.mDivideView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)viewHolder.mPlateLayout.getLayoutParams();
            // The old rule is cleared first, then the bottom layout is pinned left of the
            // thumbnail so the two do not overlap.
            param.addRule(RelativeLayout.LEFT_OF, 0);
            param.addRule(RelativeLayout.LEFT_OF, R.id.thumbnail_layout);
            // The thumbnail of a status -3 row is drawn at half opacity.
            viewHolder.firstImageView.setAlpha(item.getStatus() == -3 ? 0.5f : 1f);
            viewHolder.mThumbnailImageLayout.setVisibility(View.VISIBLE);
            ImageUtil.loadImageExcludeGif(mContext, item.getThumbnails(), viewHolder.firstImageView,
                    R.mipmap.community_default_bg);
        }
        initLabel(viewHolder, item);

        viewHolder.readTextView.setText(String.valueOf(item.getViewCount()));
        viewHolder.replyTextView.setText(String.valueOf(item.getAnswerCount()));
        // A pivot answer count above zero is shown as a delta, for example 3 becomes "+3"; zero, a
        // negative count or a missing pivot hides it.
        if (item.getPivot() != null && item.getPivot().getAnswerCount() > 0) {
            viewHolder.changeValueTextView.setVisibility(View.VISIBLE);
            viewHolder.changeValueTextView.setText(String.format("+%d",
                    item.getPivot().getAnswerCount()));
        } else {
            viewHolder.changeValueTextView.setVisibility(View.GONE);
        }

        // A score of 0 or more is shown; -1 or lower hides the whole score layout.
        if (item.getScore() > -1) {
            viewHolder.mTvZhihuiguo.setText(String.valueOf(item.getScore()));
            viewHolder.mZhihuiguoLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mZhihuiguoLayout.setVisibility(View.GONE);
        }
        // Every row except the last gets the short separator; only the last row gets the long one.
        viewHolder.shorLine.setVisibility(position != mIssueList.size() - 1 ? View.VISIBLE : View.GONE);
        viewHolder.longLine.setVisibility(position == mIssueList.size() - 1 ? View.VISIBLE : View.GONE);
        initAction(viewHolder, item);
    }

    private void initLabel(ViewHolder viewHolder, IssueModel.Data item) {
        // All four labels are hidden first so a recycled holder does not keep labels from a row
        // with more tags.
        viewHolder.mTvFirst.setVisibility(View.GONE);
        viewHolder.mTvSecond.setVisibility(View.GONE);
        viewHolder.mTvThird.setVisibility(View.GONE);
        viewHolder.mTvFouth.setVisibility(View.GONE);
        // At most the first four tags are shown; any further tags are ignored. Each shown label is
        // orange when its id matches mFilterLabelId and grey otherwise.
        if (item.getTags() != null && item.getTags().size() > 0) {
            viewHolder.mTvFirst.setVisibility(View.VISIBLE);
            viewHolder.mTvFirst.setText(item.getTags().get(0).getName());
            viewHolder.mTvFirst.setTextColor(item.getTags().get(0).getId() == mFilterLabelId
                    ? CommonUtils.getColor(R.color.theme_orange)
                    : CommonUtils.getColor(R.color.color_cdcdcd));
            addListenerForLabel(viewHolder.mTvFirst, item.getTags().get(0));
            if (item.getTags().size() > 1) {
                viewHolder.mTvSecond.setVisibility(View.VISIBLE);
                viewHolder.mTvSecond.setText(item.getTags().get(1).getName());
                viewHolder.mTvSecond.setTextColor(item.getTags().get(1).getId() == mFilterLabelId
                        ? CommonUtils.getColor(R.color.theme_orange)
                        : CommonUtils.getColor(R.color.color_cdcdcd));
                addListenerForLabel(viewHolder.mTvSecond, item.getTags().get(1));
            }
            if (item.getTags().size() > 2) {
                viewHolder.mTvThird.setVisibility(View.VISIBLE);
                viewHolder.mTvThird.setText(item.getTags().get(2).getName());
                viewHolder.mTvThird.setTextColor(item.getTags().get(2).getId() == mFilterLabelId
                        ? CommonUtils.getColor(R.color.theme_orange)
                        : CommonUtils.getColor(R.color.color_cdcdcd));
                addListenerForLabel(viewHolder.mTvThird, item.getTags().get(2));
            }
            if (item.getTags().size() > 3) {
                viewHolder.mTvFouth.setVisibility(View.VISIBLE);
                viewHolder.mTvFouth.setText(item.getTags().get(3).getName());
                viewHolder.mTvFouth.setTextColor(item.getTags().get(3).getId() == mFilterLabelId
                        ? CommonUtils.getColor(R.color.theme_orange)
                        : CommonUtils.getColor(R.color.color_cdcdcd));
                addListenerForLabel(viewHolder.mTvFouth, item.getTags().get(3));
            }
        }
    }

    private void addListenerForLabel(View tv, final IssueModel.Tag tag) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag that is already the active filter does not fire again, so tapping the
                // highlighted label does nothing.
                if (onItemLabelClickListener != null && mFilterLabelId != tag.getId()) {
                    onItemLabelClickListener.onClick(tag.getName(), tag.getId());
                }
            }
        });
    }

    private void initAction(ViewHolder viewHolder, final IssueModel.Data item) {
        viewHolder.photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar and name taps open the user's page with the user id; rows without a user
                // ignore the tap.
                if (item.getUser() == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, args);
            }
        });
        viewHolder.nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, args);
            }
        });
        // A tap on any other part of the row passes the bound item to the item listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Only stores the id; rows already on screen keep their old label colours until they are bound
     * again.
     */
    public void setFilterLabelId(int filterLabelId) {
        mFilterLabelId = filterLabelId;
    }

    /**
     * The start position is read before the insert. For example, 10 existing rows plus 5 new ones
     * notifies positions 10 to 14. A null list is ignored. Every null entry is removed, and it is
     * removed from the caller's list.
     */
    public void addItems(List<IssueModel.Data> list) {
        int startPosition = mIssueList.size();
        if (list == null) {
            return;
        }
        list.removeAll(Collections.singleton(null));
        mIssueList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * A null list just clears the rows. Null entries are removed from the caller's list before
     * copying, and the whole list is redrawn.
     */
    public void resetItems(List<IssueModel.Data> list) {
        mIssueList.clear();
        if (list != null) {
            list.removeAll(Collections.singleton(null));
            mIssueList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 把时间转成相对时间（几分钟前）或省略当天日期/当年年份的简短形式
     */
    private String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        } else {
            // If parsing fails, the trimmed input is used as is, so the substring checks below run
            // on the raw text.
            String formatted = time.trim();
            // Formatting back through the same pattern gives a normalized yyyy-MM-dd HH:mm string
            // whose fixed offsets the checks below rely on.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date;
            try {
                date = sdf.parse(time.trim());
                formatted = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String currentTime = sdf.format(new Date());
            // The first ten characters are the date; on the same day the result is relative
            // minutes or just HH:mm.
            if (formatted.length() > 9 && currentTime.substring(0, 10).equals(formatted.substring(0, 10))) {
                int hour = Integer.parseInt(formatted.substring(11, 13));
                int now = Integer.parseInt(currentTime.substring(11, 13));
                // Within the same hour, 14:05 read at 14:20 gives "15分钟前"; a minute equal to or
                // later than now gives "1分钟前".
                if (now == hour) {
                    int minute = Integer.parseInt(formatted.substring(14));
                    int currentMinute = Integer.parseInt(currentTime.substring(14));
                    if (currentMinute <= minute) {
                        return "1分钟前";
                    } else if (currentMinute > minute) {
                        return (currentMinute - minute + "分钟前");
                    }
                } else if (now - hour == 1) {
                    int mintue = Integer.parseInt(formatted.substring(14));
                    int currentMinute = Integer.parseInt(currentTime.substring(14));
                    if (currentMinute < mintue) {
                        return (currentMinute + 60 - mintue + "分钟前");
                    }
                }
                // Older times on the same day show only HH:mm.
                return formatted.substring(11);
            } else if (formatted.length() > 3 && currentTime.substring(0, 4).equals(formatted.substring(0, 4))) {
                return formatted.substring(5);
            }
            return time;
        }
    }

    /**
     * Caches the child views of community_item_recycler_issue once, so binding does not repeat the
     * view lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView photeImageView;
        private TextView nickTextView;
        private TextView timeTextView;
        private TextView outlineTextView;
        private TextView mTvFirst;
        private TextView mTvSecond;
        private TextView mTvThird;
        private TextView mTvFouth;
        private TextView readTextView;
        private TextView replyTextView;
        private TextView changeValueTextView;
        private View mDivideView;
        private RelativeLayout mPlateLayout;
        private View shorLine;
        private View longLine;
        private ImageView firstImageView;
        private RelativeLayout mThumbnailImageLayout;
        private TextView mTvZhihuiguo;
        private LinearLayout mZhihuiguoLayout;
        private ImageView deletePostImageView;


        public ViewHolder(View itemView) {
            super(itemView);
            photeImageView = (ImageView) itemView.findViewById(R.id.photo);
            nickTextView = (TextView) itemView.findViewById(R.id.nick);
            timeTextView = (TextView) itemView.findViewById(R.id.time);
            outlineTextView = (TextView) itemView.findViewById(R.id.outline);
            mTvFirst = (TextView) itemView.findViewById(R.id.first_label);
            mTvSecond = (TextView) itemView.findViewById(R.id.second_label);
            mTvThird = (TextView) itemView.findViewById(R.id.third_label);
            mTvFouth = (TextView) itemView.findViewById(R.id.fourth_label);
            readTextView = (TextView) itemView.findViewById(R.id.read_number);
            replyTextView = (TextView) itemView.findViewById(R.id.reply_number);
            changeValueTextView = (TextView) itemView.findViewById(R.id.change_value);
            mPlateLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_layout);
            shorLine = itemView.findViewById(R.id.short_line);
            longLine = itemView.findViewById(R.id.long_line);
            firstImageView = (ImageView) itemView.findViewById(R.id.first_img);
            mThumbnailImageLayout = (RelativeLayout) itemView.findViewById(R.id.thumbnail_layout);
            mTvZhihuiguo = (TextView) itemView.findViewById(R.id.zhihuiguo_number);
            mZhihuiguoLayout = (LinearLayout) itemView.findViewById(R.id.zhihuiguo_layout);
            deletePostImageView = (ImageView) itemView.findViewById(R.id.deleted);
            mDivideView = itemView.findViewById(R.id.divide_view);
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public void setOnItemLabelClickListener(OnItemLabelClickListener onItemLabelClickListener) {
        this.onItemLabelClickListener = onItemLabelClickListener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(IssueModel.Data item);
    }

    public interface OnItemLabelClickListener {
        void onClick(String label, int id);
    }
}
