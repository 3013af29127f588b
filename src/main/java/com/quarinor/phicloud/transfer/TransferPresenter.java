/*
 * Drives the download queue held by TransferItemManager and run by FileOperateAction, and tells a
 * LoadingView2 when a loading indicator should change. Each method changes queue state before it
 * touches the view.
 */
package com.quarinor.phicloud.transfer;

import android.content.Context;
import android.util.Log;

import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.util.NetworkCheck;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view2.LoadingView2;

import java.util.ArrayList;

public class TransferPresenter implements TransferOperations {
	public LoadingView2 view;
	private Context context;
	public TransferPresenter(Context context, LoadingView2 view) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void refreshTransfers() {
		TransferItemManager.getInstance().pauseDownloads();
		FileOperateAction.getInstance(context).cancelAllDownloads();
		// STATE_LOADING, which is 1, is passed as the index, so loading object 1 is set to
		// STATE_IDLE.
		view.setLoadingState(LoadingView2.STATE_LOADING, LoadingView2.STATE_IDLE);
	}


	@Override
	public void startTransfers() {
		// The queue changes only when the network is available and shouldShowNetworkTip returns
		// true; otherwise only a toast is shown.
		if (!NetworkUtils2.isNetworkAvailable(context)) {
			ToastUtils.showShortToast("请检查网络");
		} else if (!NetworkCheck.shouldShowNetworkTip()) {
			ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
		} else {
			TransferItemManager.getInstance().resetDownloadFailedToWaiting();
			// A next download is started only when none is active, and the view shows loading
			// either way.
			if (TransferItemManager.getInstance().hasActiveDownload()) {
				Log.i("fcr", "列表中存在正在下载的");
			} else {
				FileOperateAction.getInstance(context).startNextDownload();
			}
			view.setLoadingState(LoadingView2.STATE_LOADING, LoadingView2.STATE_LOADING);
		}
	}

	@Override
	public void retryTransfers() {
		FileOperateAction.getInstance(context).cancelAllDownloads();
		ArrayList<TransferItem> downloadingList = TransferItemManager.getInstance().loadDownloadingOrFailed();
		// A null or empty list leaves the view untouched. Otherwise the items are marked failed
		// and object 1 goes idle.
		if (downloadingList != null && downloadingList.size() > 0) {
			TransferItemManager.getInstance().failDownloadList(downloadingList);
			view.setLoadingState(LoadingView2.STATE_LOADING, LoadingView2.STATE_IDLE);
		}
	}

}
