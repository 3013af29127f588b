/*
 * Binds a feed that mixes followed users' new threads and questions into rows of
 * community_item_recycler_issue_post, one row per PostAndIssueData wrapper whose getObject()
 * carries the content. addItems, resetItems and clearList are the only writers of the list, and
 * they drop wrappers that are null or have a null object, which onBindViewHolder relies on. Each
 * bind fills avatar, nickname, a relative time from formatTime, title and thumbnail, then switches
 * between the post layout and the question layout by the wrapper's type string. initAction then
 * re-attaches click handlers that open a user page or a plate, or forward to the two listener
 * interfaces set through the setters.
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
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.IdolPostAndIssueModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostAndIssueAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, and every entry has a non-null getObject() because both add paths filter
     * before inserting.
     */
    private List<IdolPostAndIssueModel.PostAndIssueData> mIssueList;
    private LayoutInflater mLayoutInflater;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    private OnItemLabelClickListener onItemLabelClickListener;
    /**
     * Used for image loading and for CommonUtils.gotoFragment navigation from click handlers.
     */
    private Context mContext;

    private final String FOLLOWED_USER_NEW_QUESTION = "followed_user_new_question";
    /**
     * Only this string is compared against getType(). A row whose type equals it is drawn as a
     * post; any other type, including null since equals is called on the constant, falls to the
     * question layout.
     */
    private final String FOLLOWED_USER_NEW_THREAD = "followed_user_new_thread";

    public PostAndIssueAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mIssueList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView can attach and recycle the row itself.
        return new ViewHolder(mLayoutInflater
                .inflate(R.layout.community_item_recycler_issue_post, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IdolPostAndIssueModel.PostAndIssueData itemData = mIssueList.get(position);
        final IdolPostAndIssueModel.Data item = itemData.getObject();
        ViewHolder viewHolder = (ViewHolder) holder;
        // Falls back to the bundled avatar resource when there is no user or the URL is empty;
        // both paths apply the same circle transformation and placeholder.
        if (item.getUser() == null
                || TextUtils.isEmpty(item.getUser().getAvatarUrl())) {
            ImageUtil.loadImageById(mContext, R.mipmap.avatar,
                    viewHolder.photeImageView, R.mipmap.avatar, null,
                    new CircleTransformation(mContext));
        } else {
            ImageUtil.loadImageByPath(mContext, item.getUser().getAvatarUrl(),
                    viewHolder.photeImageView, R.mipmap.avatar, null,
                    new CircleTransformation(mContext));
        }

        // An empty string is set rather than skipping, so a recycled row never keeps the previous
        // user's nickname.
        viewHolder.nickTextView.setText(item.getUser() == null ? "" : item.getUser().getUsername());

        if (FOLLOWED_USER_NEW_THREAD.equals(itemData.getType())) {
            // Threads prefer updatedAt, then editTime, then createdAt, taking the first non-empty
            // one.
            viewHolder.timeTextView.setText(formatTime(
                    TextUtils.isEmpty(item.getUpdatedAt()) ?
                            TextUtils.isEmpty(item.getEditTime()) ?
                                    item.getCreatedAt() :
                                    item.getEditTime() :
                            item.getUpdatedAt()));
        } else {
            // Non-thread rows prefer lastAnswerTime over editTime and createdAt, so the shown time
            // follows the newest answer when there is one.
            viewHolder.timeTextView.setText(formatTime(
                    TextUtils.isEmpty(item.getLastAnswerTime()) ?
                            TextUtils.isEmpty(item.getEditTime()) ? item.getCreatedAt() : item.getEditTime() :
                            item.getLastAnswerTime()));
        }

        viewHolder.outlineTextView.setText(item.getTitle());
        // Rows with status -3 get a grey title, a visible deleted icon and, when a thumbnail
        // exists, a half-transparent image; every other status resets these, which recycled rows
        // need.
        viewHolder.outlineTextView.setTextColor(item.getStatus() == -3 ?
                CommonUtils.getColor(R.color.warm_grey) : CommonUtils.getColor(R.color.black));

        viewHolder.deletePostImageView.setVisibility(item.getStatus() == -3 ? View.VISIBLE : View.GONE);
        //图片
        if (TextUtils.isEmpty(item.getThumbnails())) {
            // The bottom layout's params are shared with whatever this holder showed before, so
            // the LEFT_OF rule is cleared with anchor 0 before being set again. Without a
            // thumbnail it anchors left of the deleted icon only for status -3, otherwise it has
            // no left anchor.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mBottomLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            if (item.getStatus() == -3) {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.deleted);
            }
            viewHolder.mThumbnailImageLayout.setVisibility(View.GONE);
            viewHolder.mDivideView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDivideView.setVisibility(View.GONE);
            // With a thumbnail the divider is hidden and the bottom layout is anchored left of the
            // thumbnail container instead.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mBottomLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.thumbnail_layout);
            viewHolder.firstImageView.setAlpha(item.getStatus() == -3 ? 0.5f : 1.0f);
            viewHolder.mThumbnailImageLayout.setVisibility(View.VISIBLE);
            ImageUtil.loadImageExcludeGif(mContext, item.getThumbnails(),
                    viewHolder.firstImageView, R.mipmap.community_default_bg);
        }
        if (FOLLOWED_USER_NEW_THREAD.equals(itemData.getType())) {
            viewHolder.mPostLayout.setVisibility(View.VISIBLE);
            viewHolder.mIssueLayout.setVisibility(View.GONE);

            // The plate name is blanked when the node is missing; the plate click handlers check
            // the same condition before navigating.
            viewHolder.plateTextView.setText(item.getNode() == null ? "" : item.getNode().getName());

            // Thread rows show view and reply counts and always hide the score layout, since that
            // layout is shared with question rows.
            viewHolder.readPostTextView.setText(item.getViewCount() + "");
            viewHolder.commentTextView.setText(item.getReplyCount() + "");
            //智慧果
            viewHolder.mZhihuiguoLayout.setVisibility(View.GONE);
        } else {
            //问题标签
            viewHolder.mIssueLayout.setVisibility(View.VISIBLE);
            viewHolder.mPostLayout.setVisibility(View.GONE);

            // Tag labels are rebuilt on every bind because the holder may carry labels from a
            // different question.
            initLabel(viewHolder, item);

            viewHolder.readIssueTextView.setText(String.valueOf(item.getViewCount()));

            viewHolder.answerTextView.setText(String.valueOf(item.getAnswerCount()));
            //设置智慧果
            if (item.getScore() > -1) {
                // A score of 0 or more is shown; -1 and below hide the whole score layout.
                viewHolder.mTvZhihuiguo.setText(String.valueOf(item.getScore()));
                viewHolder.mZhihuiguoLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mZhihuiguoLayout.setVisibility(View.GONE);
            }
        }
        //设置分割线
        viewHolder.shorLine.setVisibility(position == mIssueList.size() - 1 ? View.GONE : View.VISIBLE);
        // The last row swaps the short divider for the long one; both visibilities are set every
        // time so a recycled former last row is corrected.
        viewHolder.longLine.setVisibility(position == mIssueList.size() - 1 ? View.VISIBLE : View.GONE);
        // Click handlers are re-attached on every bind so they capture this position's item rather
        // than the one the holder showed before.
        initAction(viewHolder, itemData);
    }

    /**
     * Shows up to four tags in fixed slots, first hiding all four so a row with fewer tags than
     * its previous binding does not keep stale labels. For three tags, slots one to three become
     * visible and the fourth stays hidden; tags beyond the fourth are not shown.
     */
    private void initLabel(ViewHolder viewHolder, final IdolPostAndIssueModel.Data item) {
        viewHolder.mTvFirst.setVisibility(View.GONE);
        viewHolder.mTvSecond.setVisibility(View.GONE);
        viewHolder.mTvThird.setVisibility(View.GONE);
        viewHolder.mTvFouth.setVisibility(View.GONE);
        if (item.getTags() != null && item.getTags().size() > 0) {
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
    }

    /**
     * Captures the tag in the handler so a click reports that tag's name and id; the listener
     * field is read at click time, so setting it after binding still takes effect.
     */
    private void addListenerForLabel(View textView,
                                     final IssueModel.Tag tag) {
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemLabelClickListener != null) {
                    onItemLabelClickListener.onClick(tag.getName(), tag.getId());
                }
            }
        });
    }

    /**
     * Avatar and nickname open the user page with the user id under "user_id" and do nothing when
     * the item has no user. The whole row forwards the wrapper to onRecyclerItemClickListener when
     * one is set.
     */
    private void initAction(ViewHolder viewHolder, final IdolPostAndIssueModel.PostAndIssueData itemData) {
        final IdolPostAndIssueModel.Data item = itemData.getObject();
        //点击头像或者昵称进入个人主页
        viewHolder.photeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        viewHolder.nickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getUser() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", item.getUser().getId());
                CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_CENTER_USER, true, bundle);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(itemData);
                }
            }
        });
        // Plate navigation is wired only for thread rows, since only they show the plate icon and
        // name.
        if (FOLLOWED_USER_NEW_THREAD.equals(itemData.getType())) {
            //点击进入板块
            viewHolder.labelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires a node with a non-empty name. The bundle carries the plate URL
                    // built as PLATE_LIST_URL plus "/" plus the node id, the id itself and the
                    // name; for node id 7 the url ends in "/7".
                    if (item.getNode() != null && !TextUtils.isEmpty(item.getNode().getName())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNode().getId());
                        bundle.putInt("id", item.getNode().getId());
                        bundle.putString("name", item.getNode().getName());
                        CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                    }
                }
            });
            // Same plate navigation as the icon, so tapping either the icon or the name opens the
            // plate.
            viewHolder.plateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getNode() != null && !TextUtils.isEmpty(item.getNode().getName())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", URIConsts.PLATE_LIST_URL + "/" + item.getNode().getId());
                        bundle.putInt("id", item.getNode().getId());
                        bundle.putString("name", item.getNode().getName());
                        CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_PLATE_DETAIL, bundle);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mIssueList.size();
    }

    /**
     * Appends the valid entries and notifies only the new range. With 10 rows already present and
     * 5 items passed, one of which has a null object, 4 rows are inserted starting at position 10;
     * if every item is filtered out the count is 0.
     */
    public void addItems(List<IdolPostAndIssueModel.PostAndIssueData> items) {
        int oldSize = mIssueList.size();
        for (IdolPostAndIssueModel.PostAndIssueData itemData : items) {
            if (itemData != null && itemData.getObject() != null) {
                mIssueList.add(itemData);
            }
        }
        notifyItemRangeInserted(oldSize, mIssueList.size() - oldSize);
    }

    /**
     * Replaces the whole list with the valid entries and triggers a full rebind, since positions
     * of old rows no longer apply.
     */
    public void resetItems(List<IdolPostAndIssueModel.PostAndIssueData> items) {
        mIssueList.clear();
        for (IdolPostAndIssueModel.PostAndIssueData itemData : items) {
            if (itemData != null && itemData.getObject() != null) {
                mIssueList.add(itemData);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list; getItemCount then returns 0 and no rows are drawn.
     */
    public void clearList() {
        mIssueList.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once per inflated row so binding does not search the hierarchy
     * again. mIssueLayout comes from bottom_layout and mBottomLayout from bottom; the latter is
     * the one whose LEFT_OF rule onBindViewHolder rewrites.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView photeImageView;
        private TextView nickTextView;
        private TextView timeTextView;
        private TextView outlineTextView;
        private TextView mTvZhihuiguo;
        private View shorLine;
        private View longLine;
        private TextView mTvFirst;
        private TextView mTvSecond;
        private TextView mTvThird;
        private TextView mTvFouth;
        private TextView readIssueTextView;
        private TextView answerTextView;
        private RelativeLayout mIssueLayout;
        private LinearLayout mZhihuiguoLayout;
        private ImageView firstImageView;
        private ImageView deletePostImageView;

        private ImageView labelImageView;
        private TextView plateTextView;
        private TextView readPostTextView;
        private TextView commentTextView;
        private RelativeLayout mPostLayout;
        private RelativeLayout mBottomLayout;
        private RelativeLayout mThumbnailImageLayout;
        private View mDivideView;

        public ViewHolder(View itemView) {
            super(itemView);
            photeImageView = itemView.findViewById(R.id.photo);
            nickTextView = itemView.findViewById(R.id.nick);
            timeTextView = itemView.findViewById(R.id.time);
            outlineTextView = itemView.findViewById(R.id.outline);
            mTvFirst = itemView.findViewById(R.id.first_label);
            mTvSecond = itemView.findViewById(R.id.second_label);
            mTvThird = itemView.findViewById(R.id.third_label);
            mTvFouth = itemView.findViewById(R.id.fourth_label);
            readIssueTextView = itemView.findViewById(R.id.view_number_issue);
            answerTextView = itemView.findViewById(R.id.answer_number);
            mIssueLayout = itemView.findViewById(R.id.bottom_layout);
            mBottomLayout = itemView.findViewById(R.id.bottom);
            shorLine = itemView.findViewById(R.id.short_line);
            longLine = itemView.findViewById(R.id.long_line);
            firstImageView = itemView.findViewById(R.id.first_img);
            mThumbnailImageLayout = itemView.findViewById(R.id.thumbnail_layout);
            mTvZhihuiguo = itemView.findViewById(R.id.zhihuiguo_number);
            mZhihuiguoLayout = itemView.findViewById(R.id.zhihuiguo_layout);
            deletePostImageView = itemView.findViewById(R.id.deleted);

            labelImageView = itemView.findViewById(R.id.label_img);
            plateTextView = itemView.findViewById(R.id.plate);
            readPostTextView = itemView.findViewById(R.id.read_number_post);
            commentTextView = itemView.findViewById(R.id.comment_number);
            // The post layout and the question layout occupy the same area; onBindViewHolder
            // always shows exactly one of them.
            mPostLayout = itemView.findViewById(R.id.bottom_layout_post);
            mDivideView = itemView.findViewById(R.id.divide_view);

        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm" string into a short relative label; empty or null input yields an
     * empty string. Parsing reads from the start of the string, and reformatting normalises it to
     * exactly 16 characters, which the fixed substring offsets below depend on. If parsing fails,
     * updated keeps the trimmed input.
     */
    private String formatTime(String updateTimes) {
        String updated = "";
        if (TextUtils.isEmpty(updateTimes)) {
            updated = "";
        } else {
            updated = updateTimes.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                updated = sdf.format(sdf.parse(updateTimes.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The current time is formatted with the same pattern so day, hour and minute can be
            // compared as substrings.
            String now = sdf.format(new Date());
            String dataTime = updateTimes;
            // Same day: within the same hour, minutes 14:05 against now 14:20 give "15分钟前", and a
            // stored minute equal to or after now's gives "1分钟前". One hour apart, 13:50 against
            // 14:10 gives 10 + 60 - 50 = 20, so "20分钟前", while 13:10 against 14:30 shows "13:10".
            // Two or more hours apart also shows just "HH:mm".
            if (updated.length() > 15 && now.substring(0, 10).equals(updated.substring(0, 10))) {
                int updatedHour = Integer.parseInt(updated.substring(11, 13));
                int nowHour = Integer.parseInt(now.substring(11, 13));
                if (nowHour == updatedHour) {
                    int updatedMinute = Integer.parseInt(updated.substring(14));
                    int nowMinute = Integer.parseInt(now.substring(14));
                    if (nowMinute <= updatedMinute) {
                        dataTime = "1分钟前";
                    } else if (nowMinute > updatedMinute) {
                        int minutes = nowMinute - updatedMinute;
                        dataTime = minutes + "分钟前";
                    }
                } else if ((nowHour - updatedHour) == 1) {
                    int updatedMinute = Integer.parseInt(updated.substring(14));
                    int nowMinute = Integer.parseInt(now.substring(14));
                    if (nowMinute < updatedMinute) {
                        int minutes = nowMinute + 60 - updatedMinute;
                        dataTime = minutes + "分钟前";
                    } else {
                        dataTime = updated.substring(11);
                    }
                } else {
                    dataTime = updated.substring(11);
                }
            } else if (updated.length() > 3 && now.substring(0, 4).equals(updated.substring(0, 4))) {
                dataTime = updated.substring(5);
            }

            updated = dataTime;
        }
        return updated;
    }

    /**
     * May be null; the row click handler checks for null before forwarding.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public void setOnItemLabelClickListener(OnItemLabelClickListener onItemLabelClickListener) {
        this.onItemLabelClickListener = onItemLabelClickListener;
    }

    /**
     * Receives the whole wrapper, so the caller can read both the type and the content object.
     */
    public interface OnRecyclerItemClickListener {
        public void onItemClick(IdolPostAndIssueModel.PostAndIssueData itemData);
    }

    /**
     * Called with the tag's name as keyWord and the tag's id when a question's tag label is
     * tapped.
     */
    public interface OnItemLabelClickListener {
        void onClick(String keyWord, int id);
    }
}
