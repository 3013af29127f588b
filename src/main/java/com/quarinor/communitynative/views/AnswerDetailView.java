/*
 * Shows one answer's detail. init inflates the layout, creates an X5 WebView from the application
 * context, adds it to ll_web, and wires the follow, report, user and adopt taps to a host-supplied
 * OnOptionClickListener. updateData fills the title, author, time, HTML body, follow, report and
 * adopt states and the reply count from an AnswerDetailModel. loadUrl loads other body text and
 * may warn about video when Wi-Fi is off. Each finished page runs injected JavaScript that reports
 * the body height and hooks image taps through FXJSBridge; the height can be applied with
 * updateWebViewHeight. destoryView detaches and destroys the WebView.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.events.UserCenterEvent;
import com.quarinor.communitynative.jsbridge.FXJSBridge;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.AnswerDetailModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HtmlUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.NetworkUtils;
import com.quarinor.communitynative.utils.WebViewUtils;
import com.quarinor.communitynative.views.editor.CustomTextColorAndVerticalCenterSpan;
import com.quarinor.communitynative.views.expandableview.NoLineClickableSpan;
import com.quarinor.communitynative.views.expandableview.TextViewFixTouchConsume;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

public class AnswerDetailView extends RelativeLayout {

    /**
     * Format shared by updateData and insertReply. %d takes mReplyCount.
     */
    private static final String ALL_REPLY_COUNT = "全部回复(%d)";
    private static final String GO_QUESTION_DETAIL = "查看问题详情";
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private TextView mUserNameTextView;
    private TextView mRoleTextView;
    private TextView mTimeTextView;
    private ImageView mFollowImageView;
    private RelativeLayout mReportLayout;
    private ImageView mReportImageView;
    private TextView mReportTextView;
    private LinearLayout mAllReplyLayout;
    private RelativeLayout mUserLayout;
    private ImageView mAdoptImageView;
    private TextView mReplyCountTextView;
    private OnOptionClickListener mOnOptionClickListener;
    private WebView mWebView;
    private LinearLayout mWebLayout;
    private int mReplyCount;
    /**
     * Set only by setFollowImage. It decides whether a follow tap asks for confirmation first.
     */
    private boolean isFollowed;

    public AnswerDetailView(Context context) {
        super(context);
        init(context);
    }

    public AnswerDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnswerDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_answer_detail, this);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mAvatarImageView = (ImageView) findViewById(R.id.iv_user);
        mUserNameTextView = (TextView) findViewById(R.id.tv_username);
        mRoleTextView = (TextView) findViewById(R.id.tv_role);
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mFollowImageView = (ImageView) findViewById(R.id.iv_follow);
        mReportLayout = (RelativeLayout) findViewById(R.id.rl_report);
        mReportImageView = (ImageView) findViewById(R.id.iv_report);
        mReportTextView = (TextView) findViewById(R.id.tv_report);
        mAllReplyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        mUserLayout = (RelativeLayout) findViewById(R.id.rl_user);
        mAdoptImageView = (ImageView) findViewById(R.id.iv_adopt);
        mReplyCountTextView = (TextView) findViewById(R.id.tv_reply_count);
        mWebLayout = (LinearLayout) findViewById(R.id.ll_web);
        // Built from the application context held by CommunityConfig rather than this view's
        // context, and added to the layout in code.
        mWebView = new WebView(CommunityConfig.ZLApplication);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mWebLayout.addView(mWebView);
        initWebView();
        mFollowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty community user name counts as logged out. The tap then opens the F_NICK
                // fragment instead of reaching the listener.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    // 未登录时跳转到登录页
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else if (null != mOnOptionClickListener) {
                    // When already following, a confirm dialog comes first. Both paths call
                    // followUser, so the listener must decide between follow and unfollow itself.
                    if (isFollowed) {
                        CommunityDialogManager.getInstance().showConfirmDialog(getContext(), R.string
                                .unfollow_user, new ConfirmDialog.OnConfirmButtonClickListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSure() {
                                mOnOptionClickListener.followUser();
                            }
                        });
                    } else {
                        mOnOptionClickListener.followUser();
                    }
                }

            }
        });
        mReportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else if (null != mOnOptionClickListener && !mReportTextView.getText().toString().equals("已举报")) {
                    mOnOptionClickListener.reportAnswer();
                }
            }
        });
        // Unlike follow and report, the user and adopt taps do no login check.
        mUserLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnOptionClickListener) {
                    mOnOptionClickListener.goUserCenter();
                }
            }
        });
        mAdoptImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnOptionClickListener) {
                    mOnOptionClickListener.adoptAnswer();
                }
            }
        });
    }

    public void loadUrl(String body) {
        // Newlines become <br> before HtmlUtils wraps the body into a page.
        body = body.replace("\n", "<br>");
        String webData = HtmlUtils.createHtml(body);
        // The Wi-Fi tip appears only when the page has an iframe and Wi-Fi is off. The page loads
        // either way, and the tip's button does nothing.
        if (HtmlUtils.containsIframe(webData)) {
            if (!NetworkUtils.isWifiConnected(getContext())) {
                CommunityDialogManager.getInstance().showTipDialog(getContext(), R.string
                                .friendly_reminder, R.string.advice_watching_video_with_wifi, R.string.understand,
                        R.style.VideoDialog, R.color.white, new TipDialog.OnTipButtonClickListener() {
                            @Override
                            public void onSure() {
                            }
                        });
            }
        }
        // With the asset base URL, relative paths in the HTML resolve against the app's assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        mOnOptionClickListener = onOptionClickListener;
    }

    public void setFollowImage(String isFollow) {
        // Any value other than these three leaves both the icon and isFollowed unchanged.
        if ("unFollow".equals(isFollow)) {
            isFollowed = false;
            mFollowImageView.setImageResource(R.mipmap.thread_unfollow);
        } else if ("followed".equals(isFollow)) {
            isFollowed = true;
            mFollowImageView.setImageResource(R.mipmap.thread_follow);
        } else if ("followEachOther".equals(isFollow)) {
            isFollowed = true;
            mFollowImageView.setImageResource(R.mipmap.thread_follow_eachother);
        }
    }

    public void updateReport(boolean isReported) {
        mReportImageView.setImageResource(isReported ? R.mipmap.thread_report : R.mipmap.thread_unreport);
        mReportTextView.setText(isReported ? R.string.has_reported : R.string.report);
        mReportTextView.setTextColor(getResources().getColor(isReported ? R.color.text5 : R.color.theme_orange));
    }

    public void upadteAdpot(boolean isAdopted) {
        mAdoptImageView.setImageResource(isAdopted ? R.mipmap.answer_adopt : R.mipmap.answer_not_adopt);
    }

    public void updateData(AnswerDetailModel answerDetailModel, boolean isQuestion) {
        // The title is built as the question title, then " " and the orange clickable "查看问题详情"
        // only when isQuestion is false, then a trailing space.
        SpannableStringBuilder ssb = new SpannableStringBuilder(answerDetailModel.getQuestion().getTitle());
        if (!isQuestion) {
            ssb.append(" ");
            SpannableString spannableString = new SpannableString(GO_QUESTION_DETAIL);
            spannableString.setSpan(new CustomTextColorAndVerticalCenterSpan(getContext(), 12, getContext()
                            .getResources().getColor(R.color.theme_orange)), 0,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new NoLineClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (null != mOnOptionClickListener) {
                        mOnOptionClickListener.goQuestionDetail();
                    }
                }
            }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        }
        ssb.append(" ");
        mTitleTextView.setText(ssb);
        // Without this movement method, the clickable span in the title would not receive taps.
        mTitleTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        ImageUtil.loadImageByPath(getContext(), answerDetailModel.getUser().getAvatarUrl(),
                mAvatarImageView, R.mipmap.avatar, new RequestListener() {
                    // On failure, this reloads the default avatar with the circle transform.
                    // Returning false leaves Glide's own failure handling in place.
                    @Override
                    public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
                        // 头像加载失败时显示默认头像
                        ImageUtil.loadImageWithTransformation(getContext(), R.mipmap.avatar,
                                mAvatarImageView, -1, null, new CircleTransformation(getContext()));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target
                            target, boolean fromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }, new CircleTransformation(getContext()));
        mUserNameTextView.setText(answerDetailModel.getUser().getUsername());
        mRoleTextView.setText(answerDetailModel.getUser().getRole());
        mTimeTextView.setText(CommonUtils.formatTime(answerDetailModel.getCreatedAt()));
        String webData = HtmlUtils.createHtml(answerDetailModel.getBody().replace("\n", "<br>"));
        mWebView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
        setFollowImage(answerDetailModel.getUser().getFollowed());
        updateReport(answerDetailModel.isReported());
        // Visible when the viewer asked the question, did not write this answer, no answer is
        // accepted yet (answerId below 0) and the question is in its adopt period, or when this
        // answer is the accepted one. Example: viewer 7 asked, author 9, answerId -1, in period
        // gives VISIBLE. An answerId equal to this answer's id gives VISIBLE for any viewer.
        mAdoptImageView.setVisibility((CookieUtils.getInstance().getCommunityUserId() == answerDetailModel
                .getQuestion().getUserId() && answerDetailModel.getUser().getId() != CookieUtils.getInstance()
                .getCommunityUserId() && (answerDetailModel.getQuestion().getAnswerId() < 0 && answerDetailModel
                .getQuestion().isInAdoptPeriod())) || answerDetailModel.getQuestion().getAnswerId() == answerDetailModel
                .getId() ? VISIBLE : GONE);
        upadteAdpot(answerDetailModel.getAdopted() == 1);
        // The follow icon is shown only for other users' answers. It is never hidden here, so for
        // one's own answer it keeps the layout's visibility.
        if (answerDetailModel.getUser().getId() != CookieUtils.getInstance().getCommunityUserId()) {
            mFollowImageView.setVisibility(VISIBLE);
        }
        mReportLayout.setVisibility(VISIBLE);
        // The reply section appears only when the status is 0.
        mAllReplyLayout.setVisibility(answerDetailModel.getStatus() == 0 ? VISIBLE : GONE);
        // This hides report on the viewer's own answer.
        mReportLayout.setVisibility(answerDetailModel.getUser().getId() != CookieUtils.getInstance()
                .getCommunityUserId() ? VISIBLE : GONE);
        // Kept in a field so insertReply can bump the count without a reload.
        mReplyCount = answerDetailModel.getCommentCount();
        mReplyCountTextView.setText(String.format(ALL_REPLY_COUNT, mReplyCount));
    }

    private void initWebView() {
        WebViewUtils.setWebSettings(mWebView.getSettings());
        WebViewUtils.setWebContentsDebugging(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                // The JS prompt serves as the bridge channel. Its message goes to
                // FXJSBridge.callJava, the return value answers the prompt, and returning true
                // stops the native prompt dialog.
                result.confirm(FXJSBridge.callJava(view, message));
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    CommunityConfig.mCommunityConfigListener.showUrlResource(getContext(), url);
                } else if (url.startsWith("file:///user/")) {
                    int start = url.lastIndexOf("/");
                    url = url.substring(start + 1);
                    try {
                        EventBus.getDefault().post(new UserCenterEvent(Integer.valueOf(url)));
                    } catch (NumberFormatException e) {
                        // 用户ID无效时不跳转
                    }
                } else {
                    // Any other scheme gets the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script sends the body's CSS height through FXJSBridge's getWebViewHeight. It
                // then sets an onclick on each image returned by the page's
                // getImageWithOutAClass('face'), which calls browseImage with that image's src and
                // all collected srcs.
                mWebView.loadUrl("javascript:(function(){window.FXJSBridge.callMethod('JsInvokeJavaScope', " +
                        "'getWebViewHeight',{'data':{'height':document.body.getBoundingClientRect().height}}, null)" +
                        ";var objs = getImageWithOutAClass('face'); var paths = new Array(); for(var i=0;i<objs" +
                        ".length;i++){paths[i]=objs[i].src;}for(var i=0;i<objs.length;i++)  {    objs[i]" +
                        ".onclick=function()      {          window.FXJSBridge.callMethod('JsInvokeJavaScope', " +
                        "'browseImage',{'data':{'path':this.src, 'paths':paths}}, null);    }  }})()");
            }
        });
    }

    public void updateWebViewHeight(int height) {
        // Width is the screen width in pixels. Height is the reported CSS height times density
        // plus 140 pixels. Example: height 300 at density 2 gives 740.
        mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                (int) (height * getResources().getDisplayMetrics().density + 140)));
    }

    public void insertReply() {
        // Only the local count and label change. No model is touched.
        mReplyCount++;
        mReplyCountTextView.setText(String.format(ALL_REPLY_COUNT, mReplyCount));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void destoryView() {
        // The WebView is detached from ll_web before destroy is called.
        mWebLayout.removeAllViews();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Interface for layout click listener.
     */
    public interface OnOptionClickListener {
        void adoptAnswer();

        void followUser();

        void reportAnswer();

        void goUserCenter();

        void goQuestionDetail();
    }
}
