/*
 * Contract for file operations: creating and renaming folders, renaming files, moving files and
 * deleting notes, plus the batch delete inherited from DeleteFilesOperation.
 */
package com.quarinor.phicloud.transfer;

import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

public interface FileOperations extends DeleteFilesOperation {
	void renameFolder(FileItem newItem, String newName, String dirKey, String oldName, String newPath, String isWhiteList);

	void deleteWxNote(String noteId);

	void moveFiles(String srcDirKey, String destDirKey, String destDirName, String isWhiteList, ArrayList<MoveFileBean> files);

	void createNewFolder(String folderKey, String folderName);

	void renameFile(FileItem newItem, String newName, String dirKey, String oldName, String newPath, String isWhiteList);
}
