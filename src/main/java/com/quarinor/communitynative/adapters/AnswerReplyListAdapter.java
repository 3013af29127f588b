/*
 * Binds a list of reply records to row views for an AdapterView, rendering each reply's HTML body
 * as styled text with inline emoticon drawables and a photo grid for its other images, plus an
 * optional quoted comment beneath it. Replies enter through addItems or insertItem, and getView
 * reads them by position, reusing row views through a ViewHolder kept in the view tag.
 * Expand/collapse state for reply text and comment text lives in two SparseBooleanArray maps keyed
 * by list position, which are passed with the position to ExpandableView.setText. Taps are
 * forwarded to the OnOptionClickListener given at construction, except that like and reply first
 * go to the nickname screen when no community user name is stored.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.events.UserCenterEvent;
import com.quarinor.communitynative.model.AnswerReplyListModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.expandableview.CustomTagHandler;
import com.quarinor.communitynative.views.expandableview.ExpandableView;
import com.quarinor.communitynative.views.expandableview.NoLineClickableSpan;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AnswerReplyListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AnswerReplyListModel.AnswerReply> mAnswerReplys;
    private SparseBooleanArray mReplyCollapsedStatus;// 保存回复ExpandableView展开状态
    /**
     * Same role as mReplyCollapsedStatus but for the quoted comment text; keys are list positions,
     * not reply ids, so a stored state stays with the slot when insertItem shifts replies down.
     */
    private SparseBooleanArray mCommentSparseBooleanArray;
    /**
     * likeReply, commentReply, browsePhotos and commentOrReportReply are called on this without a
     * null check, so those taps need a non-null listener; only setPosition and goUserCenter are
     * guarded.
     */
    private OnOptionClickListener mOnOptionClickListener;

    public AnswerReplyListAdapter(Context context, OnOptionClickListener onOptionClickListener) {
        mAnswerReplys = new ArrayList<>();
        mContext = context;
        mReplyCollapsedStatus = new SparseBooleanArray();
        mCommentSparseBooleanArray = new SparseBooleanArray();
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * Appends the given replies after the current ones in their given order and asks the widget to
     * redraw.
     */
    public void addItems(List<AnswerReplyListModel.AnswerReply> answerReplys) {
        int sizeBeforeAdd = mAnswerReplys.size();
        mAnswerReplys.addAll(answerReplys);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the widget keeps its old rows
     * until a later call such as addItems notifies it.
     */
    public void clearItems() {
        mAnswerReplys.clear();
    }

    /**
     * Places the new reply right after the leading run of pinned replies (order > 0), ahead of all
     * unpinned ones. With orders [2, 1, 0, 0] the scan passes indexes 0 and 1 and stops at 2, so
     * the reply lands at index 2; on an empty list it goes to index 0. The scan stops at the first
     * order <= 0, so a pinned reply further down is not passed.
     */
    public void insertItem(AnswerReplyListModel.AnswerReply answerReply) {
        int position = 0;
        while (position < mAnswerReplys.size()) {
            AnswerReplyListModel.AnswerReply reply = mAnswerReplys.get(position);
            if (reply.getOrder() > 0) {
                position++;
            } else {
                break;
            }
        }
        mAnswerReplys.add(position, answerReply);
        notifyDataSetChanged();
    }

    public List<AnswerReplyListModel.AnswerReply> getAnswerReplys() {
        return mAnswerReplys;
    }

    @Override
    public int getCount() {
        return mAnswerReplys.size();
    }

    @Override
    public Object getItem(int i) {
        return mAnswerReplys.get(i);
    }

    /**
     * Ids are positions, so they change whenever items are inserted ahead of a row.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final AnswerReplyListModel.AnswerReply answerReply = mAnswerReplys.get(position);
        // A fresh row inflates the layout and caches each child lookup once; a recycled row takes
        // its holder from the tag. Because rows are reused, each visibility, colour and listener
        // below is set on every bind rather than only when it differs from the layout default.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_reply, viewGroup, false);

            holder.mAvatarImage = (ImageView) view.findViewById(R.id.iv_user);
            holder.mUserNameText = (TextView) view.findViewById(R.id.tv_username);
            holder.mTimeText = (TextView) view.findViewById(R.id.tv_time);
            holder.mTopText = (TextView) view.findViewById(R.id.tv_top);
            holder.mLikedCountText = (TextView) view.findViewById(R.id.tv_liked_count);
            holder.mLikedImage = (ImageView) view.findViewById(R.id.iv_liked);
            holder.mReplyImage = (ImageView) view.findViewById(R.id.iv_reply);
            holder.mPhotoView = (GridView) view.findViewById(R.id.gv_reply);
            holder.mCommentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
            holder.mCommentPhotoView = (GridView) view.findViewById(R.id.gv_comment);
            holder.mReplyText = (ExpandableView) view.findViewById(R.id.expand_reply);
            holder.mCommentText = (ExpandableView) view.findViewById(R.id.expand_comment);
            holder.mLikedLayout = (RelativeLayout) view.findViewById(R.id.rl_liked);
            holder.mReplyLayout = (RelativeLayout) view.findViewById(R.id.rl_reply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String body = answerReply.getBody();
        Document replyBodyDocument = Jsoup.parse(body);
        // Every img in the body is a candidate for the photo grid; the img.face ones are
        // subtracted below so that only non-emoticon images reach the grid, while emoticons are
        // drawn inline by the ImageGetter.
        Elements showReplyImgs = replyBodyDocument.select("img");
        Elements removeImgElements = replyBodyDocument.select("img.face");// 去表情 不展示表情
        for (Element removeImgElement : removeImgElements) {
            showReplyImgs.remove(removeImgElement);
        }
        // Status -3 is treated as a deleted reply: grey placeholder text, and the photo grid,
        // reply button, like button and like count are hidden. Both branches of the comment check
        // set the same text.
        if (answerReply.getStatus() == -3) {

            holder.mReplyText.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
            if (answerReply.getComment() != null) {
                holder.mReplyText.setText("已被删除", mReplyCollapsedStatus, position);
            } else {
                holder.mReplyText.setText("已被删除", mReplyCollapsedStatus, position);
            }
            holder.mPhotoView.setVisibility(View.GONE);
            holder.mReplyLayout.setVisibility(View.GONE);
            holder.mLikedLayout.setVisibility(View.GONE);
            holder.mLikedCountText.setVisibility(View.GONE);
        } else {
            // Restores the controls that a deleted reply bound earlier to this recycled row may
            // have hidden.
            holder.mReplyLayout.setVisibility(View.VISIBLE);
            holder.mLikedLayout.setVisibility(View.VISIBLE);
            holder.mLikedCountText.setVisibility(View.VISIBLE);

            holder.mReplyText.setTextColor(mContext.getResources().getColor(R.color.black));
            // Text size in pixels, captured as a final local so the ImageGetter can size emoticons
            // to match the line height.
            final int t = (int) holder.mReplyText.getTextSize();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Newlines become <br> because Html.fromHtml collapses raw whitespace; the grid images
            // are handed to HtmlUtils.removeTag, the rest is parsed with the emoticon ImageGetter
            // and CustomTagHandler, and the result is passed through StringUtil.trim.
            CharSequence charSequence = StringUtil
                    .trim(Html.fromHtml(HtmlUtils.removeTag(body.replace("\n", "<br>"), showReplyImgs), new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // Takes the file name between the last '/' and the last '.', then
                            // swaps '-' for '_' because Android resource names cannot contain
                            // hyphens; for example ".../smile-1.png" becomes "smile_1", which
                            // HtmlUtils.getResId maps to a drawable id. A source with no '.' after
                            // its last '/' makes substring throw.
                            String realSource = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));

                            realSource = realSource.replace("-", "_");

                            Drawable drawable = mContext.getResources().getDrawable(
                                    HtmlUtils.getResId(realSource));
                            // Bounds give a (t + 10)-pixel square pushed 5 pixels down; with t =
                            // 42 the rectangle is (0, 5, 52, 57). Comment emoticons below use (0,
                            // 0, s + 8, s + 8) instead.
                            drawable.setBounds(0, 5, t + 10, t + 15);
                            return drawable;
                        }
                    }, new CustomTagHandler(mContext, holder.mReplyText.getTextColor())));

            sb.append(charSequence);
            sb.append(" ");
            holder.mReplyText.setText(sb, mReplyCollapsedStatus, position);
            holder.mReplyText.setMovementMethod();

            if (showReplyImgs.size() > 0) {
                holder.mPhotoView.setAdapter(new PhotoReplyAdapter(mContext, HtmlUtils.getImgSources(showReplyImgs)));
                holder.mPhotoView.setVisibility(View.VISIBLE);
            } else {
                holder.mPhotoView.setVisibility(View.GONE);
            }

            // When the text collapses while measuring taller than the screen height minus 400
            // pixels (1520 on a 1920-pixel screen), the row position is reported through
            // setPosition.
            holder.mReplyText.setOnExpandStateChangeListener(new ExpandableView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    if (mOnOptionClickListener != null && !isExpanded && (holder.mReplyText
                            .getMeasuredHeight() > (CommonUtils.getScreenHeight(mContext) - 400))) {
                        mOnOptionClickListener.setPosition(position);
                    }
                }
            });
        }

        final ImageView avatarImage = holder.mAvatarImage;
        // The avatar is drawn circular; on a load failure the listener loads the bundled default
        // avatar with the same circle transform. Both callbacks return false, so Glide's own
        // handling still runs after them.
        ImageUtil.loadImageByPath(mContext, answerReply.getUser().getAvatarUrl(),
                holder.mAvatarImage, R.mipmap.avatar,
                new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        // Fall back to the default avatar when loading fails
                        ImageUtil.loadImageWithTransformation(mContext, R.mipmap.avatar, avatarImage, R.mipmap.avatar, null,
                                new CircleTransformation(mContext));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }, new CircleTransformation(mContext));
        holder.mUserNameText.setText(answerReply.getUser().getUsername());
        holder.mTimeText.setText(CommonUtils.formatTime(answerReply.getCreatedAt()));
        // Appending "" turns the int into a String; passing the int itself to setText would be
        // read as a string resource id.
        holder.mLikedCountText.setText(answerReply.getLikeCount() + "");
        holder.mLikedImage.setImageResource(answerReply.isLiked() ? R.mipmap.thread_comment_liked :
                R.mipmap.thread_comment_unliked);
        holder.mLikedCountText.setTextColor(mContext.getResources()
                .getColor(answerReply.isLiked() ? R.color.theme_orange : R.color.text5));
        // Uses the same order > 0 test as insertItem, so the top label marks exactly the pinned
        // replies.
        holder.mTopText.setVisibility(answerReply.getOrder() > 0 ? View.VISIBLE : View.GONE);
        holder.mLikedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored community user name means no nickname is set yet, so the tap
                // opens the nickname fragment instead of liking; the reply button below applies
                // the same gate.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_NICK, null);
                } else {
                    // The position is passed along so the listener can update this row's like
                    // state and count.
                    mOnOptionClickListener.likeReply(position, answerReply.getId());
                }
            }
        });
        holder.mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    CommonUtils.gotoFragment(mContext, CommunityDelegateActivity.F_NICK, null);
                } else {
                    mOnOptionClickListener.commentReply(answerReply.getId(), answerReply.getUser().getUsername());
                }
            }
        });

        holder.mReplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the text of a deleted reply does nothing.
                if (answerReply.getStatus() != -3) {
                    mOnOptionClickListener.commentOrReportReply(answerReply);
                }
            }
        });
        // The quoted comment gets the same deleted-status handling and HTML pipeline as the reply,
        // but its state is stored in mCommentSparseBooleanArray.
        if (answerReply.getComment() != null) {
            holder.mCommentLayout.setVisibility(View.VISIBLE);
            if (answerReply.getComment().getStatus() == -3) {
                holder.mCommentPhotoView.setVisibility(View.GONE);
                holder.mCommentText.setTextColor(mContext.getResources().getColor(R.color.warm_grey));
                holder.mCommentText.setText(answerReply.getComment().getUser().getUsername() + ":已被删除",
                        mCommentSparseBooleanArray, position);
            } else {
                String commentBody = answerReply.getComment().getBody();
                Document commentBodyDocument = Jsoup.parse(commentBody);
                Elements commentShowImgs = commentBodyDocument.select("img");
                Elements removeCommentImgElements = commentBodyDocument.select("img.face");
                for (Element removeCommentImgElement : removeCommentImgElements) {
                    commentShowImgs.remove(removeCommentImgElement);
                }

                holder.mCommentText.setTextColor(mContext.getResources().getColor(R.color.black));
                SpannableString contentText = new SpannableString(answerReply.getComment().getUser().getUsername() + ":");
                // The username prefix is a clickable span that posts a UserCenterEvent on the
                // default EventBus instead of calling goUserCenter on the listener as the avatar
                // does.
                contentText.setSpan(new NoLineClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        super.onClick(widget);
                        EventBus.getDefault().post(new UserCenterEvent(answerReply.getComment().getUser().getId()));
                    }
                }, 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder commentSB = new SpannableStringBuilder();
                commentSB.append(contentText);
                final int commentTextSize = (int) holder.mCommentText.getTextSize();
                CharSequence commentCharSequence = StringUtil.trim(Html.fromHtml(HtmlUtils.
                        removeTag(commentBody.replace("\n", "<br>"), commentShowImgs), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        String realSource = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));
                        realSource = realSource.replace("-", "_");
                        Drawable drawable = mContext.getResources().getDrawable(
                                HtmlUtils.getResId(realSource));
                        // Comment emoticons are an unshifted (s + 8)-pixel square; with s = 42 the
                        // bounds are (0, 0, 50, 50).
                        drawable.setBounds(0, 0, commentTextSize + 8, commentTextSize + 8);

                        return drawable;
                    }
                }, new CustomTagHandler(mContext, holder.mCommentText.getTextColor())));

                commentSB.append(commentCharSequence);
                commentSB.append(" ");

                holder.mCommentText.setText(commentSB, mCommentSparseBooleanArray, position);
                holder.mCommentText.setMovementMethod();

                if (commentShowImgs.size() > 0) {
                    holder.mCommentPhotoView.setVisibility(View.VISIBLE);
                    holder.mCommentPhotoView.setAdapter(new PhotoReplyAdapter(mContext,
                            HtmlUtils.getImgSources(commentShowImgs)));
                } else {
                    holder.mCommentPhotoView.setVisibility(View.GONE);
                }

                holder.mCommentText.setOnExpandStateChangeListener(new ExpandableView.OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                        if (mOnOptionClickListener != null && !isExpanded && (holder.mCommentText
                                .getMeasuredHeight() > (CommonUtils.getScreenHeight(mContext) - 400))) {
                            mOnOptionClickListener.setPosition(position);
                        }
                    }
                });
            }
        } else {
            holder.mCommentLayout.setVisibility(View.GONE);
        }

        // position1 is the index inside the photo grid, not the list row; the image source list is
        // rebuilt from showReplyImgs on each tap. The listener is set even when the grid is
        // hidden.
        holder.mPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                mOnOptionClickListener.browsePhotos(position1, HtmlUtils.getImgSources(showReplyImgs));
            }
        });

        // One listener is shared by avatar, user name and time so that any of the three opens the
        // reply author's user center.
        View.OnClickListener userCenterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOptionClickListener != null) {
                    mOnOptionClickListener.goUserCenter(answerReply.getUser().getId());
                }
            }
        };
        holder.mAvatarImage.setOnClickListener(userCenterClickListener);
        holder.mUserNameText.setOnClickListener(userCenterClickListener);
        holder.mTimeText.setOnClickListener(userCenterClickListener);

        return view;
    }

    /**
     * Caches each row's child views so that recycled rows skip repeated findViewById lookups.
     */
    public static class ViewHolder {
        ImageView mAvatarImage;
        TextView mUserNameText;
        TextView mTimeText;
        TextView mTopText;
        TextView mLikedCountText;
        ImageView mLikedImage;
        ImageView mReplyImage;
        GridView mPhotoView;
        ExpandableView mReplyText;
        LinearLayout mCommentLayout;
        GridView mCommentPhotoView;
        ExpandableView mCommentText;
        RelativeLayout mLikedLayout;
        RelativeLayout mReplyLayout;
    }

    /**
     * Callbacks through which the host reacts to row actions; the adapter itself changes no reply
     * data.
     */
    public interface OnOptionClickListener {
        void likeReply(int position, int replyId);

        void commentReply(int replyId, String username);

        void browsePhotos(int position, ArrayList<String> images);

        void setPosition(int position);

        void goUserCenter(int userId);

        void commentOrReportReply(AnswerReplyListModel.AnswerReply answerReply);
    }
}
