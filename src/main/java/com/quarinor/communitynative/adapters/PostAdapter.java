/*
 * Shows a list of community posts as RecyclerView rows, each with author, time, title, board name,
 * view and reply counts, avatar and optional thumbnail. Posts enter mSortedList through addItems
 * or resetItems, and onBindViewHolder reads them back by position to fill the cached views of a
 * ViewHolder. Three setter-controlled flags shape every later bind: whether thumbnails are hidden,
 * whether status -3 posts are dimmed and made unclickable, and which timestamp is shown.
 * formatTime shortens timestamps by comparing them with the current time. Taps on avatar or
 * nickname open a user page, taps on label or board name open a board detail page, and a tap on
 * the row goes to the registered item listener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * When true, every row hides its thumbnail area and shows the divider instead, even if the
     * post has a thumbnail.
     */
    private boolean hideFirstImg = false;
    private List<PostModel.Data> mSortedList;
    /**
     * Only when this is true does status -3 get special treatment: grey title, deleted marker,
     * half-transparent thumbnail and no row click.
     */
    private boolean mDeletedStatus;
    /**
     * A value of 1 always shows the creation time. Any other value, including the default 0,
     * prefers the update time.
     */
    private int displayTimeType;

    public PostAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        mSortedList = new ArrayList<>();
    }

    /**
     * Setters here do not notify the adapter, so a change only shows on rows bound after it.
     */
    public void setHideFirstImg(boolean hideFirstImg) {
        this.hideFirstImg = hideFirstImg;
    }

    public void setDeletedStatus(boolean deletedStatus) {
        mDeletedStatus = deletedStatus;
    }

    public void setDisplayTimeType(int displayTimeType) {
        this.displayTimeType = displayTimeType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is this private ViewHolder type, which is why onBindViewHolder can cast
        // without checking.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.community_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The item is final so the click listeners created below capture the post bound at this
        // moment, not the one at a later position.
        final PostModel.Data item = mSortedList.get(position);
        ((ViewHolder) holder).nickTextView.setText((item.getUser() == null ? "" : "" + item.getUser().getUsername()));
        // With any type other than 1, an empty update time falls back to the creation time.
        if (displayTimeType == 1) {
            ((ViewHolder) holder).timeTextView.setText(formatTime(item.getCreatedAt()));
        } else {
            ((ViewHolder) holder).timeTextView.setText(TextUtils.isEmpty(item.getUpdatedAt()) ?
                    formatTime(item.getCreatedAt()) : formatTime(item.getUpdatedAt()));
        }
        ((ViewHolder) holder).outlineTextView.setText("" + item.getTitle());
        ((ViewHolder) holder).outlineTextView.setTextColor((mDeletedStatus && item.getStatus() == -3) ?
                CommonUtils.getColor(R.color.warm_grey) : CommonUtils.getColor(R.color.black));
        ((ViewHolder) holder).deletePostImageView.setVisibility((mDeletedStatus && item.getStatus() == -3) ?
                View.VISIBLE : View.GONE);
        // Both branches use the same grey label. Only the sub-node branch also sets a grey text
        // colour, and it is used only when there is no node.
        if (item.getNode() != null) {
            ((ViewHolder) holder).labelImageView.setBackgroundResource(R.mipmap.label_gray);
            ((ViewHolder) holder).plateTextView.setText(
                    (item.getNode() == null ? "" : "" + item.getNode().getName()));
        } else {
            ((ViewHolder) holder).labelImageView.setBackgroundResource(R.mipmap.label_gray);
            ((ViewHolder) holder).plateTextView.setText(
                    (item.getSubNode() == null ? "" : item.getSubNode().getName()));
            ((ViewHolder) holder).plateTextView.setTextColor(CommonUtils.getColor(R.color.color_cdcdcd));
        }
        ((ViewHolder) holder).readTextView.setText("" + item.getViewCount());
        ((ViewHolder) holder).commentTextView.setText("" + item.getReplyCount());

        // Without a user or with an empty avatar URL, the bundled avatar drawable is loaded
        // through the same circular transformation, so the row still shows a round placeholder.
        if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(), ((ViewHolder) holder).photeImageView,
                    R.mipmap.avatar, null, new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar, ((ViewHolder) holder).photeImageView,
                    R.mipmap.avatar, null, new CircleTransformation(mContext));
        }

        // The divider and the thumbnail layout are toggled as a pair: exactly one of them is
        // visible for each row.
        if (TextUtils.isEmpty(item.getThumbnails()) || hideFirstImg) {
            ((ViewHolder) holder).mThumbnailImageLayout.setVisibility(View.GONE);
            ((ViewHolder) holder).mDivideView.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).mDivideView.setVisibility(View.GONE);
            ((ViewHolder) holder).firstImageView.setAlpha(
                    (mDeletedStatus && item.getStatus() == -3) ? 0.5f : 1.0f);
            ((ViewHolder) holder).mThumbnailImageLayout.setVisibility(View.VISIBLE);
            // Thumbnail load through ImageUtil.loadImageExcludeGif, with community_default_bg as
            // the placeholder.
            ImageUtil.loadImageExcludeGif(mContext, item.getThumbnails(),
                    ((ViewHolder) holder).firstImageView, R.mipmap.community_default_bg);
        }
        ((ViewHolder) holder).shorLine.setVisibility(position == mSortedList.size() - 1 ? View.GONE : View.VISIBLE);
        ((ViewHolder) holder).longLine.setVisibility(position == mSortedList.size() - 1 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).voteImageView.setVisibility(item.isVotePost() ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUserId());
                // Avatar and nickname taps build the same bundle and open the same user-centre
                // fragment.
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        ((ViewHolder) holder).nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUserId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        ((ViewHolder) holder).labelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Board navigation only happens when the post has a node with a non-empty name.
                // Posts shown with a sub-node name do nothing when tapped.
                if (item.getNode() != null
                        && !TextUtils.isEmpty(item.getNode().getName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNodeId());
                    // getNodeId must be a decimal integer string, or Integer.parseInt throws. The
                    // same id also forms the URL suffix after PLATE_LIST_URL and a slash.
                    bundle.putInt("id", Integer.parseInt(item.getNodeId()));
                    bundle.putString("name", item.getNode().getName());
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                }
            }
        });
        ((ViewHolder) holder).plateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getNode() != null && !TextUtils.isEmpty(item.getNode().getName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNodeId());
                    bundle.putInt("id", Integer.parseInt(item.getNodeId()));
                    bundle.putString("name", item.getNode().getName());
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                }
            }
        });
        ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps on status -3 posts are ignored while the deleted flag is set. Otherwise
                // the post goes to the listener, if one is registered.
                if (!mDeletedStatus || item.getStatus() != -3) {
                    if (onRecyclerItemClickListener != null) {
                        onRecyclerItemClickListener.onItemClick(item);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    public void addItems(List<PostModel.Data> list) {
        // The old size is the insertion start. For example, 10 existing rows plus an incoming list
        // of 5 with one null inserts 4 rows at position 10.
        int size = mSortedList.size();
        if (list != null) {
            // Every null entry is dropped. This also changes the caller's
            // list.
            list.removeAll(Collections.singleton(null));
            mSortedList.addAll(list);
            // The count is read after the nulls are removed, so it matches what was actually
            // appended.
            notifyItemRangeInserted(size, list.size());
        }
    }

    public void clearDataList() {
        // No notify call is made here, so RecyclerView is not told about the emptied list by this
        // method.
        mSortedList.clear();
    }

    /**
     * Replaces the whole list. Null entries are stripped in the caller's list as in addItems, and
     * a null list leaves the adapter empty.
     */
    public void resetItems(List<PostModel.Data> list) {
        mSortedList.clear();
        if (list != null) {
            list.removeAll(Collections.singleton(null));
            mSortedList.addAll(list);
        }
        // A full refresh also rebinds rows whose last-position lines depend on the new size.
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row so binding avoids repeated findViewById
     * calls.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nickTextView;
        private TextView timeTextView;
        private TextView outlineTextView;
        private TextView plateTextView;
        private TextView readTextView;
        private TextView commentTextView;
        private ImageView photeImageView;
        private ImageView firstImageView;
        private ImageView deletePostImageView;
        private ImageView labelImageView;
        private View shorLine;
        private View longLine;
        private ImageView voteImageView;
        private RelativeLayout mThumbnailImageLayout;
        private RelativeLayout mPlateLayout;
        private View mDivideView;

        public ViewHolder(View itemView) {
            super(itemView);
            nickTextView = (TextView) itemView.findViewById(R.id.nick);
            timeTextView = (TextView) itemView.findViewById(R.id.time);
            outlineTextView = (TextView) itemView.findViewById(R.id.outline);
            plateTextView = (TextView) itemView.findViewById(R.id.plate);
            readTextView = (TextView) itemView.findViewById(R.id.read_number);
            commentTextView = (TextView) itemView.findViewById(R.id.comment_number);
            photeImageView = (ImageView) itemView.findViewById(R.id.photo);
            firstImageView = (ImageView) itemView.findViewById(R.id.first_img);
            deletePostImageView = (ImageView) itemView.findViewById(R.id.deleted);
            labelImageView = (ImageView) itemView.findViewById(R.id.label_img);
            shorLine = itemView.findViewById(R.id.short_line);
            longLine = itemView.findViewById(R.id.long_line);
            voteImageView = (ImageView) itemView.findViewById(R.id.vote_img);
            mThumbnailImageLayout = (RelativeLayout) itemView.findViewById(R.id.thumbnail_layout);
            mPlateLayout = (RelativeLayout) itemView.findViewById(R.id.bottom_layout);
            mDivideView = itemView.findViewById(R.id.divide_view);
        }
    }

    // Minutes ago within the last hour, time of day for today, month-day for this year, else the full date.
    private String formatTime(String time) {
        // An empty or null time returns an empty string.
        String afterFormat = "";
        if (!TextUtils.isEmpty(time)) {
            afterFormat = time.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // SimpleDateFormat.parse reads from the start of the text and ignores trailing
                // characters, so an input with seconds comes back as "yyyy-MM-dd HH:mm". If
                // parsing fails, the trimmed raw text is kept and compared as is.
                afterFormat = sdf.format(sdf.parse(time.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both strings use the same pattern and the default time zone. The substring offsets
            // below rely on that layout: 0–10 is the date, 11–13 the hour and 14 onward the
            // minutes.
            String currTime = sdf.format(new Date());
            if (currTime.substring(0, 10).equals(afterFormat.substring(0, 10))) {
                int postHour = Integer.parseInt(afterFormat.substring(11, 13));
                int currHour = Integer.parseInt(currTime.substring(11, 13));
                if (currHour == postHour) {
                    int postMin = Integer.parseInt(afterFormat.substring(14));
                    int currMin = Integer.parseInt(currTime.substring(14));
                    // Same hour: a post at 11:05 seen at 11:20 gives 15 plus the escaped suffix.
                    // An equal or later post minute is clamped to 1.
                    if (currMin <= postMin) {
                        afterFormat = "1\u5206\u949f\u524d";
                    } else if (currMin > postMin) {
                        afterFormat = (currMin - postMin) + "\u5206\u949f\u524d";
                    }
                } else if (currHour - postHour == 1) {
                    int postMin = Integer.parseInt(afterFormat.substring(14));
                    int currMin = Integer.parseInt(currTime.substring(14));
                    // Previous hour with a wrapped minute: a post at 10:50 seen at 11:05 gives 65
                    // - 50 = 15. A post at 10:05 seen at 11:20 is more than an hour old and falls
                    // to the time-of-day branch.
                    if (currMin < postMin) {
                        currMin = currMin + 60;
                        afterFormat = (currMin - postMin) + "\u5206\u949f\u524d";
                    } else {
                        afterFormat = afterFormat.substring(11);
                    }
                } else {
                    // Earlier today, two or more hours back, shows only "HH:mm".
                    afterFormat = afterFormat.substring(11);
                }
            } else if (currTime.substring(0, 4).equals(afterFormat.substring(0, 4))) {
                // Same year, other day, drops the year and shows "MM-dd HH:mm". A different year
                // keeps the full formatted string.
                afterFormat = afterFormat.substring(5);
            }
        }
        return afterFormat;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null turns row
     * clicks off.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.onRecyclerItemClickListener = onItemClickListener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(PostModel.Data data);
    }

    /**
     * Null until setOnItemClickListener is called, which is why the row click checks it before
     * use.
     */
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
}
