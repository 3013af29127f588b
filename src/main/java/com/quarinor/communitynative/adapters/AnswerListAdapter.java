/*
 * Binds a list of answers to rows showing the author's circular avatar, name, time, a pinned
 * label, like state and count, comment count, an optional thumbnail, the HTML excerpt and an adopt
 * icon. The owner adds data through addAnswers, which appends, or insertAnswer, which places one
 * answer after the pinned entries at the head of the list. The owner also sets three flags that
 * decide when the adopt icon appears and whether tapping it does anything. Row taps go to
 * OnAnswerOptionClickListener with the row position and answer id. A like tap from a user without
 * a community user name opens the F_NICK screen instead.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答列表适配器
 */

public class AnswerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AnswerListModel.Answer> mAnswers = new ArrayList<>();
    private OnAnswerOptionClickListener mOnAnswerOptionClickListener;
    /**
     * When true, the adopt icon shows only on answers whose getAdopted() is 1, and taps on the
     * icon are ignored.
     */
    private boolean isAdopt = false;
    private boolean isQuestionUser = false;
    /**
     * Starts true, so until setInAdoptPeriod(false) is called the question owner sees the adopt
     * icon on answers written by other users.
     */
    private boolean isInAdoptPeriod = true;

    public AnswerListAdapter(Context context, OnAnswerOptionClickListener onAnswerOptionClickListener) {
        this.mContext = context;
        this.mOnAnswerOptionClickListener = onAnswerOptionClickListener;
    }

    /**
     * Each call appends to the end of the list and refreshes the view, so paged results keep the
     * order in which they are loaded.
     */
    public void addAnswers(List<AnswerListModel.Answer> answers) {
        mAnswers.addAll(answers);
        notifyDataSetChanged();
    }

    /**
     * The loop skips the leading answers with order above zero and inserts at the first answer
     * with order zero or less. For example, with orders [2, 1, 0, 0] the index becomes 2; with an
     * empty list it is 0. The loop stops at that first such entry even if later entries have order
     * above zero.
     */
    public void insertAnswer(AnswerListModel.Answer answer) {
        int index = 0;
        while (index < mAnswers.size() && mAnswers.get(index).getOrder() > 0) {
            index++;
        }
        mAnswers.add(index, answer);
        notifyDataSetChanged();
    }

    /**
     * None of the three flag setters calls notifyDataSetChanged, so rows already on screen keep
     * their old adopt icon until the owner refreshes the list.
     */
    public void setAdopt(boolean adopt) {
        isAdopt = adopt;
    }

    public void setInAdoptPeriod(boolean inAdoptPeriod) {
        isInAdoptPeriod = inAdoptPeriod;
    }

    public void setQuestionUser(boolean questionUser) {
        isQuestionUser = questionUser;
    }

    /**
     * The adapter's own list is returned, so changes made through it reach the rows only after
     * notifyDataSetChanged.
     */
    public List<AnswerListModel.Answer> getAnswers() {
        return mAnswers;
    }

    @Override
    public int getCount() {
        return mAnswers.size();
    }

    @Override
    public Object getItem(int position) {
        return mAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The answer is final because the click listeners below capture it; each listener
        // therefore acts on the answer bound at this position at bind time.
        final AnswerListModel.Answer answer = mAnswers.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer, parent, false);
            holder = new Holder();
            holder.mAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.mTopTextView = (TextView) convertView.findViewById(R.id.tv_top);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mLikedCountTextView = (TextView) convertView.findViewById(R.id.tv_liked_count);
            holder.mLikedImageView = (ImageView) convertView.findViewById(R.id.iv_liked);
            holder.mLikedLayoutView = (RelativeLayout) convertView.findViewById(R.id.rl_liked);
            holder.mReplyCountTextView = (TextView) convertView.findViewById(R.id.tv_reply_count);
            holder.mReplyImageView = (ImageView) convertView.findViewById(R.id.iv_reply);
            holder.mContentTextView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.mThumbnailImageView = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            holder.mReplyLayoutView = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            holder.mOptionLayoutView = (RelativeLayout) convertView.findViewById(R.id.rl_option);
            holder.mAdoptImageView = (ImageView) convertView.findViewById(R.id.iv_adopt);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // holder is not final and cannot be captured by the anonymous listener, so the ImageView
        // is copied into a final local.
        final ImageView avatarImage = holder.mAvatarImageView;
        ImageUtil.loadImageByPath(mContext, answer.getUser().getAvatarUrl(), holder.mAvatarImageView,
                R.mipmap.avatar, new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target,
                                               boolean isFirstResource) {
                        // When the avatar URL fails to load, the bundled avatar is loaded with the
                        // same circle crop. Returning false leaves the failure unhandled, so Glide
                        // goes on with its normal error handling.
                        ImageUtil.loadImageWithTransformation(mContext, R.mipmap.avatar, avatarImage, R.mipmap.avatar
                                , null, new CircleTransformation(mContext));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }, new CircleTransformation(mContext));
        holder.mUserNameTextView.setText(answer.getUser().getUsername());
        holder.mTimeTextView.setText(CommonUtils.formatTime(answer.getCreatedAt()));
        // Order above zero marks a pinned answer, the same test insertAnswer uses.
        holder.mTopTextView.setVisibility(answer.getOrder() > 0 ? View.VISIBLE : View
                .GONE);
        holder.mLikedCountTextView.setText(String.valueOf(answer.getLikeCount()));
        holder.mLikedImageView.setImageResource(answer.isLiked() ? R.mipmap
                .thread_comment_liked : R.mipmap.thread_comment_unliked);
        holder.mLikedCountTextView.setTextColor(mContext.getResources().getColor(answer.isLiked() ? R.color
                .theme_orange : R.color.text5));
        // The icon shows if the answer is already adopted, or if the viewer asked the question,
        // nothing is adopted yet, the adopt period is open and the answer's author is not the
        // current community user. For example, with isQuestionUser true, isAdopt false,
        // isInAdoptPeriod true, author id 5 and current user 7, the icon is visible with the
        // answer_not_adopt image.
        holder.mAdoptImageView.setVisibility((isQuestionUser && !isAdopt && isInAdoptPeriod && answer.getUser()
                .getId() != CookieUtils.getInstance().getCommunityUserId()) || answer.getAdopted() == 1 ? View
                .VISIBLE : View.GONE);
        holder.mAdoptImageView.setImageResource(answer.getAdopted() == 1 ? R.mipmap.answer_adopt : R.mipmap
                .answer_not_adopt);
        // Each branch sets visibility as well as content, because a recycled row would otherwise
        // keep the thumbnail or option bar of the answer it showed before.
        if (!TextUtils.isEmpty(answer.getThumbnails()) && answer.getStatus() != -3) {
            holder.mThumbnailImageView.setVisibility(View.VISIBLE);
            ImageUtil.loadStaticImage(mContext, answer.getThumbnails(), holder.mThumbnailImageView, R.mipmap
                    .ic_launcher);
        } else {
            holder.mThumbnailImageView.setVisibility(View.GONE);
        }
        // Status -3 is shown as deleted: the thumbnail is hidden above, the is_deleted text is
        // shown in the text5 colour, and the option bar with like and reply is hidden.
        if (answer.getStatus() == -3) {
            holder.mContentTextView.setText(R.string.is_deleted);
            holder.mContentTextView.setTextColor(mContext.getResources().getColor(R.color.text5));
            holder.mOptionLayoutView.setVisibility(View.GONE);
        } else {
            // Tags are removed with HtmlUtils.removeTag first, then Html.fromHtml turns what
            // remains, such as entities, into displayable text.
            holder.mContentTextView.setText(Html.fromHtml(HtmlUtils.removeTag(answer.getExcerpt(), null)));
            holder.mContentTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.mOptionLayoutView.setVisibility(View.VISIBLE);
        }
        holder.mReplyCountTextView.setText(String.valueOf(answer.getCommentCount()));

        holder.mContentTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 0 opens the detail screen, so deleted (-3) and any other non-zero
                // status ignore taps on the text and on the reply area.
                if (mOnAnswerOptionClickListener != null && answer.getStatus() == 0) {
                    mOnAnswerOptionClickListener.goAnswerDetail(position, answer.getId());
                }
            }
        });
        holder.mReplyLayoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAnswerOptionClickListener != null && answer.getStatus() == 0) {
                    mOnAnswerOptionClickListener.goAnswerDetail(position, answer.getId());
                }
            }
        });
        holder.mLikedLayoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a community user name; without one the user is sent to the nickname
                // screen, and the listener is not called.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_NICK, null);
                } else if (mOnAnswerOptionClickListener != null) {
                    mOnAnswerOptionClickListener.likeAnswer(position, answer.getId());
                }
            }
        });
        holder.mAdoptImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once isAdopt is set, taps on the adopt icon do nothing, even on the adopted
                // answer whose icon stays visible.
                if (mOnAnswerOptionClickListener != null && !isAdopt) {
                    mOnAnswerOptionClickListener.adoptAnswer(position, answer.getId());
                }
            }
        });
        // One listener is shared by the time, name and avatar views, and each opens the author's
        // user center by user id.
        OnClickListener userCenterClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAnswerOptionClickListener != null) {
                    mOnAnswerOptionClickListener.goUserCenter(answer.getUser().getId());
                }
            }
        };
        holder.mTimeTextView.setOnClickListener(userCenterClickListener);
        holder.mUserNameTextView.setOnClickListener(userCenterClickListener);
        holder.mAvatarImageView.setOnClickListener(userCenterClickListener);
        return convertView;
    }

    class Holder {
        ImageView mAvatarImageView;
        TextView mUserNameTextView;
        TextView mTopTextView;
        TextView mTimeTextView;
        TextView mLikedCountTextView;
        ImageView mLikedImageView;
        RelativeLayout mLikedLayoutView;
        TextView mReplyCountTextView;
        ImageView mReplyImageView;
        TextView mContentTextView;
        ImageView mThumbnailImageView;
        RelativeLayout mReplyLayoutView;
        RelativeLayout mOptionLayoutView;
        ImageView mAdoptImageView;
    }

    /**
     * Each position is the adapter index at the time the row was bound, and each id is the
     * answer's or user's id from the model.
     */
    public interface OnAnswerOptionClickListener {
        void likeAnswer(int position, int id);

        void adoptAnswer(int position, int id);

        void goAnswerDetail(int position, int id);

        void goUserCenter(int id);
    }
}
