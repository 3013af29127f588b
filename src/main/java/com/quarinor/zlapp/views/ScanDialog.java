/*
 * Non-cancelable scan dialog on a transparent window that hosts a ScanView. Both constructors set
 * up the window and inflate the layout. stopScan hides the dialog and then resets the ScanView.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;

import com.quarinor.cloud.soho.router.R;

public class ScanDialog extends Dialog {
	private ScanView scanView;
	
	public ScanDialog(Context context) {
		super(context, R.style.ZLDialog);
		// 设置窗口背景透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Neither outside touches nor the back key close it, so it stays up until code hides it,
		// as stopScan does.
		this.setCanceledOnTouchOutside(false);

		this.setCancelable(false);
		initView();
	}

	public ScanDialog(Context context, int resId) {
		super(context, resId);
		// 设置窗口背景透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		initView();
	}

	private void initView() {

		setContentView(R.layout.search_dialog);

		scanView = (ScanView) findViewById(R.id.scan_view);

	}

	public void stopScan() {

		// hide keeps the dialog and its views, so the same ScanView is reset and the dialog can be
		// shown again.
		hide();

		scanView.resetScan();
	}




}
