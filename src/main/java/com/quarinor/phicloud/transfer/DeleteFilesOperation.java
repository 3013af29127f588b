/*
 * Contract for deleting a batch of files from a directory.
 */
package com.quarinor.phicloud.transfer;

import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

public interface DeleteFilesOperation {
	void deleteFiles(String dirKey, String dirId, String isWhiteList, ArrayList<MoveFileBean> files);
}
