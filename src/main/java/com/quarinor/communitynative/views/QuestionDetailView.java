/*
 * Shows a community question's header and body: a title line of badge image spans followed by the
 * reward score, then author details, counters, clickable tags, and an HTML body in a WebView that
 * is created in code and placed in the web container. A host fills it with updateQuestion and
 * loadHtml, sets an OnOptionClickListener, and calls the follow, report and count update methods
 * as server state changes. Taps on follow, report, author and follow-question all go through
 * onClick, which checks for a nickname before any action that needs an account. The page calls
 * back into Java through a JS prompt bridge, updateWebViewHeight sizes the body area, and
 * destoryView releases the WebView.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.jsbridge.FXJSBridge;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.QuestionDetailModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.NetworkUtils;
import com.quarinor.communitynative.utils.WebViewUtils;
import com.quarinor.communitynative.views.editor.CustomTextColorAndVerticalCenterSpan;
import com.quarinor.communitynative.views.editor.VerticalImageSpan;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class QuestionDetailView extends RelativeLayout implements View.OnClickListener {
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private TextView mUserNameTextView;
    private TextView mRoleTextView;
    private TextView mTimeTextView;
    private TextView mReadTextView;
    private TextView mAnswerTextView;
    private ImageView mFollowUserImageView;
    private RelativeLayout mReportLayout;
    private ImageView mReportImageView;
    private TextView mReportTextView;
    private LinearLayout mAllReplyLayout;
    private LinearLayout mTagLayout;
    private RelativeLayout mUserLayout;
    private ImageView mFollowQuestionImageView;
    private TextView mAnswerCountTextView;
    private WebView mWebView;
    private LinearLayout mWebLayout;
    /**
     * Set true by setFollowImage for "followed" and "followEachOther" and false for "unFollow";
     * onClick uses it to decide whether a tap on the follow icon needs an unfollow confirmation
     * first.
     */
    private boolean mIsFollowedUser;
    /**
     * May be null; every call into it in this class is null-checked, so taps do nothing until a
     * listener is set.
     */
    private OnOptionClickListener mOnOptionClickListener;

    public QuestionDetailView(Context context) {
        this(context, null);
    }

    public QuestionDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init view
     */
    private void init() {
        View.inflate(getContext(), R.layout.layout_question_detail, this);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mAvatarImageView = (ImageView) findViewById(R.id.iv_user);
        mUserNameTextView = (TextView) findViewById(R.id.tv_username);
        mRoleTextView = (TextView) findViewById(R.id.tv_role);
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mReadTextView = (TextView) findViewById(R.id.tv_browse_count);
        mAnswerTextView = (TextView) findViewById(R.id.tv_answer_count);
        mFollowUserImageView = (ImageView) findViewById(R.id.iv_follow);
        mReportLayout = (RelativeLayout) findViewById(R.id.rl_report);
        mReportImageView = (ImageView) findViewById(R.id.iv_report);
        mReportTextView = (TextView) findViewById(R.id.tv_report);
        mAllReplyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        mUserLayout = (RelativeLayout) findViewById(R.id.rl_user);
        mTagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        mFollowQuestionImageView = (ImageView) findViewById(R.id.iv_follow_question);
        mAnswerCountTextView = (TextView) findViewById(R.id.tv_answer);
        mWebLayout = (LinearLayout) findViewById(R.id.ll_web);
        // Built from CommunityConfig.ZLApplication rather than this view's context and added to
        // mWebLayout, filling its width and height; destoryView later detaches and destroys this
        // same instance.
        mWebView = new WebView(CommunityConfig.ZLApplication);
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mWebLayout.addView(mWebView);
        // Settings and clients are installed inside the constructor path, so they are in place
        // before any loadHtml call can load content.
        initWebView();
        // All four listeners point to this view, so onClick tells the taps apart by view id.
        mFollowUserImageView.setOnClickListener(this);
        mReportLayout.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mFollowQuestionImageView.setOnClickListener(this);
    }

    /**
     * load html
     */
    public void loadHtml(String html) {
        // Newlines become <br> before the text is wrapped into a page, so plain-text line breaks
        // survive HTML rendering; a null html throws NullPointerException here.
        html = html.replace("\n", "<br>");
        html = HtmlUtils.createHtml(html);
        // When the page holds an iframe and the device is not on Wi-Fi, a tip dialog is shown; its
        // button does nothing, and the page loads below either way.
        if (HtmlUtils.containsIframe(html) && !NetworkUtils.isWifiConnected(getContext())) {
            CommunityDialogManager.getInstance().showTipDialog(getContext(), R.string.friendly_reminder,
                    R.string.advice_watching_video_with_wifi, R.string.understand,
                    R.style.VideoDialog, R.color.white, new TipDialog.OnTipButtonClickListener() {
                        @Override
                        public void onSure() {

                        }
                    });
        }
        // The asset base URL makes relative paths in the generated page resolve against the app's
        // assets folder; no history URL is kept.
        mWebView.loadDataWithBaseURL("file:///android_asset/",
                html, "text/html", "UTF-8", null);
    }

    /**
     * set OnOptionClickListener
     * OnOptionClickListener
     */
    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * update follow user state
     */
    public void setFollowImage(String status) {
        // Any other status, null included, matches no branch and leaves both mIsFollowedUser and
        // the icon unchanged; "followed" and "followEachOther" both count as followed and differ
        // only in icon.
        if ("unFollow".equals(status)) {
            mIsFollowedUser = false;
            mFollowUserImageView.setImageResource(R.mipmap.thread_unfollow);
        } else if ("followed".equals(status)) {
            mIsFollowedUser = true;
            mFollowUserImageView.setImageResource(R.mipmap.thread_follow);
        } else if ("followEachOther".equals(status)) {
            mIsFollowedUser = true;
            mFollowUserImageView.setImageResource(R.mipmap.thread_follow_eachother);
        }
    }

    /**
     * update report text and image
     */
    public void updateReport(boolean isReported) {
        // Icon, label and colour change together; onClick later reads the label text back to
        // decide whether a report tap is still allowed.
        mReportImageView.setImageResource(isReported ? R.mipmap.thread_report : R.mipmap.thread_unreport);
        mReportTextView.setText(isReported ? R.string.has_reported : R.string.report);
        mReportTextView.setTextColor(getResources().getColor(isReported ? R.color.text5 : R.color.theme_orange));
    }

    /**
     * update follow question image
     */
    public void updateFollowQuestion(boolean isFollowed) {
        mFollowQuestionImageView.setImageResource(isFollowed ? R.mipmap.icon_question_followed : R.mipmap.icon_question_unfollowed);
    }

    public void addAnswerCount() {
        // The count lives only in the text of mAnswerTextView: it is parsed, incremented and
        // written back, then reread for the summary label. For example, "4" becomes "5" and the
        // summary shows 5 with the fixed suffix. Text that is not a whole number, such as an empty
        // label before updateQuestion, throws NumberFormatException.
        int answerCount = Integer.valueOf(mAnswerTextView.getText().toString()) + 1;
        mAnswerTextView.setText(String.valueOf(answerCount));
        mAnswerCountTextView.setText(Integer.valueOf(mAnswerTextView.getText().toString()) + "人回答");
    }

    /**
     * When isFollowAndReport is true, the follow icon, report state and follow-button visibility
     * keep their current values, and only the content and counters are refreshed from the model.
     */
    public void updateQuestion(QuestionDetailModel questionDetailModel, boolean isFollowAndReport) {
        setTitle(questionDetailModel);
        setTags(questionDetailModel);
        // Loads the author avatar with a circle transform. On failure the listener loads the
        // bundled default avatar into the same view, and returning false in both callbacks leaves
        // the loader's normal handling in place.
        ImageUtil.loadImageWithTransformation(getContext(), questionDetailModel.getUser().getAvatarUrl(),
                mAvatarImageView, R.mipmap.avatar, new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        ImageUtil.loadImageWithTransformation(getContext(),
                                R.mipmap.avatar, mAvatarImageView, -1, null,
                                new CircleTransformation(getContext()));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model,
                                                   Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                },
                new CircleTransformation(getContext()));
        mUserNameTextView.setText(questionDetailModel.getUser().getUsername());
        mRoleTextView.setText(questionDetailModel.getUser().getRole());
        mTimeTextView.setText(CommonUtils.formatTime(questionDetailModel.getCreatedAt()));
        mReadTextView.setText(String.valueOf(questionDetailModel.getViewCount()));
        mAnswerTextView.setText(String.valueOf(questionDetailModel.getAnswerCount()));
        if (!isFollowAndReport) {
            setFollowImage(questionDetailModel.getUser().getFollowed());
            updateReport(questionDetailModel.isReported());
            // The follow icon is made visible only for authors other than the signed-in user;
            // nothing here hides it again, so its starting visibility comes from the layout.
            if (questionDetailModel.getUser().getId() != CookieUtils.getInstance().getCommunityUserId()) {
                mFollowUserImageView.setVisibility(VISIBLE);
            }
            mReportLayout.setVisibility(VISIBLE);
        }
        // Status 0 shows the reply area and the follow-question button; any other status, such as
        // the -1 and -2 that setTitle marks with badges, hides both.
        mAllReplyLayout.setVisibility(questionDetailModel.getStatus() == 0 ? VISIBLE : GONE);
        mFollowQuestionImageView.setVisibility(questionDetailModel.getStatus() == 0 ? VISIBLE : GONE);
        // This runs after the branch above, so the final report visibility always follows
        // authorship, whatever isFollowAndReport was: hidden on the user's own question and
        // visible otherwise.
        mReportLayout.setVisibility(questionDetailModel.getUser().getId() == CookieUtils.getInstance().getCommunityUserId()
                ? GONE : VISIBLE);
        updateFollowQuestion(questionDetailModel.isFollowed());
        mAnswerTextView.setText(String.valueOf(questionDetailModel.getAnswerCount()));
        // The summary label is built from the model count, so it matches the number set just
        // above.
        mAnswerCountTextView.setText(questionDetailModel.getAnswerCount() + "人回答");
    }

    /**
     * Each badge is a string with a leading space whose text after the space is covered by an
     * image span, so only the image is drawn and the space separates badges. Example: title "Why?"
     * with isExcellent 1, order 0, status -2 and score 20 becomes "Why?", the excellent badge, the
     * checking badge, the reward icon, a space, "20" in the reward colour and a trailing space.
     */
    private void setTitle(QuestionDetailModel questionDetailModel) {
        SpannableStringBuilder spennableStringBuilder = new SpannableStringBuilder(questionDetailModel.getTitle());
        // The excellent badge appears only when the flag is exactly 1.
        if (questionDetailModel.getIsExcellent() == 1) {
            SpannableString spannableString = new SpannableString(" 精华");
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.thread_excellent);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, 1);
            spannableString.setSpan(imageSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spennableStringBuilder.append(spannableString);
        }
        // Any positive order adds the thread_top badge; zero or negative adds nothing.
        if (questionDetailModel.getOrder() > 0) {
            SpannableString spannableString = new SpannableString(" 置顶");
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.thread_top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, 1);
            spannableString.setSpan(imageSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spennableStringBuilder.append(spannableString);
        }
        // Status -1 and -2 are mutually exclusive and add the unpass or checking badge; every
        // other status adds neither.
        if (questionDetailModel.getStatus() == -1) {
            SpannableString spannableString = new SpannableString(" 未通过");
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.thread_unpass);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, 1);
            spannableString.setSpan(imageSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spennableStringBuilder.append(spannableString);
        } else if (questionDetailModel.getStatus() == -2) {
            SpannableString spannableString = new SpannableString(" 审核中");
            Drawable drawable = getContext().getResources().getDrawable(R.mipmap.thread_checking);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, 1);
            spannableString.setSpan(imageSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spennableStringBuilder.append(spannableString);
        }
        // The reward icon is always appended and uses the VerticalImageSpan constructor without
        // the extra argument that the badges pass.
        SpannableString spannableString = new SpannableString(" 智慧果");
        Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_reward);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
        spannableString.setSpan(imageSpan, 1, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spennableStringBuilder.append(spannableString).append(" ");
        // The span covers every digit of the score and draws it with size 10 in the reward colour,
        // through CustomTextColorAndVerticalCenterSpan.
        SpannableString score = new SpannableString(String.valueOf(questionDetailModel.getScore()));
        score.setSpan(new CustomTextColorAndVerticalCenterSpan(getContext(), 10, getContext()
                .getResources().getColor(R.color.reward)), 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spennableStringBuilder.append(score);
        mTitleTextView.setText(spennableStringBuilder.append(" "));
    }

    private void setTags(QuestionDetailModel questionDetailModel) {
        // Clearing first makes a repeated updateQuestion replace the tags instead of adding
        // duplicates; an empty list leaves the row empty, and a null list throws in the loop.
        mTagLayout.removeAllViews();
        for (final TagTypeModel.TagModel tag : questionDetailModel.getTags()) {
            final TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = CommonUtils.dip2px(getContext(), 6);
            textView.setText(tag.getName());
            textView.setTextSize(11.8f);
            textView.setTextColor(getContext().getResources().getColor(R.color.warm_grey));
            textView.setLayoutParams(layoutParams);
            // Each click handler captures its own tag, so a tap forwards that tag's name and id to
            // the listener.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnOptionClickListener != null) {
                        mOnOptionClickListener.goTag(tag.getName(), tag.getId());
                    }
                }
            });
            mTagLayout.addView(textView);
        }
    }

    @Override
    public void onClick(View view) {
        // Follow, report and follow-question first require a community user name; when it is
        // empty, the nickname page opens and nothing else happens. A tap on the author block skips
        // this check.
        if (view.getId() == R.id.iv_follow) {
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                return;
            }
            if (mOnOptionClickListener != null) {
                // Unfollowing asks for confirmation and following does not, but both end in the
                // same followUser call, which carries no direction, so the listener decides
                // whether to follow or unfollow.
                if (mIsFollowedUser) {
                    CommunityDialogManager.getInstance().showConfirmDialog(getContext(), R.string.unfollow_user,
                            new ConfirmDialog.OnConfirmButtonClickListener() {
                                @Override
                                public void onSure() {
                                    mOnOptionClickListener.followUser();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    mOnOptionClickListener.followUser();
                }
            }
        } else if (view.getId() == R.id.rl_report) {
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                return;
            }
            // A report is sent only while the label text differs from the fixed reported text
            // compared here.
            if (mOnOptionClickListener != null && !mReportTextView.getText().toString().equals("已举报")) {
                mOnOptionClickListener.reportQuestion();
            }
        } else if (view.getId() == R.id.rl_user) {
            if (mOnOptionClickListener != null) {
                mOnOptionClickListener.goUserCenter();
            }
        } else if (view.getId() == R.id.iv_follow_question) {
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                return;
            }
            if (mOnOptionClickListener != null) {
                mOnOptionClickListener.followQuestion();
            }
        }
    }

    private void initWebView() {
        WebViewUtils.setWebSettings(mWebView.getSettings());
        WebViewUtils.setWebContentsDebugging(mWebView);
        // JavaScript prompt() is the call channel into Java: the message goes to
        // FXJSBridge.callJava, its return value becomes the prompt's result, and returning true
        // means no prompt dialog is shown.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.confirm(FXJSBridge.callJava(view, message));
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts as true, so links handled below do not load inside the WebView.
                boolean shouldOverride = true;
                // Any URL starting with http, https included, goes to the configured external
                // handler and is not loaded here.
                if (url.startsWith("http")) {
                    CommunityConfig.mCommunityConfigListener.showUrlResource(getContext(), url);
                } else if (url.startsWith("file:///user/")) {
                    String userId = url.substring(url.lastIndexOf("/") + 1);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("user_id", Integer.valueOf(userId));
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                    } catch (NumberFormatException e) {
                        // not a numeric user id; the link is ignored
                    }
                } else {
                    // Any other scheme falls back to the WebViewClient default.
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return shouldOverride;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // After each page load, the script first reports the body height to Java through
                // the bridge's getWebViewHeight call. It then collects the src of every image that
                // getImageWithOutAClass('face') returns, and each of those images, when tapped,
                // sends its own src and the shared full list to browseImage. If the page lacks
                // that helper, the script throws there, after the height has already been sent.
                mWebView.loadUrl("javascript:(function(){" +
                        "window.FXJSBridge.callMethod('JsInvokeJavaScope', 'getWebViewHeight',"
                        + "{'data':{'height':document.body.getBoundingClientRect().height}}, null);"
                        + "var objs = getImageWithOutAClass('face'); "
                        + "var paths = new Array(); "
                        + "for(var i=0;i<objs.length;i++){"
                        + "paths[i]=objs[i].src;"
                        + "}"
                        + "for(var i=0;i<objs.length;i++) " +
                        " {   " +
                        "  objs[i].onclick=function() " +
                        "    {" +
                        "          window.FXJSBridge.callMethod('JsInvokeJavaScope', 'browseImage',{'data':{'path':this.src, 'paths':paths}}, null); " +
                        "   }" +
                        " } " +
                        "})()");
            }
        });

    }

    public WebView getWebView() {
        return mWebView;
    }

    public void updateWebViewHeight(int height) {
        // The page height is in CSS pixels, so it is scaled by screen density and a fixed 140
        // pixels is added; the width is the full screen width. Example: height 500 at density 2.0
        // gives 1140 pixels.
        mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources()
                .getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density + 140)));
    }

    public void destoryView() {
        // Detaches the WebView and clears its children before destroying it; a destroyed WebView
        // cannot be used again, so getWebView should not be relied on after this call.
        mWebLayout.removeAllViews();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Hands to the host the actions this view cannot carry out itself; only goTag receives data,
     * the tag's name and id.
     */
    public interface OnOptionClickListener {
        void reportQuestion();

        void followQuestion();

        void followUser();

        void goUserCenter();

        void goTag(String tagName, int tagId);
    }

}
