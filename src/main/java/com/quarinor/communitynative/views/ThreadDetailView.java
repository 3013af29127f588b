/*
 * Builds the head shown above a thread's reply list and passes its taps to the screen through
 * OnOptionClickListener. updateData fills the title, author, counts, follow and report state and
 * the vote from a ThreadDetailModel, and showCurrentReply fills the block for one reply. The body
 * is shown in a WebView that this view creates and adds to mWebLayout itself; after destoryView it
 * must be rebuilt with recoverWebView before it is used again. Vote choices are kept as the
 * selected flags on the model's VoteOption objects, which the vote list's tap handler writes and
 * the vote button reads. Taps on the author, the sort label and "all replies" work for any user,
 * while the other actions first send a user without a community name to the nickname screen.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.VoteAdapter;
import com.quarinor.communitynative.adapters.VoteResultAdapter;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.jsbridge.FXJSBridge;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.ThreadDetailModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.StringUtil;
import com.quarinor.communitynative.utils.WebViewUtils;
import com.quarinor.communitynative.views.editor.VerticalImageSpan;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import java.util.ArrayList;

/**
 * The head of a thread's reply list: title, author, the body in a WebView, the vote, the reply
 * the screen was opened for (if any) and the reply count with the sort choice.
 */
public class ThreadDetailView extends LinearLayout implements View.OnClickListener {

    /** What the thread head asks its screen to do. */
    public interface OnOptionClickListener {
        void followUser();

        void reportThread();

        void goUserCenter();

        /**
         * Receives the ids of the selected options joined by commas, for example "3,7" when
         * options 3 and 7 are chosen.
         */
        void voteThread(String voteOption);

        /**
         * Receives the sort label that is now shown, one of the three sort strings in the order
         * that onClick cycles through.
         */
        void sortReply(String replySort);

        void likeCurrentReply(int currentReplyId);

        /**
         * Receives the id of the shown reply and its author's name, or an empty name when the
         * reply has no user.
         */
        void commenCurrenttReply(int currentReplyId, String currentReplyUserName);

        void commentOrReportCurrentReply(ThreadReplyModel.ReplyData replyData);

        /**
         * Called from the shown reply's text with start index 0 and the sources of its images that
         * lack the "face" class.
         */
        void browseCurrentPhotos(int position, ArrayList<String> images);

        /**
         * Receives this view's current height in pixels, so the list can scroll past the head to
         * the replies.
         */
        void scrollToCurrentReply(int toPos);

        void goCurrentReply(int toPos);
    }

    private final TextView mTitleTextView;
    private final ImageView mAvatarImageView;
    private final TextView mUserNameTextView;
    private final TextView mTimeTextView;
    private final ImageView mFollowImageView;
    private final LinearLayout mWebLayout;
    private final LinearLayout mVoteLayout;
    private final TextView mVoteTipTextView;
    private final RecyclerView mVoteRecyclerView;
    private final TextView mVoteButton;
    private final TextView mBrowseTextView;
    private final View mReportLayout;
    private final ImageView mReportImageView;
    private final TextView mReportTextView;
    private final LinearLayout mCurrentReplyLayout;
    private final TextView mReplyCountTextView;
    private final TextView mSortTextView;
    /**
     * Not final because createWebView replaces it, both in the constructor and in recoverWebView.
     */
    private WebView mWebView;
    /**
     * The model last given to updateData or updateVote; the vote tap handler and the vote button
     * both read its options from here.
     */
    private ThreadDetailModel mThread;
    /**
     * Set only by showCurrentReply, and may be null; onClick ignores the current-reply buttons
     * while it is null.
     */
    private ThreadReplyModel.ReplyData mCurrentReply;
    /**
     * Changed only by setFollowImage for the three status strings it knows; any other status
     * leaves the previous value.
     */
    private boolean mIsFollowedUser;
    /**
     * Set by updateReport; while it is true, a tap on the report text does nothing.
     */
    private boolean mReported;
    private OnOptionClickListener mListener;

