/*
 * Sends a batch delete through ApiManager.deleteNodes and relays the request's start, success and
 * failure to a FileDeleteListener. On success the listener gets back the same files, white-list
 * flag, dir key and dir id that the caller passed in. dirId is only logged and echoed; it is not
 * sent with the request.
 */
package com.quarinor.phicloud.transfer;

import android.util.Log;

import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.view2.FileDeleteListener;

import java.util.ArrayList;

import okhttp3.Request;

public class DeleteFilesPresenter implements DeleteFilesOperation {
	public FileDeleteListener listener;

	public DeleteFilesPresenter(FileDeleteListener listener) {
		this.listener = listener;
	}

	public void deleteFiles(final String dirKey, final String dirId, final String isWhiteList, final ArrayList<MoveFileBean> files) {
		Log.i("fcr", "批量删除：：："+dirId+"isWhiteList::"+isWhiteList);
		ApiManager.getInstance().deleteNodes(dirKey, isWhiteList, files, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {
				// Each callback checks the listener for null because the field is public and may
				// be null or replaced.
				if (listener != null) {
					listener.doStart("删除中");
				}
			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String msg) {
				if (listener != null) {
					listener.deleteFilesSuccess(files, isWhiteList, dirKey, dirId);
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				Log.i("fcr", "deleteFilesFail" + msg);
				if (listener != null) {
					listener.deleteFilesFail(msg);
				}
			}
		}));
	}
}
