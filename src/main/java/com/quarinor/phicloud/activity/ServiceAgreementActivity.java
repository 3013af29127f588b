/*
 * Shows the user agreement in a WebView and stores the user's answer in the "isServiceAgree"
 * preference. With no network, or on a WebView load error, the content is swapped for an error
 * layout whose button reloads the page. Agreeing stores true and starts PhiBoxEntryActivity. The
 * back arrow or decline stores false. Every click that reaches onClick finishes the activity.
 */
package com.quarinor.phicloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiService;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

public class ServiceAgreementActivity extends BaseActivity{
	private WebView webView;
	private RelativeLayout contentLayout;
	private FrameLayout errorLayout;
	private Button reviewButton;
	private WebViewClient webViewClient;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_service_agreement);
		initViews();
	}

	private void initViews() {
		customTitle.setVisibility(View.VISIBLE);
		customTitle.setCenterText("云盘用户协议");

		customTitle.leftImage.setOnClickListener(this);
		customTitle.setLeftImag(R.drawable.back);

		webView = (WebView)findViewById(R.id.web_agreement);
		contentLayout=(RelativeLayout)findViewById(R.id.webView_rl);
		errorLayout=(FrameLayout)findViewById(R.id.webView_error);
		reviewButton=(Button)findViewById(R.id.webview_review_bt);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		// The request-based onReceivedError is reported for subresources as well as the page, so
		// any failed resource switches to the error layout.
		webViewClient=new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				showError(1);
			}
		};


		// The URL is loaded whether or not the network check passes, so the retry button's reload
		// has a page to fetch.
		if (!NetworkUtils2.isNetworkAvailable((Context) this)){
			ToastUtils.showShortToast( "请检查网络");
			showError(0);
		}else {
			showContentLayout();
		}

		webView.setWebViewClient(webViewClient);
		webView.loadUrl(ApiService.agreementUrl);

		findViewById(R.id.service_agreement_no).setOnClickListener(this);
		findViewById(R.id.service_agreement_ye).setOnClickListener(this);
	}

	private void showError(int code){
		contentLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// Each error call installs a fresh retry listener. A retry reloads and shows the content
		// right away; a new error flips back to the error layout.
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				showContentLayout();
			}
		});
	}

	private void showContentLayout(){
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs before the ids below are checked.
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.title_left_img) {
			// Leaving through the back arrow is stored the same way as declining.
			PrefsHelper.putBoolean("isServiceAgree",false);
		} else if (id == R.id.service_agreement_no) {
			PrefsHelper.putBoolean("isServiceAgree",false);
		} else if (id == R.id.service_agreement_ye) {
			PrefsHelper.putBoolean("isServiceAgree",true);
			startActivity(new Intent(this, PhiBoxEntryActivity.class));
		}
		// finish runs for every id, including ones not matched above.
		finish();
	}
}
