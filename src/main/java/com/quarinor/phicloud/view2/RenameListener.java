/*
 * Adds file and folder rename results to the start and batch-delete callbacks of
 * FileDeleteListener.
 */
package com.quarinor.phicloud.view2;

import com.quarinor.phicloud.bean.FileItem;

public interface RenameListener extends FileDeleteListener {
	void renameFileSuccess(FileItem newItem, String message);

	void renameFileFail(String msg);

	void renameFolderSuccess(FileItem newItem, String oldName, String message);

	void renameFolderFail(String msg);
}
