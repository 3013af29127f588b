/*
 * Adds callbacks for folder creation, file moves and note deletion to those inherited from
 * RenameListener and FileDeleteListener.
 */
package com.quarinor.phicloud.view2;

import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

public interface FileOperationListener extends RenameListener {
	void createNewFolderSuccess();

	void createNewFolderFail(String msg);

	void moveFilesSuccess(String destDirKey, String destDirName, ArrayList<MoveFileBean> data);

	void moveFilesFail(String msg);

	void deleteWxNoteSuccess(String message);

	void deleteWxNoteFail(String msg);
}
