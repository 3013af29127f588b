/*
 * Loads the page given under "url" in a Tencent smtt WebView with JavaScript and zoom turned on,
 * and keeps every followed link inside that same view. A missing url leaves the view blank. Any
 * click the fragment receives takes the user back one screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BannerURLDetailFragment extends BaseFragment {

	private WebView webView;

	private String url;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_url_detail, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
         super.bindViews(view);
         webView = (WebView) view.findViewById(R.id.wv);
    }

    @Override
    protected void initData() {
        super.initData();
         WebSettings webSettings = webView.getSettings();
         webSettings.setBuiltInZoomControls(true);
         webSettings.setSupportZoom(true);
         webSettings.setJavaScriptEnabled(true);
         webView.setWebViewClient(new WebViewClient() {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 view.loadUrl(url);// 使用当前WebView处理跳转
                 return true;// true表示此事件在此处被处理，不需要再广播
             }
         });

        // Read only after the settings and the WebViewClient are in place, so the first page and
        // every link followed from it already use them.
        url = getArguments().getString("url");
        if (url != null) {
            Log.e("url", url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
	    FragmentStackUtils.goBack(getActivity());
    }

}
