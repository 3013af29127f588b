/*
 * Hosts one web page in a fragment and adapts the header to it, with almost every choice keyed on
 * the title string passed in the arguments. onCreate reads the URL and titles, bindViews creates
 * the WebView in code and starts the first load, and initData wires the click listeners,
 * configures the WebView clients and picks the header controls for that title. The clients track
 * load errors, progress, page titles, file uploads and JavaScript prompt calls. EventBus
 * subscribers act on events for this fragment's WebView: they share, navigate, log out or hide the
 * action bar. Back handling steps through WebView history before it leaves the fragment.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.events.ShareToWeChatEvent;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.GameAccelerateActivity;
import com.quarinor.zlapp.advertising.ShareBoardPresenter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ClearCacheEvent;
import com.quarinor.zlapp.events.ClearCacheEvent2;
import com.quarinor.zlapp.events.ListenerEvent;
import com.quarinor.zlapp.events.OpenKcodeEvent;
import com.quarinor.zlapp.events.OpenMyRightsEvent;
import com.quarinor.zlapp.events.ReloadPageEvent;
import com.quarinor.zlapp.events.ScoreNotEnoughEvent;
import com.quarinor.zlapp.events.ShareInfoEvent;
import com.quarinor.zlapp.events.ShareWithTypeEvent;
import com.quarinor.zlapp.events.WebCallbackEvent;
import com.quarinor.zlapp.events.WebViewChangedEvent;
import com.quarinor.zlapp.events.WebViewCallbackEvent;
import com.quarinor.zlapp.events.WebViewHolderEvent;
import com.quarinor.zlapp.events.WebViewLoadedEvent;
import com.quarinor.zlapp.events.WebViewPublishEvent;
import com.quarinor.zlapp.events.WebViewReadyEvent;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.jsbridge.FXJSBridge;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.share.ShareInfo;
import com.quarinor.zlapp.models.share.SharePlatModule;
import com.quarinor.zlapp.models.share.ShareWithTypeInfo;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ShareBoardView;
import com.quarinor.zlapp.views.ShareUrlView;
import com.quarinor.zlapp.views.TipDialog2;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.wbtech.ums.UniqueIdManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonWebViewFragment extends BaseFragment implements View.OnClickListener,
        ListenerEvent.Listener, LoadingView, ShareBoardPresenter.ShareCallback {
    private static final String TAG = "CommonWebViewFragment";

    /**
     * Request codes that tell onActivityResult which upload callback is waiting: 1 for the
     * single-Uri callback, 2 for the Uri-array callback.
     */
    private static final int REQUEST_FILE_CHOOSER = 1;
    private static final int REQUEST_FILE_CHOOSER_MULTI = 2;

    /**
     * Rebuilt around the current WebView on each ClearCacheEvent so that its logout call reaches
     * the loaded page.
     */
    private Callback jsCallback;

    /**
     * When true, leaving the page starts the main activity instead of popping the fragment stack;
     * both onClick and handleBack read it.
     */
    private boolean closeOnBack = false;

    private WebView webView;
    private ShareBoardView shareBoardView;
    private ShareUrlView shareUrlView;
    private ImageView backImageView;
    private ImageView closeImageView;
    private ImageView closeLeftImageView;
    private ImageView shareButton;
    private RelativeLayout actionBar2;
    /**
     * URL from the arguments; ReloadPageEvent reloads it and the 可分享url page shares it.
     */
    private String pageUrl;
    /**
     * Title key from the arguments that selects nearly all page-specific behaviour;
     * onReceivedTitle overwrites it with 小斐资讯 when a page reports that title.
     */
    private String pageTitle;
    /**
     * Header text and share title used instead of pageTitle on the 可分享url and 发现页面 pages.
     */
    private String realTitle;
    private TextView webTitleView;
    private TextView webRightTextView;
    private ProgressBar progressBar;
    private RelativeLayout webContainer;
    private LinearLayout webReloadLayout;
    private TextView reloadTextView;

    private ShareInfo shareInfo;
    private UMWeb umWeb;

    /**
     * Pending upload callbacks, each held from launching the chooser until onActivityResult
     * delivers a result and sets it back to null.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Path the camera intent was told to write to; onActivityResult falls back to this file when
     * the chooser result carries no data Uri.
     */
    private String cameraFilePath;

    private ShareBoardPresenter shareManager;

    /**
     * Main-frame status of the current load: error callbacks set it to false and onPageFinished
     * reads it to show either the content or the reload panel. Back and reload reset it to true
     * before navigating.
     */
    private boolean loadSuccess;

    /**
     * Set when a page starts loading on the shop, order or 可分享url titles; from then on a back step
     * shows the left close icon to logged-in users. No code here sets it back to false.
     */
    private boolean pageStarted = false;

    /**
     * When true, onReceivedTitle copies each page's own title into the header.
     */
    private boolean useWebTitle = false;

    /**
     * Records that the status bar was recoloured for a themed page, so the next title change,
     * right-text tap or score dialog confirm restores the theme colour once and clears it.
     */
    private boolean statusBarChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the URL key is absent, pageUrl and both titles stay null.
        if (getArguments().containsKey(WebViewUtils2.LOAD_URL_KEY)) {
            pageUrl = getArguments().getString(WebViewUtils2.LOAD_URL_KEY);
            pageTitle = getArguments().getString("title");
            realTitle = getArguments().getString("trueTitle");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When the lucky-draw page is shown again, this re-applies its status bar colour and
            // flags it so a later title change restores the theme.
            if ("幸运抽奖".equals(pageTitle)) {
                ((DelegateActivity) getActivity()).setStatusBarBg(R.color.bg_lotto_top);
                statusBarChanged = true;
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        return initView(inflater.inflate(R.layout.activity_commonwebview, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        webContainer = view.findViewById(R.id.rl_web);
        // The WebView is built from the application context rather than the activity and added to
        // the container in code, so onDestroy must remove it from the container and destroy it.
        webView = new WebView(ZLApplication.getInstance().getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webContainer.addView(webView);
        webTitleView = view.findViewById(R.id.title_web);
        webRightTextView = view.findViewById(R.id.tv_right);
        progressBar = view.findViewById(R.id.common_webview_progress);
        reloadTextView = view.findViewById(R.id.tv_reload);
        backImageView = view.findViewById(R.id.common_webview_back);
        closeImageView = view.findViewById(R.id.common_webview_close);
        closeLeftImageView = view.findViewById(R.id.common_webview_close_left);
        shareButton = view.findViewById(R.id.common_webview_share);
        webReloadLayout = view.findViewById(R.id.common_web_reload);
        actionBar2 = view.findViewById(R.id.actionbar);
        shareBoardView = view.findViewById(R.id.shareboard);
        shareUrlView = view.findViewById(com.quarinor.communitynative.R.id.shareurl);

        // The presenter drives the share board. Only 小斐资讯 pages register this fragment as its
        // share callback, so onShareSuccess logs only for them.
        shareManager = new ShareBoardPresenter(getActivity());
        shareManager.setShareBoardView(shareBoardView);

        if ("小斐资讯".equals(pageTitle)) {
            shareManager.setShareCallback(this);
        }

        // Starts out optimistic: only an error reported during this load marks it as failed.
        loadSuccess = true;

        // Shop and order pages send the user identity in an app-deviceid header. Only this first
        // request carries it; later http links return false from shouldOverrideUrlLoading and load
        // without extra headers.
        if (pageTitle.equals("斐讯商城") || pageTitle.equals("我的订单")
                || pageTitle.equals(WebViewUtils2.APP_MALL_URL_FORMAT) || pageTitle.equals("商城")) {
            HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
            additionalHttpHeaders.put("app-deviceid",
                    UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity());
            webView.loadUrl(pageUrl, additionalHttpHeaders);
        } else {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void onResume() {
        // Hides any soft keyboard still open over the share board before the fragment resumes.
        if (shareBoardView != null) {
            DeviceUtils.hideSoftInput(getContext(), shareBoardView);
        }
        super.onResume();
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroy. Subscribers whose events carry a WebView compare
        // it with this fragment's and ignore events for other WebViews.
        EventBus.getDefault().register(this);
        backImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        webReloadLayout.setOnClickListener(this);
        webRightTextView.setOnClickListener(this);
        closeLeftImageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reloadTextView.setOnClickListener(this);
        setupWebView();
        // The 可分享url and 发现页面 pages show realTitle; every other page shows the title key itself
        // until onReceivedTitle replaces it.
        if ("可分享url".equals(pageTitle) || "发现页面".equals(pageTitle)) {
            webTitleView.setText(realTitle);
        } else {
            webTitleView.setText(pageTitle);
        }
        // Sets up the header for each title. Example: for 我的订单 with a cloud login, the close icon
        // is hidden, the URL share view is attached to the presenter, and useWebTitle lets the
        // page's title replace the header text.
        switch (pageTitle) {
            // An empty key has no fixed title, so each page's own title is shown.
            case "":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                useWebTitle = true;
                break;
            case "斐讯社区":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);

                break;
            case "商城":
            case "斐讯商城":
            case "我的订单":
                // A shopper who is not cloud-logged-in keeps the close icon visible, so the page
                // can be left in one tap.
                if (AppPreferences.getInstance().isCloudLoggedIn()) {
                    closeImageView.setVisibility(View.GONE);
                    webRightTextView.setVisibility(View.GONE);
                    shareManager.setUrlView(shareUrlView);
                } else {
                    closeImageView.setVisibility(View.VISIBLE);
                    webRightTextView.setVisibility(View.GONE);
                }
                if (pageTitle.equals("我的订单")) {
                    useWebTitle = true;
                }
                break;
            case "K码特权":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.VISIBLE);
                webRightTextView.setText("我的特权");
                break;
            // These three set useWebTitle and then fall through into the next group, so they also
            // hide the close icon and the right text.
            case "签到夺宝":
            case "我的智慧果":
            case "小斐资讯":
                useWebTitle = true;
            case "用户使用手册":
            case "帮助":
            case "常见问题":
            case "我的奖品":
            case "我的特权":
            case "K码特权说明":
            case "白金奖励计划官网":
            case "用户协议":
            case "服务协议":
            case "白金奖励计划用户协议":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                // The title view is widened to 290dp, converted to pixels for the screen density,
                // so longer page titles fit.
                if (pageTitle.equals("常见问题")) {
                    useWebTitle = true;
                    webTitleView.getLayoutParams().width =
                            DeviceUtils.dpToPx(getContext(), 290.0F);
                }
                break;
            // The right text is hidden but labelled. onReceivedTitle shows it when the lottery
            // page itself is loaded, and onClick routes on this label.
            case "幸运抽奖":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                webRightTextView.setText("我的奖品");
                break;
            // The share button starts hidden; onPageFinished shows it while the page is at the
            // root of its history.
            case "可分享url":
                closeImageView.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                break;
            case "发现页面":
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                useWebTitle = true;
                break;
            default:
                closeImageView.setVisibility(View.GONE);
                webRightTextView.setVisibility(View.GONE);
                break;
        }
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Shared WebViewUtils2 settings are applied first. Multiple windows are then turned off,
        // so links that would open a new window load in this WebView.
        WebViewUtils2.appendUserAgent(settings, getContext());

        WebViewUtils2.configureWebSettings(settings);
        settings.setSupportMultipleWindows(false);

        WebViewUtils2.enableDebugging(webView);

        // Downloads are not saved by the WebView; each one goes to an external browsable
        // ACTION_VIEW activity for that URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                getActivity().startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "加载的url：" + url);
                restoreActionBar();
                if (!"可分享url".equals(pageTitle)) {
                    shareButton.setVisibility(View.GONE);
                }
                // Bundled asset pages load inside the WebView.
                if (url.startsWith("file:///android_asset/")) {
                    return false;
                }
                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        if (getContext().getPackageManager()
                                .queryIntentActivities(intent, 0).size() > 0) {
                            getActivity().startActivityIfNeeded(intent, -1);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                // Plain web links stay in the WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                try {
                    // Any other scheme is handed to an ACTION_VIEW activity in a new task. If that
                    // fails, the exception is logged and the link is still consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadSuccess = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    loadSuccess = false;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                    SslError error) {
                super.onReceivedSslError(webView, handler, error);
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if (pageTitle.equals("斐讯商城") || pageTitle.equals("我的订单") || pageTitle.equals("可分享url")
                        || pageTitle.equals("商城")) {
                    pageStarted = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                progressBar.setVisibility(View.GONE);
                if (loadSuccess) {
                    webContainer.setVisibility(View.VISIBLE);
                    webReloadLayout.setVisibility(View.GONE);
                } else {
                    webReloadLayout.setVisibility(View.VISIBLE);
                    webContainer.setVisibility(View.GONE);
                }
                if ("可分享url".equals(pageTitle)) {
                    if (!webView.canGoBack()) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                // Bridge from JavaScript: the page calls prompt(), FXJSBridge.callJava dispatches
                // the message, and the returned string goes back as the prompt's value. Returning
                // true stops the WebView showing a native prompt dialog.
                String returnData = FXJSBridge.callJava(view, message);
                result.confirm(returnData);
                // use result.confirm() or result.cancel()
                // to send value back to web

                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Below 100 the bar is shown if needed and updated; at 100 it is hidden, and
                // onPageFinished hides it as well.
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (statusBarChanged) {
                    ((DelegateActivity) getActivity()).setStatusBarBg(R.color.theme);
                    if (Build.VERSION.SDK_INT > 16) {
                        actionBar2.setBackground(ZLApplication.getInstance().getResources()
                                .getDrawable(R.color.theme));
                    }
                    statusBarChanged = false;
                }
                // A page titled 小斐资讯 turns pageTitle into that key and registers the share
                // callback, so later checks treat the fragment as the info page even if it was
                // opened under another title.
                if ("小斐资讯".equals(title)) {
                    pageTitle = title;
                    shareManager.setShareCallback(CommonWebViewFragment.this);
                }
                if (pageTitle.equals("我的智慧果")) {
                    webTitleView.setText(title);
                    if (title.equals("我的智慧果")) {
                        webRightTextView.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT > 16) {
                            actionBar2.setBackground(ZLApplication.getInstance()
                                    .getResources().getDrawable(R.color.bg_fruit_top));
                            ((DelegateActivity) getActivity())
                                    .setStatusBarBg(R.color.bg_fruit_top);
                            statusBarChanged = true;
                        }
                    } else {
                        webRightTextView.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT > 16) {
                            actionBar2.setBackground(ZLApplication.getInstance()
                                    .getResources().getDrawable(R.color.theme));
                        }
                    }
                } else if (pageTitle.equals("幸运抽奖")) {
                    webTitleView.setText(title);
                    if (title.equals("幸运抽奖")) {
                        webRightTextView.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT > 16) {
                            actionBar2.setBackground(ZLApplication.getInstance()
                                    .getResources().getDrawable(R.mipmap.bg_top_yellow));
                            ((DelegateActivity) getActivity())
                                    .setStatusBarBg(R.color.bg_lotto_top);
                            statusBarChanged = true;
                        }
                    } else {
                        webRightTextView.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT > 16) {
                            actionBar2.setBackground(ZLApplication.getInstance()
                                    .getResources().getDrawable(R.color.theme));
                        }
                    }
                } else if (title.equals("常见问题")) {
                    try {
                        URL url = new URL(pageUrl);
                        if (url.getHost().equals("203.0.113.39")
                                || url.getHost().equals("www.community.example")) {
                            webTitleView.setText("斐讯社区");
                        } else {
                            webTitleView.setText(title);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else if (useWebTitle || pageTitle.equals("我的智慧果") || pageTitle.equals("小斐资讯")
                        || pageTitle.equals("幸运抽奖") || pageTitle.equals("签到夺宝"))
                {
                    webTitleView.setText(title);
                }
                // Whatever the pageTitle, a page titled 我的智慧果 gets the fruit colours, so reaching
                // it from another page themes the bars too.
                if (title.equals("我的智慧果")) {
                    webRightTextView.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT > 16) {
                        actionBar2.setBackground(ZLApplication.getInstance()
                                .getResources().getDrawable(R.color.bg_fruit_top));
                        ((DelegateActivity) getActivity())
                                .setStatusBarBg(R.color.bg_fruit_top);
                        statusBarChanged = true;
                    }
                }
            }

            // The three older single-file entry points all store the single-Uri callback and open
            // the same chooser.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                    String capture) {
                startFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                startFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                startFileChooser(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> valueCallbacks, WebChromeClient.FileChooserParams
                    fileChooserParams) {
                CommonWebViewFragment.this.filePathCallbacks = valueCallbacks;
                Intent chooserIntent = createFileChooserIntent();
                startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER_MULTI);
                return true;
            }
        });
    }

    private Intent createFileChooserIntent() {
        // GET_CONTENT limited to images is the main choice, and the camera intent is added as an
        // extra initial choice in the same chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent camera = createCameraIntent();

        Intent chooserIntent = Intent.createChooser(i, "选择操作");
        // 接下来你的选择器中将显示两个应用程序：文件管理器和相机
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooserIntent;
    }

    private Intent createCameraIntent() {
        // Each call makes a DCIM/ZLApp directory on shared storage and a new path named from the
        // current milliseconds. cameraFilePath is overwritten, so only the latest capture can be
        // found afterwards.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
        System.out.println("externalDataDir:" + externalDataDir);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                + File.separator + "ZLApp");
        cameraDataDir.mkdirs();

        cameraFilePath = cameraDataDir.getAbsolutePath()
                + File.separator + System.currentTimeMillis()
                + ".jpg";
        System.out.println("mcamerafilepath:" + cameraFilePath);
        // The camera app writes the photo to this file Uri instead of returning image data. That
        // is why onActivityResult looks for the file when no data Uri comes back.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(cameraFilePath)));

        return takePictureIntent;
    }

    private void startFileChooser(ValueCallback<Uri> filePathCallback) {
        CommonWebViewFragment.this.filePathCallback = filePathCallback;
        Intent chooserIntent = createFileChooserIntent();
        startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (null == this.filePathCallback) {
                return;
            }
            Uri result = null;
            if (intent != null && intent.getData() != null) {
                result = (intent == null ? null : intent.getData());
            } else {
                result = getCameraImageUri();
            }
            filePathCallback.onReceiveValue(result);
            this.filePathCallback = null;
        } else if (requestCode == REQUEST_FILE_CHOOSER_MULTI) {
            if (filePathCallbacks == null) {
                return;
            }
            Uri result = null;
            if (intent != null && intent.getData() != null) {
                result = (intent == null ? null : intent.getData());
            } else {
                result = getCameraImageUri();
            }
            if (result != null) {
                filePathCallbacks.onReceiveValue(new Uri[]{result});
            } else {
                filePathCallbacks.onReceiveValue(new Uri[0]);
            }
            this.filePathCallbacks = null;
        }
    }

    private Uri getCameraImageUri() {
        // Returns a file Uri only when a camera path was made and the file is on disk, meaning a
        // photo was actually saved there.
        if (TextUtils.isEmpty(cameraFilePath)) {
            return null;
        }
        File file = new File(cameraFilePath);
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back steps through WebView history, checking canGoBack again after goBack so the
            // 可分享url share button reappears at the root. With no history left, it leaves the
            // fragment instead.
            case R.id.common_webview_back:
                DeviceUtils.hideSoftInput(getActivity(), view);
                loadSuccess = true;
                restoreActionBar();
                if (webView.canGoBack()) {
                    shareButton.setVisibility(View.GONE);
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    if (!webView.canGoBack()) {
                        if ("可分享url".equals(pageTitle)) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (pageStarted) {
                        if (AppPreferences.getInstance().isCloudLoggedIn()) {
                            closeLeftImageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (closeOnBack) {
                        startMainActivity(true);
                    } else {
                        FragmentStackUtils.goBack(getActivity());
                    }
                }
                break;
            // Both close icons leave the fragment at once, skipping any WebView history.
            case R.id.common_webview_close_left:
            case R.id.common_webview_close:
                DeviceUtils.hideSoftInput(getActivity(), view);
                if (closeOnBack) {
                    startMainActivity(true);
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
                break;
            // Resetting the failure flag lets onPageFinished show the content again if the reload
            // succeeds.
            case R.id.tv_reload:
                loadSuccess = true;
                webView.reload();
                break;
            // Routes on the right text's current label: 我的奖品 opens MyGiftFragment with type 2,
            // 我的特权 with type 1, and any other label does nothing. A themed status bar is restored
            // before leaving.
            case R.id.tv_right:
                Bundle bundle = new Bundle();
                if (statusBarChanged) {
                    ((DelegateActivity) getActivity()).setStatusBarBg(R.color.theme);
                    statusBarChanged = false;
                }
                switch (webRightTextView.getText().toString()) {
                    case "我的奖品":
                        bundle.putInt("type", 2);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                                new MyGiftFragment(), bundle);
                        break;
                    case "我的特权":
                        bundle.putInt("type", 1);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                                new MyGiftFragment(), bundle);
                        break;
                    default:
                        ;
                }
                break;
            case R.id.common_webview_share:
                // The community page and the default branch ask the page to share by calling two
                // JavaScript entry points, so a page that defines either name responds.
                if (pageTitle.equals("斐讯社区")) {
                    webView.loadUrl("javascript:FXJSBridge.app_share()");
                    webView.loadUrl("javascript:app_share()");
                } else if ("可分享url".equals(pageTitle)) {
                    // A pending ad URL from RouterSession is logged with the share click and then
                    // cleared, so it is counted only once. The share data is built natively from
                    // realTitle and pageUrl.
                    if (RouterSession.getInstance().getLastUrl() != null) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("ADID", RouterSession.getInstance().getLastUrl());
                        UMengUtils.logEvent(getContext(),
                                "H5_SHARE_AD_SHARE_CLICK", hashMap);
                        RouterSession.getInstance().setLastUrl(null);
                    }
                    shareInfo = new ShareInfo(realTitle,
                            getString(R.string.share_description), "", pageUrl, pageUrl, "");
                    umWeb = new UMWeb(pageUrl);
                    umWeb.setTitle(realTitle);
                    umWeb.setDescription(getString(R.string.share_description));
                    umWeb.setThumb(new UMImage(getContext(), R.mipmap.icon_h5_share));
                    shareManager.setShareData(umWeb, shareInfo);
                    shareBoardView.showBoard();
                } else {
                    webView.loadUrl("javascript:FXJSBridge.app_share()");
                    webView.loadUrl("javascript:app_share()");
                    // Share clicks on 小斐资讯 pages are logged with the current WebView URL.
                    if ("小斐资讯".equals(pageTitle)) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("INFO_ADDRESS", webView.getUrl());
                        UMengUtils.logEvent(getContext(),
                                "PHI_INFO_SHARE_CLICK", hashMap);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus first, so no subscriber touches the WebView after it is
        // destroyed below. The WebView is detached from its container before destroy.
        EventBus.getDefault().unregister(this);
        webContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        // Leaving the K码特权, 特权详情 or 奖品详情 pages clears the stored reward type and reward log ids.
        if (pageTitle.equals("K码特权")
                || pageTitle.equals("特权详情")
                || pageTitle.equals("奖品详情")) {
            AppPreferences.getInstance().setRewardTypeId("");
            AppPreferences.getInstance().setUserRewardLogId("");
        }
        super.onDestroy();
    }

    /**
     * Runs the same steps as the back icon in onClick, except that it does not hide the soft
     * keyboard.
     */
    public void handleBack() {
        loadSuccess = true;
        restoreActionBar();
        if (webView.canGoBack()) {
            shareButton.setVisibility(View.GONE);
            webView.goBack(); // goBack()表示返回WebView的上一页面
            if (!webView.canGoBack()) {
                if ("可分享url".equals(pageTitle)) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
            if (pageStarted) {
                if (AppPreferences.getInstance().isCloudLoggedIn()) {
                    closeLeftImageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (closeOnBack) {
                startMainActivity(true);
            } else {
                FragmentStackUtils.goBack(getActivity());
            }
        }
    }

    /**
     * Reverses WebViewLoadedEvent. It acts only when the action bar is hidden, so calling it on
     * every navigation changes nothing otherwise.
     */
    private void restoreActionBar() {
        if (actionBar.getVisibility() == View.GONE) {
            actionBar.setVisibility(View.VISIBLE);
            ((DelegateActivity) getActivity()).changeStatusBar(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebCallbackEvent event) {
        if (event.getWebView() == webView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("byWebview", true);
            if (pageTitle.equals("斐讯社区")) {
                bundle.putBoolean("byCommunity", true);
            } else {
                bundle.putBoolean("byCommunity", false);
            }
            bundle.putString("url", webView.getUrl());
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearCacheEvent event) {
        jsCallback = new Callback(webView, 0);
        jsCallback.logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReloadPageEvent event) {
        webView.loadUrl(pageUrl);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewCallbackEvent event) {
        if (event.getWebView() == webView) {
            DialogManager.getInstance().showConfirmDialogById(getContext(),
                    R.string.will_you_exit,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            EventBus.getDefault().post(new ClearCacheEvent2());
                            EventBus.getDefault().post(new ClearCacheEvent());
                            AppPreferences.getInstance().setCloudLoggedIn(false);
                            if (getActivity() != null) {
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenMyRightsEvent event) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new MyGiftFragment(),
                bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenKcodeEvent event) {
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new KcodeFragment(),
                null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScoreNotEnoughEvent event) {
        DialogManager.getInstance().showConfirmDialogWithRange(getContext(),
                R.string.dialog_title, R.string.score_not_enough,
                R.string.more_score, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (statusBarChanged) {
                            ((DelegateActivity) getActivity()).setStatusBarBg(R.color.theme);
                            statusBarChanged = false;
                        }
                        webView.loadUrl("https://score.example/scoreh5/myWiseFruit.html?type=collect");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareInfoEvent event) {
        if (event.getWebView() == webView) {
            showShareBoard(event.getShareInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewReadyEvent event) {
        // The share button is shown only when the close icon is hidden, so the two never appear
        // together from this event.
        if (closeImageView.getVisibility() != View.VISIBLE) {
            if (event.webView == webView) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewPublishEvent event) {
        if (event.webView == webView) {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareToWeChatEvent event) {
        shareManager.onShareResult(event.getErrorCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewLoadedEvent event) {
        if (event.getWebView() == webView) {
            actionBar.setVisibility(View.GONE);
            ((DelegateActivity) getActivity()).changeStatusBar(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewHolderEvent event) {
        if (event.getWebView() == webView) {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareWithTypeEvent event) {
        if (event.getWebView() == webView) {
            ShareWithTypeInfo info = event.getInfo();
            ShareInfo shareInfo = new ShareInfo(info.getTitle(), info.getDesc(), info.getImg(),
                    info.getUrl(), "", "");
            List<SharePlatModule> platforms = new ArrayList<>();
            switch (info.getType()) {
                case 0:
                    platforms.add(new SharePlatModule(R.mipmap.share_weixin,
                            R.string.weixin));
                    platforms.add(new SharePlatModule(R.mipmap.share_weixin_circle,
                            R.string.weixin_circle));
                    platforms.add(new SharePlatModule(R.mipmap.share_qq,
                            R.string.qq));
                    platforms.add(new SharePlatModule(R.mipmap.share_qzone,
                            R.string.qzone));
                    platforms.add(new SharePlatModule(R.mipmap.share_sina,
                            R.string.sina));
                    platforms.add(new SharePlatModule(R.mipmap.share_copy_url,
                            R.string.copy_url));
                    shareManager.setPlatforms(platforms);
                    showShareBoard(shareInfo);
                    break;
                case 1:
                    platforms.add(new SharePlatModule(R.mipmap.share_weixin,
                            R.string.weixin));
                    platforms.add(new SharePlatModule(R.mipmap.share_weixin_circle,
                            R.string.weixin_circle));
                    shareManager.setPlatforms(platforms);
                    showShareBoard(shareInfo);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewChangedEvent event) {
        // Continues only when RouterSession holds both the wifi and router info. It then posts a
        // ListenerEvent with this fragment as the listener; otherwise a dialog reports that there
        // is no managed router.
        if (event.getWebView() == webView) {
            SettingWifiInfoGetModel.ResponseBean currentWifiInfo =
                    RouterSession.getInstance().getWifiInfo();
            SettingRouterInfoGetModel.ResponseBean currentRouterInfo =
                    RouterSession.getInstance().getRouterInfo();
            if (currentWifiInfo != null && currentRouterInfo != null) {
                EventBus.getDefault().post(new ListenerEvent(this));
            } else {
                DialogManager.getInstance().showMessageDialogById(getContext(), R.string.none_manage_routers, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
            }
        }
    }

    @Override
    public void onShareSuccess() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("INFO_ADDRESS", webView.getUrl());
        UMengUtils.logEvent(getContext(),
                "PHI_INFO_SHARE_SUCCESS", hashMap);
    }

    /**
     * Stores the info and builds the UMWeb from it. When the info has no image, the launcher icon
     * is used as the thumbnail.
     */
    private void showShareBoard(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        umWeb = new UMWeb(this.shareInfo.getUrl());
        umWeb.setTitle(this.shareInfo.getTitle());
        umWeb.setDescription(this.shareInfo.getDesc());
        if (TextUtils.isEmpty(this.shareInfo.getImg())) {
            umWeb.setThumb(new UMImage(getContext(), com.selleria.photo.R.mipmap.ic_launcher));
        } else {
            umWeb.setThumb(new UMImage(getContext(), this.shareInfo.getImg()));
        }
        shareManager.setShareData(umWeb, shareInfo);
        shareBoardView.showBoard();
    }

    @Override
    public void onModuleMissing() {
        DialogManager.getInstance().showMessageDialogById(
                getContext(), R.string.router_unsupport_game_accelerate,
                new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
    }

    @Override
    public void onModuleUnavailable() {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(
                getContext(), R.string.software_unsupport_game_accelerate, R.string.go_to_update,
                R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (RouterFunctionChecker.isFunctionSupported(FunctionModule.FunctionType.FirmwareUpdate)) {
                            RouterFunctionChecker
                                    .checkAppUpdate(
                                            getActivity(),
                                            CommonWebViewFragment.this);
                        } else {
                            if (!RouterSession.getInstance().isReady()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("fragmentId", 168);
                                startDelegateActivityWithBundle(
                                        100, bundle);
                            } else {
                                startDelegateActivity(168);
                            }
                        }
                    }
                });
    }

    @Override
    public void onNeedAppUpdate() {
        RouterFunctionChecker.checkAppUpdate(getActivity(), this);
    }

    @Override
    public void onModuleReady() {
        if (!RouterSession.getInstance().isReady()) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentId", 169);
            startDelegateActivityWithBundle(100, bundle);
        } else {
            startActivity(new Intent(getActivity(), GameAccelerateActivity.class));
        }
    }

    @Override
    public void updateLoadingTip(int stringId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showLoading(int tipId) {
        showDialog(tipId);
    }
}
