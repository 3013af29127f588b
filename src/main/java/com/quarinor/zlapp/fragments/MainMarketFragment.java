/*
 * Hosts the mall web page in a WebView and keeps three flags in step with its loading. loadSuccess
 * is set true before each load and cleared by a main-frame error. needReload decides whether a
 * clicked link navigates in place or opens a new fragment. The static firstLoad records whether
 * the start page has been loaded. setUserVisibleHint and onStart both build the start URL from the
 * stored market domain, or a fixed fallback, plus the device identity, and also send that identity
 * as an app-deviceid header. onPageFinished then shows either the page or the reload layout and
 * opens a pending url argument once. EventBus handlers react to web-view, logout and exit-confirm
 * events.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.quarinor.zlapp.events.ClientListRefreshEvent;
import com.quarinor.zlapp.events.LogoutEvent;
import com.quarinor.zlapp.events.ExitConfirmEvent;
import com.quarinor.zlapp.events.WebViewEvent;
import com.quarinor.zlapp.jsbridge.Callback;
import com.quarinor.zlapp.jsbridge.FXJSBridge;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.AppPreferences;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wbtech.ums.UniqueIdManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMarketFragment extends BaseFragment {

    private static final String TAG = "MainMarketFragment";

    private static final String TEST_APPMALL_URL = "https://testmall.vendor.example/appmall.php?channel_type=android&agentid=Njg3OQ==";
    private static final String TEST_WAP_URL = "https://testmall.vendor.example/wap.php?channel_type=android&agentid=Njg3OQ==";
    private static final String APPMALL_URL = "https://mall.vendor.example/appmall.php?channel_type=android&agentid=Njg3OQ==";
    private static final String WAP_URL = "https://mall.vendor.example/wap.php?channel_type=android&agentid=Njg3OQ==";
    private static final String DEV_WAP_URL = "http://webmall.dev.vendor.example/wap.php?channel_type=android&agentid=Njg3OQ==";

    /**
     * Static, so it is shared by every instance; the first visible hint or onStart clears it,
     * after which the hint path never loads again.
     */
    public static boolean firstLoad = true;

    /**
     * Static; while true, shouldOverrideUrlLoading reloads a clicked link in this view. Progress
     * below 100 and a successful finish clear it, and errors set it again.
     */
    public static boolean needReload = true;

    private WebView webView;

    /**
     * Set true before every load or reload and set false by a main-frame error; onPageFinished
     * reads it to choose between showing the page and showing the reload layout.
     */
    private boolean loadSuccess;

    private RelativeLayout reloadLayout;

    private Callback logoutCallback;

    private ImageView reloadImage;
    private ProgressBar progressBar;

    private ImageView backIcon;

    private String deviceIdParam = "&app_deviceid=";

    /**
     * Optional "url" argument, opened once after the first successful page finish and then set to
     * null.
     */
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_market, container, false);
        return initView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before bindViews has found the WebView. In that case nothing loads
        // and firstLoad stays true for a later call.
        if (webView != null) {
            // Loads only when the page becomes visible and nothing has loaded yet; because
            // firstLoad is static, a load by any instance suppresses this one.
            if (isVisibleToUser && firstLoad) {
                Log.e("first", "setUserVisibleHint");
                loadSuccess = true;
                firstLoad = false;
                needReload = true;
                Map<String, String> header = new HashMap<>();
                header.put("app-deviceid", UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity());
                // A URL override from FactoryinfoFragment takes precedence and is loaded without
                // the device header.
                if (FactoryinfoFragment.marketUrlOverridden) {
                    webView.loadUrl(FactoryinfoFragment.marketUrl);
                } else {
                    // The domain fills the single %s placeholder; an empty or null stored domain
                    // falls through to the fixed fallback host below.
                    if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain())) {
                        webView.loadUrl(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                                AppPreferences.getInstance().getMarketDomain()), header);
                    } else {
                        webView.loadUrl(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(), "https://www.shop.example"), header);
                    }
                }
            }
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Loads the start URL on every start, whatever firstLoad holds, and clears firstLoad so a
     * later visible hint does not load it a second time. It needs webView, so bindViews must
     * already have run through initView in onCreateView.
     */
    @Override
    public void onStart() {
        loadSuccess = true;
        firstLoad = false;
        needReload = true;
        Map<String, String> header = new HashMap<>();
        header.put("app-deviceid", UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity());
        if (FactoryinfoFragment.marketUrlOverridden) {
            webView.loadUrl(FactoryinfoFragment.marketUrl);
        } else {
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain())) {
                webView.loadUrl(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                        AppPreferences.getInstance().getMarketDomain()), header);
            } else {
                webView.loadUrl(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(),
                        "https://www.shop.example"), header);
            }
        }

        super.onStart();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        // The guard is needed because EventBus throws on a second registration of the same
        // subscriber, and bindViews can run again for a recreated view while the fragment is still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        webView = (WebView) view.findViewById(R.id.market);
        Log.e("first", "bindViews");
        progressBar = (ProgressBar) view.findViewById(R.id.market_webview_progress);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.market_web_reload);
        // The reload image id comes from the communitynative module's resources, not this app's R.
        reloadImage = (ImageView) view.findViewById(com.quarinor.communitynative.R.id.img_reload);
        backIcon = (ImageView) view.findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        super.initData();
        ImageLoader2.loadResourceWithPlaceholder(getContext(), com.quarinor.communitynative.R.mipmap.icon_assistor, reloadImage, -1);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentStackUtils.goBack(getActivity());
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {
                FileLogger.debug(TAG, "load_url:" + requestUrl);
                if (AppPreferences.getInstance().isCloudLoggedIn()) {
                    // the mall home page (or any page while the home page is not loaded) stays in this view,
                    // other pages open in a new fragment
                    if (needReload || requestUrl.equals(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(), AppPreferences.getInstance().getMarketDomain())) || requestUrl.equals(String.format("%s/appmall.php?channel_type=android&agentid=Njg3OQ==" + deviceIdParam + UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity(), "https://www.shop.example"))) {
                        Map<String, String> map=new HashMap<>();
                        map.put("app-deviceid",
                                UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity());
                        // Reloading through loadUrl with a header map sends app-deviceid, which a
                        // plain in-page navigation would not.
                        webView.loadUrl(requestUrl,map);
                    } else {
                        // Any other page opens in a new CommonWebViewFragment placed over
                        // rootView, leaving the mall home page in place.
                        WebViewUtils2.openMallPage(getActivity(), R.id.rootView, MainMarketFragment.this, new CommonWebViewFragment(), requestUrl);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request, so the page is not loaded over that
                // connection.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadSuccess = false;
                needReload = true;

                UMengUtils.logEvent(getContext(), "MAIN_PAGE_MALL_LOAD_FAIL");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; a failed image or script request leaves the page
                // shown.
                if (request.isForMainFrame()) {
                    loadSuccess = false;
                    needReload = true;
                    UMengUtils.logEvent(getContext(), "MAIN_PAGE_MALL_LOAD_FAIL");
                }
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                super.onPageFinished(webView, pageUrl);
                progressBar.setVisibility(View.GONE);
                // For example, if the first load fails, onReceivedError clears loadSuccess and
                // this branch shows the reload layout. Tapping it sets loadSuccess true and
                // reloads, and if that load succeeds this branch runs and clears needReload.
                if (loadSuccess) {
                    needReload = false;
                    UMengUtils.logEvent(getContext(), "MAIN_PAGE_MALL_LOAD_SUCCESS");
                    MainMarketFragment.this.webView.setVisibility(View.VISIBLE);
                    reloadLayout.setVisibility(View.GONE);
                    // Records a visit to this module with the current time in milliseconds.
                    PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_022"));
                    // Opens the pending url only after the mall page itself loads, then clears it
                    // so later page finishes do not open it again.
                    if (url != null) {
                        WebViewUtils2.openUrl(getContext(), url, "示例商城");
                        url = null;
                    }
                } else {
                    needReload = true;
                    reloadLayout.setVisibility(View.VISIBLE);
                    MainMarketFragment.this.webView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView webView, String origin, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // Page-to-native calls arrive as JS prompts: the message goes to
                // FXJSBridge.callJava and its return value confirms the prompt, so the page
                // receives the result synchronously. Returning true stops the default prompt
                // dialog from appearing.
                jsPromptResult.confirm(FXJSBridge.callJava(webView, message));
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress < 100) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Clearing needReload as soon as progress is reported means link clicks during
                    // or after this load open in a new fragment even before onPageFinished; an
                    // error sets it back to true.
                    needReload = false;
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        WebViewUtils2.appendUserAgent(webSettings, getContext());
        WebViewUtils2.configureWebSettings(webSettings);
        WebViewUtils2.enableDebugging(webView);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // keep parent views from intercepting the page's touch gestures
                webView.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the WebView itself still handle the touch.
                return false;
            }
        });
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset so that onPageFinished shows the page, unless the reload reports an error
                // again.
                loadSuccess = true;
                webView.reload();
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews; it runs before destroy so no event handler
        // reaches the destroyed WebView.
        EventBus.getDefault().unregister(this);
        webView.destroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewEvent event) {
        // Events carry a WebView, and only those carrying this fragment's own view are handled.
        if (event.getWebView() == webView) {
            startDelegateActivityWithFlags(115, true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent event) {
        // Runs for every LogoutEvent, whichever view it came from, building a Callback on this
        // WebView with 0 and logging out through it; the callback is kept in a field.
        logoutCallback = new Callback(webView, 0);
        logoutCallback.logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ExitConfirmEvent event) {
        if (event.getWebView() == webView) {
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.will_you_exit,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            // The order matters: on the main thread, EventBus delivers MAIN-mode
                            // events immediately, so ClientListRefreshEvent and then this
                            // fragment's own LogoutEvent handler run before the login flag is
                            // cleared.
                            MainCommunityFragment.needReload = true;
                            EventBus.getDefault().post(new ClientListRefreshEvent());
                            EventBus.getDefault().post(new LogoutEvent());
                            AppPreferences.getInstance().setCloudLoggedIn(false);
                            event.getCallback().logout();
                            // The dialog can be confirmed after the fragment has detached, so the
                            // activity switch is skipped when there is no activity.
                            if (getActivity() != null) {
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

}
