/*
 * Shows the forum in a WebView inside the host activity's pager and tracks whether the last load
 * worked, switching between the page and a reload layout. As the page moves between a forum home
 * URL and deeper pages, it hides or shows the activity's bottom navigation bar and the back and
 * close buttons. Event-bus subscribers handle sharing, exit and logout, and each acts only when
 * the event's web view is this fragment's. File-chooser requests from the page open an image or
 * camera chooser, and onActivityResult passes the chosen Uri back to the stored page callback.
 * bindViews must run before initExtraViews, because the latter attaches listeners to the fields
 * the former sets.
 */
package com.quarinor.zlapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ClientListRefreshEvent;
import com.quarinor.zlapp.events.ExitConfirmEvent;
import com.quarinor.zlapp.events.HideShareEvent;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.events.ShareContentEvent;
import com.quarinor.zlapp.events.ShowShareEvent;
import com.quarinor.zlapp.events.WebViewEvent;
import com.quarinor.zlapp.helper.AppStateFlags;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.jsbridge.FXJSBridge;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.models.share.ShareInfo;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.views.ToastUtil;
import com.quarinor.zlapp.views.BottomNavigationBar;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.ShareBoardView;
import com.quarinor.zlapp.advertising.ShareBoardPresenter;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainCommunityFragment extends BaseFragment {
    private static final String TAG = "MainCommunityFragment";
    /**
     * Request codes that tell onActivityResult which callback to answer: the single-Uri
     * uploadMessage or the Uri-array uploadMessages.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    private static final int REQUEST_FILE_CHOOSER_LOLLIPOP = 2;
    /**
     * Static, so it is shared by all instances. setUserVisibleHint clears it when it starts a
     * home-page load, and ClientListRefreshEvent and the exit confirmation set it again.
     */
    public static boolean refreshOnVisible = true;
    public static boolean needReload = true;//论坛首页是否需要重新加载
    /**
     * While true, onProgressChanged leaves needReload alone. onPageFinished resets it to false.
     */
    public static boolean keepNeedReload = false;
    /**
     * Output path picked by the latest createCameraIntent call. getCameraFileUri reads it back
     * when the chooser result carries no data.
     */
    private String cameraFilePath;
    private WebView communityWebView;
    private ProgressBar progressBar;
    private RelativeLayout reloadLayout;//断网提示页面
    private ImageView backButton;//返回
    private ImageView closeButton;//关闭
    private ImageView shareButton;//W5社区分享按钮
    private ImageView assistorIcon;//全版浮标
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Set true before a load starts and set false by the error callbacks. onPageFinished reads it
     * to choose between the web view and the reload layout.
     */
    private boolean loadSuccess;
    private Callback callback;
    private FXViewPager viewPager;
    private RelativeLayout viewPagerParent;
    private ShareBoardView shareBoard;
    private UMWeb umWeb;
    private ShareInfo shareInfo;
    private ShareBoardPresenter shareHelper;
    private View bottomBarLine;
    /**
     * Held from openImageChooser until onActivityResult delivers a value, then cleared.
     */
    private ValueCallback<Uri> uploadMessage;//js 拍照与选择本地图片回调
    private ValueCallback<Uri[]> uploadMessages;//5.0以上js拍照与选择本地图片回调
    /**
     * Set by the first back press that has no history left, and reset by a runnable posted for
     * 1000 ms later.
     */
    private boolean exitPending = false;//是否退出应用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_main_community, container, false));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //切换到论坛页面时按需刷新论坛主页
            if (refreshOnVisible) {
                // Returns early when a forum home URL is already showing. This leaves
                // refreshOnVisible true and skips both the bottom-bar check and the super call
                // below.
                if (communityWebView.getUrl() != null && (communityWebView.getUrl().equals(FactoryinfoFragment.communityUrl) || communityWebView.getUrl().equals(AppPreferences.getInstance().getForumDomain()))) {
                    return;
                }
                // Set before loadUrl so that onPageFinished counts the load as a success unless an
                // error callback clears the flag first.
                loadSuccess = true;
                refreshOnVisible = false;
                needReload = true;
                // URL choice: an overridden community URL wins; otherwise the stored forum domain
                // is used if it is non-empty, else the community URL.
                if (FactoryinfoFragment.communityUrlOverridden) {
                    communityWebView.loadUrl(FactoryinfoFragment.communityUrl);
                } else {
                    if (!TextUtils.isEmpty(AppPreferences.getInstance().getForumDomain())) {
                        communityWebView.loadUrl(AppPreferences.getInstance().getForumDomain());
                    } else {
                        communityWebView.loadUrl(FactoryinfoFragment.communityUrl);
                    }
                }
            }
            // A visible back button means a sub-page is open, so the bottom bar is hidden again
            // whenever the tab becomes visible.
            if (backButton.getVisibility() == View.VISIBLE) {
                hideBottomBar();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Registered here and unregistered in onDestroy. Every @Subscribe handler below depends on
        // this.
        EventBus.getDefault().register(this);
        communityWebView = (WebView) view.findViewById(R.id.community);
        progressBar = (ProgressBar) view.findViewById(R.id.community_webview_progress);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.community_web_reload);
        backButton = (ImageView) view.findViewById(R.id.community_webview_back);
        closeButton = (ImageView) view.findViewById(R.id.community_webview_close);
        // These views are looked up in the host activity, not in the fragment layout.
        // hideBottomBar and showBottomBar resize the pager inside its RelativeLayout parent.
        bottomNavigationBar = (BottomNavigationBar) getActivity().findViewById(R.id.bnb);
        viewPager = (FXViewPager) getActivity().findViewById(R.id.vp);
        viewPagerParent = (RelativeLayout) viewPager.getParent();
        bottomBarLine = getActivity().findViewById(R.id.line_bottombar);
        shareBoard = (ShareBoardView) view.findViewById(R.id.shareboard);
        //W5社区分享按钮
        shareButton = (ImageView) view.findViewById(R.id.community_webview_share);
        //全版浮标
        assistorIcon = (ImageView) view.findViewById(com.quarinor.communitynative.R.id.img_reload);
    }

    @Override
    protected void initExtraViews(View view) {
        super.initExtraViews(view);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The presenter is bound to the share board once. The ShareContentEvent handler later
        // gives it the data to share.
        shareHelper = new ShareBoardPresenter(getActivity());
        shareHelper.setShareBoardView(shareBoard);
        //全版浮标
        ImageLoader2.loadResourceWithPlaceholder(getContext(), com.quarinor.communitynative.R.mipmap.icon_assistor, assistorIcon, ImageView.NO_ID);
        communityWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                FileLogger.debug(TAG, "url:" + url);
                // Only logs the URL and returns the superclass decision, so navigation stays
                // inside the web view as the superclass handles it.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The older callback marks every reported error as a failure. The request-based
                // overload below reacts only to main-frame errors, so a failed image or script
                // there does not bring up the reload layout.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                UMengUtils.logEvent(getContext(), "MAIN_PAGE_FORUM_LOAD_FAIL");
                loadSuccess = false;
                needReload = true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (webResourceRequest.isForMainFrame()) {
                    UMengUtils.logEvent(getContext(), "MAIN_PAGE_FORUM_LOAD_FAIL");
                    loadSuccess = false;
                    needReload = true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
                keepNeedReload = false;
                // A success shows the page, hides the reload layout and records a module entry on
                // every successful page, not only the home page. A failure does the reverse and
                // asks for a reload.
                if (loadSuccess) {
                    needReload = false;
                    if (url.equals(FactoryinfoFragment.communityUrl) || url.equals(AppPreferences.getInstance().getForumDomain())) {
                        UMengUtils.logEvent(getContext(), "MAIN_PAGE_FORUM_LOAD_SUCCESS");
                    }
                    communityWebView.setVisibility(View.VISIBLE);
                    reloadLayout.setVisibility(View.GONE);
                    //埋点统计社区页
                    ModuleInfo communityModuleInfo = new ModuleInfo(System.currentTimeMillis(), "1_023");
                    PointUploader.recordModule(communityModuleInfo);
                } else {
                    needReload = true;
                    reloadLayout.setVisibility(View.VISIBLE);
                    communityWebView.setVisibility(View.GONE);
                }
            }
        });
        communityWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
                // A JS prompt serves as the page-to-Java channel. The message goes to
                // FXJSBridge.callJava, and its return string is sent back as the prompt answer.
                // Returning true tells the WebView the prompt was handled, so no dialog appears.
                String returnData = FXJSBridge.callJava(webView, message);
                result.confirm(returnData);
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                String currentUrl = communityWebView.getUrl();
                // Runs on every progress tick. Home means the community URL, the forum domain, or
                // the forum domain with a trailing slash. With domain D, a page at D + "/" counts
                // as home and brings the bar back, while D + "/t/1" hides it. The visibility
                // checks keep each animation from restarting on every tick.
                if (currentUrl != null && (currentUrl.equals(FactoryinfoFragment.communityUrl) || currentUrl.equals(AppPreferences.getInstance().getForumDomain()) || currentUrl.equals(AppPreferences.getInstance().getForumDomain() + "/"))) {
                    if (backButton.getVisibility() == View.VISIBLE) {
                        backButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        showBottomBar();
                    }
                } else if (currentUrl != null) {
                    if (backButton.getVisibility() == View.GONE) {
                        hideBottomBar();
                    }
                }
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // A load in progress clears needReload unless keepNeedReload holds it.
                    // onPageFinished or an error callback then sets the final value.
                    if (!keepNeedReload) {
                        needReload = false;
                    }
                    // Below 100 the bar is shown and updated; exactly 100 hides it.
                    progressBar.setProgress(newProgress);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The WebView calls openFileChooser with one, two or three arguments. Each of
                // these three overloads drops the extra arguments and goes through
                // openImageChooser.
                openImageChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openImageChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openImageChooser(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Newer file-chooser path: stores the Uri-array callback. Returning true promises
                // that onActivityResult will answer it, even with an empty array.
                uploadMessages = filePathCallback;
                Intent intent = createChooserIntent();
                startActivityForResult(intent, REQUEST_FILE_CHOOSER_LOLLIPOP);
                return true;
            }
        });
        WebSettings settings = communityWebView.getSettings();
        WebViewUtils2.appendUserAgent(settings, getContext());
        WebViewUtils2.configureWebSettings(settings);
        WebViewUtils2.enableDebugging(communityWebView);
        communityWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asking parents not to intercept on every touch stops the pager from taking
                // horizontal swipes meant for the page. Returning false still lets the web view
                // handle the event.
                communityWebView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before reload so that a clean finish shows the web view again. An error
                // during the reload clears the flag again.
                loadSuccess = true;
                MainCommunityFragment.this.communityWebView.reload();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from bindViews. The web view is destroyed and the activity-owned
        // views are dropped with the fragment.
        EventBus.getDefault().unregister(this);
        communityWebView.destroy();
        viewPager = null;
        bottomNavigationBar = null;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewEvent event) {
        // Events from any WebView travel on the same bus, so each handler here checks that the
        // event's web view is this fragment's before acting.
        if (event.getWebView() == communityWebView) {
            // Starts the delegate activity through the base-class helper with code 115 and both
            // flags set to true.
            startDelegateActivityWithFlags(115, true, true);
        }
    }

    /**
     * 标记论坛主页需要刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClientListRefreshEvent event) {
        needReload = true;
        refreshOnVisible = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // A new Callback wraps this web view on each logout and replaces the previous one held in
        // the field.
        callback = new Callback(communityWebView, 0);
        callback.logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowShareEvent showShareEvent) {
        if (showShareEvent.webView == communityWebView) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideShareEvent hideShareEvent) {
        if (hideShareEvent.webView == communityWebView) {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareContentEvent event) {
        if (event.getWebView() == communityWebView) {
            shareInfo = event.getShareInfo();
            // Builds the share payload from the page's ShareInfo. An empty description falls back
            // to a fixed prompt text, and an empty image URL falls back to the launcher icon.
            umWeb = new UMWeb(shareInfo.getUrl());
            umWeb.setTitle(shareInfo.getTitle());
            if (!TextUtils.isEmpty(shareInfo.getDesc())) {
                umWeb.setDescription(shareInfo.getDesc());
            } else {
                umWeb.setDescription("点击可查看详情");
            }
            if (!TextUtils.isEmpty(shareInfo.getImg())) {
                umWeb.setThumb(new UMImage(getContext(), shareInfo.getImg()));
            } else {
                umWeb.setThumb(new UMImage(getContext(), com.selleria.photo.R.mipmap.ic_launcher));
            }
            shareHelper.setShareData(umWeb, shareInfo);
            shareBoard.showBoard();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitConfirmEvent event) {
        if (event.getWebView() == communityWebView) {
            // Cancel does nothing. Confirm marks the forum for refresh, posts refresh and logout
            // events (this fragment's own handlers receive them too), clears the cloud-login flag,
            // then opens AccountActivity and finishes the current activity if it is still
            // attached.
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.will_you_exit, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    refreshOnVisible = true;
                    EventBus.getDefault().post(new ClientListRefreshEvent());
                    EventBus.getDefault().post(new LogoutEvent());
                    AppPreferences.getInstance().setCloudLoggedIn(false);
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), AccountActivity.class));
                        getActivity().finish();
                    }
                }
            });
        }
    }

    private Intent createChooserIntent() {
        // Builds an image content picker and adds camera capture as an extra initial choice. Each
        // call creates a new camera path, so cameraFilePath always matches the latest chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent camerAintent = createCameraIntent();
        Intent chooserIntent = Intent.createChooser(i, "选择操作");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camerAintent});
        return chooserIntent;
    }

    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a ZLApp folder under the public DCIM directory. The file is named from
        // the current time in milliseconds plus ".jpg", so repeated captures do not overwrite each
        // other.
        File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        System.out.println("externalDataDir:" + fileDir);
        File f = new File(fileDir.getAbsolutePath() + File.separator + "ZLApp");
        f.mkdirs();
        cameraFilePath = f.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        System.out.println("mcamerafilepath:" + cameraFilePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        return intent;
    }

    private void openImageChooser(ValueCallback<Uri> fileChoose) {
        // Stores the single-Uri callback for onActivityResult under REQUEST_FILE_CHOOSER.
        uploadMessage = fileChoose;
        Intent intent = createChooserIntent();
        startActivityForResult(intent, REQUEST_FILE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // The callback is cleared once answered. A result with no pending callback is ignored.
            if (null == uploadMessage)
                return;
            // Uses the picked content Uri when present; otherwise it falls back to the camera
            // file, which is null when no photo was saved.
            Uri result = data != null && data.getData() != null ? data.getData() : getCameraFileUri();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == REQUEST_FILE_CHOOSER_LOLLIPOP) {
            if (null == uploadMessages)
                return;
            Uri result = null;
            if (data != null && data.getData() != null) {
                result = data.getData();
            } else {
                result = getCameraFileUri();
            }
            if (result != null) {
                // The Uri-array callback receives one element, or an empty array when neither a
                // pick nor a camera file exists.
                uploadMessages.onReceiveValue(new Uri[]{result});
            } else {
                uploadMessages.onReceiveValue(new Uri[]{});
            }
            uploadMessages = null;
        }
    }

    private Uri getCameraFileUri() {
        Uri result = null;
        // Null when no camera intent was built or when the capture did not produce the file.
        if (!TextUtils.isEmpty(cameraFilePath)) {
            File cameraFile = new File(cameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.community_webview_back:
                // Goes back one history step. If more history remains, the close button appears so
                // the user can jump straight to the first page.
                if (communityWebView.canGoBack()) {
                    communityWebView.goBack();
                    if (communityWebView.canGoBack() && closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.community_webview_close:
                // The view stays hidden while it steps back through the whole history, then
                // reappears 500 ms later, so the intermediate pages are not shown as they load.
                communityWebView.setVisibility(View.INVISIBLE);
                while (communityWebView.canGoBack()) {
                    communityWebView.goBack();
                }
                communityWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        communityWebView.setVisibility(View.VISIBLE);
                    }
                }, 500);
                break;
            case R.id.community_webview_share:
                //埋点统计论坛分享点击事件
                UMengUtils.logEvent(getContext(), "FORUM_SHARE_CLICK");
                // Calls the page-side share function. The share board opens only after a
                // ShareContentEvent for this web view arrives.
                communityWebView.loadUrl("javascript:FXJSBridge.app_share()");
                break;
            default:
                break;
        }
    }

    private void hideBottomBar() {
        // Showing the back button marks sub-page mode. onProgressChanged and setUserVisibleHint
        // test that state.
        backButton.setVisibility(View.VISIBLE);
        communityWebView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that the heights are read after layout. The pager grows by the bar's
                // height and is pinned to the top: with a 1800 px pager and a 150 px bar it
                // becomes 1950 px.
                RelativeLayout.LayoutParams fviewpagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPager.getHeight() + bottomNavigationBar.getHeight());
                fviewpagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                viewPagerParent.updateViewLayout(viewPager, fviewpagerParams);
                bottomBarLine.setVisibility(View.GONE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // Slides the bar down by its own height while fading it out over 400 ms.
        set.playTogether(ObjectAnimator.ofFloat(bottomNavigationBar, "translationY",
                0,
                bottomNavigationBar.getHeight()), ObjectAnimator.ofFloat(bottomNavigationBar, "alpha",
                1,
                0));
        set.setDuration(400);
        set.start();
        communityWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once the 400 ms animation has ended. If still in sub-page mode, the bar is
                // removed from layout. If the pager has meanwhile left item index 3, showBottomBar
                // restores the bar.
                if (backButton.getVisibility() == View.VISIBLE) {
                    bottomNavigationBar.setVisibility(View.GONE);
                    if (viewPager.getCurrentItem() != 3) {
                        showBottomBar();
                    }
                }
            }
        }, 400);
    }

    private void showBottomBar() {
        // Makes the bar visible first so the 300 ms slide-up and fade-in can be seen. The listener
        // restores the pager to fill the space above the bar and shows the divider only when the
        // animation ends.
        bottomNavigationBar.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(bottomNavigationBar, "translationY",
                bottomNavigationBar.getHeight(),
                0), ObjectAnimator.ofFloat(bottomNavigationBar, "alpha",
                0,
                1));
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams fviewpagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fviewpagerParams.addRule(RelativeLayout.ABOVE, R.id.bnb);
                viewPagerParent.updateViewLayout(viewPager, fviewpagerParams);
                bottomBarLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void handleBackPressed() {
        // Mirrors the back button while web history exists. With no history, the first press shows
        // a toast and arms exitPending. A second press within 1000 ms clears the cloud session and
        // the app-state flags and finishes the activity.
        if (communityWebView.canGoBack()) {
            communityWebView.goBack();
            if (communityWebView.canGoBack() && closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (!exitPending) {
                ToastUtil.show(ZLApplication.getInstance(), "再点一次退出", android.widget.Toast.LENGTH_SHORT);
                exitPending = true;
                // The Handler uses the calling thread's looper, so exitPending is reset on that
                // same thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 1000);
            } else {
                RouterSession.getInstance().setCloudSessionActive(false);
                AppStateFlags.isAppRunning = false;
                AppStateFlags.isAppExited = true;
                getActivity().finish();
            }
        }
    }
}