    public ThreadDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflates the layout into this view itself, so each findViewById below searches the
        // inflated children.
        View.inflate(context, R.layout.community_view_thread_detail, this);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mAvatarImageView = (ImageView) findViewById(R.id.iv_user);
        mUserNameTextView = (TextView) findViewById(R.id.tv_username);
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mFollowImageView = (ImageView) findViewById(R.id.iv_follow);
        mWebLayout = (LinearLayout) findViewById(R.id.ll_web);
        mVoteLayout = (LinearLayout) findViewById(R.id.ll_vote);
        mVoteTipTextView = (TextView) findViewById(R.id.tv_vote_tip);
        mVoteRecyclerView = (RecyclerView) findViewById(R.id.rv_vote);
        // A RecyclerView shows nothing without a layout manager, so one is set here, before
        // updateVote gives it an adapter.
        mVoteRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mVoteButton = (TextView) findViewById(R.id.tv_vote);
        mBrowseTextView = (TextView) findViewById(R.id.tv_browse_count);
        mReportLayout = findViewById(R.id.rl_report);
        mReportImageView = (ImageView) findViewById(R.id.iv_report);
        mReportTextView = (TextView) findViewById(R.id.tv_report);
        mCurrentReplyLayout = (LinearLayout) findViewById(R.id.ll_current_reply);
        mReplyCountTextView = (TextView) findViewById(R.id.tv_reply_count);
        mSortTextView = (TextView) findViewById(R.id.tv_sort);
        // Must run after mWebLayout is looked up, because createWebView adds the new WebView to
        // it.
        createWebView();
        findViewById(R.id.rl_user).setOnClickListener(this);
        mFollowImageView.setOnClickListener(this);
        mReportTextView.setOnClickListener(this);
        mVoteButton.setOnClickListener(this);
        mSortTextView.setOnClickListener(this);
        // The current-reply buttons get their listener here even while the block is hidden;
        // onClick checks mCurrentReply before acting on them.
        findViewById(R.id.tv_current_reply_like).setOnClickListener(this);
        findViewById(R.id.tv_current_reply_comment).setOnClickListener(this);
        findViewById(R.id.tv_current_reply_more).setOnClickListener(this);
        findViewById(R.id.tv_all_reply).setOnClickListener(this);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mListener = listener;
    }

    private void createWebView() {
        // The WebView is built on CommunityConfig.ZLApplication rather than on this view's
        // context, and is sized to the full width and the height of its content.
        mWebView = new WebView(CommunityConfig.ZLApplication);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebLayout.addView(mWebView);
        WebViewUtils.setWebSettings(mWebView.getSettings());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                // Calls that the page makes through prompt() are answered with the result of
                // FXJSBridge.callJava; returning true keeps the default prompt dialog from being
                // shown.
                result.confirm(FXJSBridge.callJava(view, message));
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links, http and https alike, are handed to the configured listener's
                // showUrlResource instead of being loaded inside the body's WebView.
                if (url.startsWith("http")) {
                    CommunityConfig.mCommunityConfigListener.showUrlResource(getContext(), url);
                    return true;
                } else if (url.startsWith("file:///user/")) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("user_id", Integer.valueOf(url.substring(url.lastIndexOf("/") + 1)));
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                    } catch (NumberFormatException e) {
                        // not a numeric user id; the link is ignored
                    }
                    // Returns true even when the id is not a number, so the WebView never tries to
                    // load the file link itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Once the page has loaded, the script reports the body's height in CSS pixels
                // through the bridge method getWebViewHeight, then makes each image without the
                // "face" class tappable; a tap sends that image's src together with the list of
                // all such sources to browseImage.
                mWebView.loadUrl("javascript:(function(){"
                        + "window.FXJSBridge.callMethod('JsInvokeJavaScope', 'getWebViewHeight',"
                        + "{'data':{'height':document.body.getBoundingClientRect().height}}, null);"
                        + "var objs = getImageWithOutAClass('face'); var paths = new Array();"
                        + "for(var i=0;i<objs.length;i++){paths[i]=objs[i].src;}"
                        + "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){"
                        + "window.FXJSBridge.callMethod('JsInvokeJavaScope', 'browseImage',"
                        + "{'data':{'path':this.src, 'paths':paths}}, null);}}"
                        + "})()");
            }
        });
    }

    /** Shows the thread's body. */
    public void loadUrl(String body) {
        // A null body becomes empty; newlines are turned into <br> before the iframe handling and
        // the page wrapping, so line breaks survive in the HTML.
        String html = HtmlUtils.createHtml(HtmlUtils.parseIframe(body == null ? "" : body.replace("\n", "<br>")));
        // The base URL points relative paths in the page to the app's assets folder.
        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Receives a height in CSS pixels, such as the one the page reports, and turns it into device
     * pixels; for example, 300 at density 3 gives a container 900 pixels tall.
     */
    public void updateWebViewHeight(int height) {
        mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * getResources().getDisplayMetrics().density)));
    }

    /** Frees the WebView while the screen is hidden. */
    public void destoryView() {
        // Detaches the WebView before destroying it; after this, mWebView stays destroyed until
        // recoverWebView builds a new one.
        mWebLayout.removeAllViews();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /** Builds the WebView again after destoryView and shows the body. */
    public void recoverWebView(String body) {
        // A new WebView is added to mWebLayout, which destoryView left empty, and it gets the same
        // clients and settings as the first one.
        createWebView();
        loadUrl(body);
    }

    /**
     * Fills the head from the thread. The author's own thread has no follow or report buttons.
     * isPost (a thread just written) shows no sort choice.
     */
    public void updateData(ThreadDetailModel thread, boolean isPost, boolean hasCurrentReply) {
        // thread must not be null, because its fields are read without a check.
        mThread = thread;
        setTitle(thread);
        ThreadDetailModel.User user = thread.getUser();
        if (user != null) {
            mUserNameTextView.setText(user.getUsername());
            ImageUtil.loadImageWithTransformation(getContext(), user.getAvatarUrl(), mAvatarImageView,
                    R.mipmap.avatar, null, new CircleTransformation(getContext()));
        }
        mTimeTextView.setText(CommonUtils.formatTime(thread.getCreatedAt()));
        mBrowseTextView.setText(String.valueOf(thread.getViewCount()));
        mReplyCountTextView.setText(String.valueOf(thread.getReplyCount()));
        // Compares the thread's author id with the logged-in community user's id; for the author's
        // own thread, the follow and report controls are hidden.
        boolean own = thread.getUserId() == CookieUtils.getInstance().getCommunityUserId();
        mFollowImageView.setVisibility(own ? GONE : VISIBLE);
        mReportLayout.setVisibility(own ? GONE : VISIBLE);
        setFollowImage(thread.getFollowed());
        updateReport(thread.isReported());
        mSortTextView.setVisibility(isPost ? GONE : VISIBLE);
        // The block is shown only when the caller asks for it and showCurrentReply has already
        // stored a reply, so showCurrentReply needs to be called first.
        mCurrentReplyLayout.setVisibility(hasCurrentReply && mCurrentReply != null ? VISIBLE : GONE);
        updateVote(thread);
    }

    private void setTitle(ThreadDetailModel thread) {
        // A null title becomes empty, and the labels below are appended in a fixed order:
        // excellent, then pinned, then one of the two review states.
        SpannableStringBuilder title = new SpannableStringBuilder(thread.getTitle() == null ? "" : thread.getTitle());
        if (thread.getIsExcellent() == 1) {
            appendFlag(title, " 精华", R.mipmap.thread_excellent);
        }
        if (thread.getOrder() > 0) {
            appendFlag(title, " 置顶", R.mipmap.thread_top);
        }
        // Status -1 and status -2 exclude each other, so at most one review label is added.
        if (thread.getStatus() == -1) {
            appendFlag(title, " 未通过", R.mipmap.thread_unpass);
        } else if (thread.getStatus() == -2) {
            appendFlag(title, " 审核中", R.mipmap.thread_checking);
        }
        mTitleTextView.setText(title);
    }

    private void appendFlag(SpannableStringBuilder title, String text, int iconRes) {
        SpannableString flag = new SpannableString(text);
        Drawable drawable = getResources().getDrawable(iconRes);
        // The drawable needs bounds before an image span can draw it; it is given its own
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The span covers everything after the leading space, so the icon replaces the label text
        // and the space stays as a gap; " 精华" becomes a space followed by the icon.
        flag.setSpan(new VerticalImageSpan(drawable, 1), 1, flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.append(flag);
    }

    /**
     * Shows the vote of a vote thread: the options to choose from, or the results once the user
     * voted or may see them.
     */
    public void updateVote(ThreadDetailModel thread) {
        mThread = thread;
        // The vote block is hidden for a thread that is not a vote (isVote other than 1) or that
        // has no option list.
        if (thread.getIsVote() != 1 || thread.getOptions() == null) {
            mVoteLayout.setVisibility(GONE);
            return;
        }
        mVoteLayout.setVisibility(VISIBLE);
        mVoteTipTextView.setText(thread.getVoteStart() + " ~ " + thread.getVoteEnd());
        // Results replace the choice list once the user has voted or is allowed to view them, and
        // the vote button is hidden then.
        if (thread.isVoted() || thread.isViewVote()) {
            mVoteRecyclerView.setAdapter(new VoteResultAdapter(getContext(), thread.getOptions()));
            mVoteButton.setVisibility(GONE);
        } else {
            final VoteAdapter adapter = new VoteAdapter(getContext(), thread.getOptions());
            adapter.setOnItemClickListener(new VoteAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Counts the selected options first, so the tap can be checked against
                    // getOptionMax.
                    ThreadDetailModel.VoteOption option = mThread.getOptions().get(position);
                    int chosen = 0;
                    for (ThreadDetailModel.VoteOption o : mThread.getOptions()) {
                        chosen += o.isSelected() ? 1 : 0;
                    }
                    // A tap always clears a selected option, and it sets an unselected one when
                    // there is no positive limit or the limit is not reached yet. At the limit
                    // with a maximum of 1, the choice moves to the tapped option; at the limit
                    // with a higher maximum, for example a third tap when 2 of 2 are chosen,
                    // nothing changes.
                    if (option.isSelected() || mThread.getOptionMax() <= 0 || chosen < mThread.getOptionMax()) {
                        option.setSelected(!option.isSelected());
                    } else if (mThread.getOptionMax() == 1) {
                        for (ThreadDetailModel.VoteOption o : mThread.getOptions()) {
                            o.setSelected(o == option);
                        }
                    }
                    // The whole list is refreshed because a single-choice change updates two rows
                    // at once.
                    adapter.notifyDataSetChanged();
                }
            });
            mVoteRecyclerView.setAdapter(adapter);
            mVoteButton.setVisibility(VISIBLE);
        }
    }

    /** Whether the vote results are shown only to those who replied, and so a reply shows them. */
    public boolean replyCansee() {
        // True only for a vote thread whose results the user cannot view yet and whose
        // getViewVoting is 2, so the caller can know whether a reply will reveal them.
        return mThread != null && mThread.getIsVote() == 1 && !mThread.isViewVote() && mThread.getViewVoting() == 2;
    }

    /**
     * Adds one to the count already shown: "12" becomes "13", and text that is not a number counts
     * as 0, giving "1".
     */
    public void insertReply() {
        int count = 0;
        try {
            count = Integer.parseInt(mReplyCountTextView.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mReplyCountTextView.setText(String.valueOf(count + 1));
    }

    public void setSortTextVisiable(int visibility) {
        mSortTextView.setVisibility(visibility);
    }

    /**
     * Only "unFollow", "followed" and "followEachOther" change the icon and the follow flag; null
     * or any other status leaves both as they were.
     */
    public void setFollowImage(String status) {
        if ("unFollow".equals(status)) {
            mIsFollowedUser = false;
            mFollowImageView.setImageResource(R.mipmap.thread_unfollow);
        } else if ("followed".equals(status)) {
            mIsFollowedUser = true;
            mFollowImageView.setImageResource(R.mipmap.thread_follow);
        } else if ("followEachOther".equals(status)) {
            mIsFollowedUser = true;
            mFollowImageView.setImageResource(R.mipmap.thread_follow_eachother);
        }
    }

    public void updateReport(boolean isReported) {
        mReported = isReported;
        mReportImageView.setImageResource(isReported ? R.mipmap.thread_report : R.mipmap.thread_unreport);
        mReportTextView.setText(isReported ? R.string.has_reported : R.string.report);
        // Besides the icon and text, the colour marks the state: text5 once the thread has been
        // reported, theme_orange before that.
        mReportTextView.setTextColor(getResources().getColor(isReported ? R.color.text5 : R.color.theme_orange));
    }

    /** Shows the reply the screen was opened for, above the reply list. */
    public void showCurrentReply(ThreadReplyModel.ReplyData reply) {
        // The reply is stored even when it is null, so the current-reply buttons stop acting until
        // a reply is shown again.
        mCurrentReply = reply;
        if (reply == null) {
            mCurrentReplyLayout.setVisibility(GONE);
            return;
        }
        mCurrentReplyLayout.setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.tv_current_reply_user)).setText(reply.getUser() != null ? reply.getUser().getUsername() : "");
        String body = reply.getBody() == null ? "" : reply.getBody();
        // Collects the reply's images without the "face" class, both to pass them to
        // HtmlUtils.removeTag for the text and for the photo browser.
        final Elements images = Jsoup.parse(body).select("img:not(.face)");
        ((TextView) findViewById(R.id.tv_current_reply)).setText(StringUtil.trim(Html.fromHtml(
                HtmlUtils.removeTag(body.replace("\n", "<br>"), images), StringUtil.getImageGetter(getContext()), null)));
        TextView like = (TextView) findViewById(R.id.tv_current_reply_like);
        like.setText(String.valueOf(reply.getLikeCount()));
        like.setCompoundDrawablesWithIntrinsicBounds(reply.isLiked() ? R.mipmap.thread_comment_liked
                : R.mipmap.thread_comment_unliked, 0, 0, 0);
        // The text is tappable only when the reply has such images; the listener keeps this
        // reply's image list and opens it at the first picture.
        findViewById(R.id.tv_current_reply).setOnClickListener(images.isEmpty() ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.browseCurrentPhotos(0, HtmlUtils.getImgSources(images));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Nothing happens without a listener, not even the change of the sort label.
        if (mListener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.rl_user) {
            mListener.goUserCenter();
            return;
        }
        if (id == R.id.tv_sort) {
            String like = CommonUtils.getString(R.string.sort_by_like);
            String desc = CommonUtils.getString(R.string.sort_by_desc);
            String asc = CommonUtils.getString(R.string.sort_by_asc);
            String current = mSortTextView.getText().toString();
            // Cycles from like to desc, from desc to asc and from asc back to like; a label that
            // matches none of the three goes to like.
            String next = like.equals(current) ? desc : desc.equals(current) ? asc : like;
            mSortTextView.setText(next);
            mListener.sortReply(next);
            return;
        }
        if (id == R.id.tv_all_reply) {
            mListener.scrollToCurrentReply(getHeight());
            return;
        }
        // Following, reporting, voting and the current-reply actions all need a community name; a
        // user without one is sent to the nickname screen instead.
        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            return;
        }
        if (id == R.id.iv_follow) {
            // Unfollowing asks for confirmation first, while following happens at once; both paths
            // call the same followUser.
            if (mIsFollowedUser) {
                CommunityDialogManager.getInstance().showConfirmDialog(getContext(), R.string.unfollow_user,
                        new ConfirmDialog.OnConfirmButtonClickListener() {
                            @Override
                            public void onSure() {
                                mListener.followUser();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                mListener.followUser();
            }
        } else if (id == R.id.tv_report) {
            // A thread that is already reported ignores the tap.
            if (!mReported) {
                mListener.reportThread();
            }
        } else if (id == R.id.tv_vote) {
            // The vote button is visible only while the choice list is shown, and that only
            // happens when the options are not null.
            StringBuilder chosen = new StringBuilder();
            for (ThreadDetailModel.VoteOption option : mThread.getOptions()) {
                if (option.isSelected()) {
                    chosen.append(chosen.length() > 0 ? "," : "").append(option.getId());
                }
            }
            // With nothing selected, the tap sends no vote.
            if (chosen.length() > 0) {
                mListener.voteThread(chosen.toString());
            }
        } else if (mCurrentReply != null) {
            if (id == R.id.tv_current_reply_like) {
                mListener.likeCurrentReply(mCurrentReply.getId());
            } else if (id == R.id.tv_current_reply_comment) {
                mListener.commenCurrenttReply(mCurrentReply.getId(),
                        mCurrentReply.getUser() != null ? mCurrentReply.getUser().getUsername() : "");
            } else if (id == R.id.tv_current_reply_more) {
                mListener.commentOrReportCurrentReply(mCurrentReply);
            }
        }
    }
}
