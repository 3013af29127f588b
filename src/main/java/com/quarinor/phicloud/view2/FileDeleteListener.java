/*
 * Receives the start, success and failure of a batch delete; success echoes the request's
 * arguments back.
 */
package com.quarinor.phicloud.view2;

import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

public interface FileDeleteListener {
	void deleteFilesSuccess(ArrayList<MoveFileBean> data, String isWhiteList, String dirKey, String dirId);

	void deleteFilesFail(String msg);

	void doStart(String msg);
}
