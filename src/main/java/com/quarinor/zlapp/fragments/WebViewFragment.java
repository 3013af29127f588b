/*
 * Hosts a com.tencent.smtt WebView that loads the URL passed in the fragment arguments under
 * WebViewUtils2.LOAD_URL_KEY. The WebViewClient hides the page while it loads, then either reveals
 * it or shows a reload panel. That choice depends on the shared loadSucceeded flag, which is reset
 * at each page start and cleared by onReceivedError. ChromeClient drives the progress bar and
 * records page titles in titleHistory, so the back button can restore the previous title. Back
 * navigation, from the button or from a WebViewBackEvent on EventBus, steps back through the page
 * history and leaves the fragment only when there is no history left.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.WebViewBackEvent;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = "WebViewActivity";

    private ProgressBar progressBar = null;
    private String url = null;

    private TextView webTitleView = null;
    private WebView webView = null;
    private View lineView = null;

    private ImageView webBackButton = null;
    private ImageView closeButton = null;
    private RelativeLayout webReloadLayout = null;
    private ImageView reloadImage;
    /**
     * Set to true at each page start, on reload and before the first load. Only onReceivedError
     * sets it to false, so onPageFinished can tell whether an error occurred during that load.
     */
    private boolean loadSucceeded;

    /**
     * Every received title is appended, including repeats for the same page. Only the back button
     * removes entries.
     */
    private ArrayList<String> titleHistory = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is read once here, and bindViews loads it as soon as the views are bound.
        if (getArguments().containsKey(WebViewUtils2.LOAD_URL_KEY)) {
            url = getArguments().getString(WebViewUtils2.LOAD_URL_KEY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webview, container, false);
        return initView(view);
    }

    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        webTitleView = (TextView) rootView.findViewById(R.id.web_title);
        webView = (WebView) rootView.findViewById(R.id.FAQ);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_progress);
        lineView = rootView.findViewById(com.selleria.photo.R.id.line1);
        webBackButton = (ImageView) rootView.findViewById(R.id.webview_back);
        closeButton = (ImageView) rootView.findViewById(R.id.webview_close);
        webReloadLayout = (RelativeLayout) rootView.findViewById(R.id.web_reload);
        reloadImage = (ImageView) rootView.findViewById(com.quarinor.communitynative.R.id.img_reload);
        loadSucceeded = true;
        webView.loadUrl(url);
    }

    protected void initData() {
        super.initData();
        // The isRegistered check prevents EventBus from rejecting a second registration if
        // initData runs again. onDestroy does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        webBackButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        webReloadLayout.setOnClickListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView. Returning true tells the
                // WebView that the app has handled the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                loadSucceeded = true;
                // The page stays hidden while loading, so a partly drawn page or an error page is
                // not shown.
                WebViewFragment.this.webView.setVisibility(View.GONE);
                webReloadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(WebViewFragment.this.webView, url);
                // If onReceivedError fired between start and finish, the flag is false here, and
                // the reload panel appears instead of the page.
                if (loadSucceeded) {
                    WebViewFragment.this.webView.setVisibility(View.VISIBLE);
                } else {
                    // Loads the assistor icon into the reload panel's image, with the same icon as
                    // the placeholder.
                    ImageLoader2.loadResourceWithPlaceholder(getContext(),
                            com.quarinor.communitynative.R.mipmap.icon_assistor, reloadImage,
                            com.quarinor.communitynative.R.mipmap.icon_assistor);
                    webReloadLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                loadSucceeded = false;
                // Hides the WebView at once, so the error page never shows, even before
                // onPageFinished runs.
                WebViewFragment.this.webView.setVisibility(View.GONE);
            }
        });

        WebSettings setting = webView.getSettings();
        WebViewUtils2.appendUserAgent(setting, getContext());
        WebViewUtils2.configureWebSettings(setting);

        webView.setWebChromeClient(new ChromeClient());
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the progress bar is replaced by the divider line. Below 100 the bar is shown
            // and updated and the line is hidden, and each visibility is changed only when it
            // differs.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (lineView.getVisibility() == View.VISIBLE) {
                    lineView.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            Log.d(TAG, title);
            webTitleView.setText(title);
            // Each received title becomes the current entry, which the back button later drops in
            // order to show the one before it.
            titleHistory.add(title);
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
            // Receiving an icon shows the WebView again, even while it is hidden by onPageStarted
            // or onReceivedError, before onPageFinished decides.
            if (WebViewFragment.this.webView.getVisibility() == View.GONE) {
                WebViewFragment.this.webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.webview_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                    // keep at least one title so the previous one can be shown
                    if (titleHistory.size() > 1) {
                        // With titles [A, B, C], a back press removes C and shows B. With a single
                        // entry, the title stays as it is.
                        titleHistory.remove(titleHistory.size() - 1);
                        webTitleView.setText(titleHistory.get(titleHistory.size() - 1));
                    }
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
                break;
            case R.id.webview_close:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.web_reload:
                // The flag is reset before reloading, so onPageFinished shows the page unless a
                // new error arrives.
                loadSucceeded = true;
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebViewBackEvent event) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

}
