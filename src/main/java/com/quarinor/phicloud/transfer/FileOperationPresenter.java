/*
 * Issues folder creation, rename, move, note delete and batch delete requests through ApiManager
 * and reports each outcome to whichever listener the presenter was built with. Each constructor
 * sets only one of the two listener fields. Rename and delete callbacks try operationListener
 * first and fall back to renameListener. Folder creation, moving and note deletion call
 * operationListener directly, so those paths need the FileOperationListener constructor.
 */
package com.quarinor.phicloud.transfer;

import android.util.Log;

import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view2.FileOperationListener;
import com.quarinor.phicloud.view2.RenameListener;

import java.util.ArrayList;

import okhttp3.Request;

public class FileOperationPresenter implements FileOperations {
	/**
	 * Set only by the first constructor. A FileOperationListener also serves as a RenameListener
	 * and a FileDeleteListener.
	 */
	private FileOperationListener operationListener;
	private RenameListener renameListener;

	public FileOperationPresenter(FileOperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public FileOperationPresenter(RenameListener renameListener) {
		this.renameListener = renameListener;
	}

	/**
	 * Creates newFolderName under the folder identified by key. On success, createNewFolderSuccess
	 * is reached whether or not the response body is null.
	 */
	@Override
	public void createNewFolder(String key, String newFolderName) {
		ApiManager.getInstance().newFolder(key, newFolderName, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {

			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String msg) {
				ToastUtils.showShortToast(msg);
				// The response is parsed into a KeyBean only for logging; the listener gets no
				// data from it.
				if (response != null) {
					KeyBean keyBean = JsonUtils2.fromJson(KeyBean.class, response);
					Log.i("fcr", "keyBean----" + keyBean.toString());
					ToastUtils.showShortToast(msg);
				}
				operationListener.createNewFolderSuccess();
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				operationListener.createNewFolderFail(msg);
			}
		}));
	}

	/**
	 * Renames a folder on the server, passing oldName as the old path and newPath as the new one.
	 * newItem takes newName only after success, so on failure it keeps its old name.
	 */
	@Override
	public void renameFolder(final FileItem newItem, final String newName, String dirKey, final String oldName, String newPath, String isWhiteList) {
		Log.i("fcr", "重名文件夹 oldPath:::" + oldName + ",newPath::::" + newPath);
		ApiManager.getInstance().changeFolder(dirKey, oldName, newPath, isWhiteList, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {
				// doStart goes to operationListener if it is set, otherwise to renameListener.
				if (operationListener != null) {
					operationListener.doStart("重命名中");
				} else if (renameListener != null) {
					renameListener.doStart("重命名中");
				}
			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String message) {
				// The name is set on the item before the listener runs, so the listener already
				// sees the new name.
				newItem.setName(newName);
				if (operationListener != null) {
					operationListener.renameFolderSuccess(newItem, oldName, message);
				} else if (renameListener != null) {
					renameListener.renameFolderSuccess(newItem, oldName, message);
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				Log.i("fcr", "response:::" + response);
				// A failure body is read as a ResultBean. Response code 414 becomes the fixed
				// message "文件名已存在", while any other code or a body that does not parse passes the
				// server's msg through.
				ResultBean resultBean = JsonUtils2.fromJson(ResultBean.class, response);
				if (resultBean != null) {
					if (resultBean.getResponseCode() == 414) {
						if (operationListener != null) {
							operationListener.renameFolderFail("文件名已存在");
						} else if (renameListener != null) {
							renameListener.renameFolderFail("文件名已存在");
						}
					} else if (operationListener != null) {
						operationListener.renameFolderFail(msg);
					} else if (renameListener != null) {
						renameListener.renameFolderFail(msg);
					}
				} else if (operationListener != null) {
					operationListener.renameFolderFail(msg);
				} else if (renameListener != null) {
					renameListener.renameFolderFail(msg);
				}
			}
		}));
	}

	/**
	 * Follows the same flow as renameFolder but calls changeFilename, and the success callback
	 * carries no old name.
	 */
	@Override
	public void renameFile(final FileItem newItem, final String newName, String dirKey, final String oldName, String newPath, String isWhiteList) {
		ApiManager.getInstance().changeFilename(dirKey, oldName, newPath, isWhiteList, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {
				if (operationListener != null) {
					operationListener.doStart("重命名中");
				} else if (renameListener != null) {
					renameListener.doStart("重命名中");
				}
			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String message) {
				newItem.setName(newName);
				if (operationListener != null) {
					operationListener.renameFileSuccess(newItem, message);
				} else if (renameListener != null) {
					renameListener.renameFileSuccess(newItem, message);
				}
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				Log.i("fcr", "response:::" + response);
				// Mapped as in renameFolder: code 414 gives the fixed name-exists message, and
				// anything else gives msg.
				ResultBean resultBean = JsonUtils2.fromJson(ResultBean.class, response);
				if (resultBean != null) {
					if (resultBean.getResponseCode() == 414) {
						if (operationListener != null) {
							operationListener.renameFileFail("文件名已存在");
						} else if (renameListener != null) {
							renameListener.renameFileFail("文件名已存在");
						}
					} else if (operationListener != null) {
						operationListener.renameFileFail(msg);
					} else if (renameListener != null) {
						renameListener.renameFileFail(msg);
					}
				} else if (operationListener != null) {
					operationListener.renameFileFail(msg);
				} else if (renameListener != null) {
					renameListener.renameFileFail(msg);
				}
			}
		}));
	}

	/**
	 * Moves the given files from srcDirKey to destDirKey. destDirName is not sent; it is only
	 * handed back to moveFilesSuccess together with the same file list.
	 */
	@Override
	public void moveFiles(final String srcDirKey, final String destDirKey, final String destDirName, final String isWhiteList, final ArrayList<MoveFileBean> files) {
		Log.i("fcr", "批量移动文件 srcdirkey:::" + srcDirKey + ",destdirkey::::" + destDirKey);
		Log.i("fcr", "isWhiteList :::" + isWhiteList);
		// files must be non-null here, because its size is logged before the request is made.
		Log.i("fcr", "Data size:::" + files.size());
		ApiManager.getInstance().moveNodes(srcDirKey, destDirKey, isWhiteList, files, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {
				operationListener.doStart("移动中");
			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String msg) {
				Log.i("fcr", "data:::" + String.valueOf(files));
				operationListener.moveFilesSuccess(destDirKey, destDirName, files);

			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				operationListener.moveFilesFail(msg);
			}
		}));
	}

	/**
	 * Deletes one note by its key, and both outcomes go to operationListener with the server
	 * message.
	 */
	@Override
	public void deleteWxNote(String nodeKey) {
		ApiManager.getInstance().deleteNote(nodeKey, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {

			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String msg) {
				operationListener.deleteWxNoteSuccess(msg);
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String msg) {
				operationListener.deleteWxNoteFail(msg);
			}
		}));
	}

	/**
	 * Delegates to a new DeleteFilesPresenter for each non-null listener. Each constructor sets
	 * only one field, so at most one delete request is sent.
	 */
	@Override
	public void deleteFiles(String dirKey, String dirId, String isWhiteList, ArrayList<MoveFileBean> files) {
		if (operationListener != null) {
			new DeleteFilesPresenter(operationListener).deleteFiles(dirKey, dirId, isWhiteList, files);
		}
		if (renameListener != null) {
			new DeleteFilesPresenter(renameListener).deleteFiles(dirKey, dirId, isWhiteList, files);
		}
	}

}
