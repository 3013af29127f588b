/*
 * Backs up one local image or video to cloud storage in three network steps and reports progress
 * to a single observer. uploadLocalFile hashes the file, fills in its remote path and saves its
 * database row. uploadMediaItem then asks the app server for an upload token, uploadToQiniu sends
 * the bytes through the Qiniu UploadManager, and on a good response reportBackupComplete registers
 * the file with the app server. Most outcomes build a TransferItem keyed "PV/image" or "PV/video",
 * write it through TransferItemManager and push it to the observer via onTransferUpdate, with
 * percent derived from how many rows in the chosen backup folder are still unbacked. The state
 * field, the paused flag and the byte counters are shared across these callbacks, so isUploading,
 * the cancellation signal and reportProgress all read what earlier steps set.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ParamKeys;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.listener.TransferRegistry;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DeviceUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UploadConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PvBackupAction implements TransferRegistry
{
	private static final String TAG = "BackupPvAction";
	/**
	 * Values for state: only STATE_UPLOADING makes isUploading true, and moving to STATE_FINISHED
	 * also sends a broadcast from setState.
	 */
	public final static int STATE_IDLE = 0;
	public final static int STATE_UPLOADING = 1;
	public final static int STATE_PAUSED = 2;
	public final static int STATE_FINISHED = 3;
	public final static int STATE_ERROR = 4;
	private Context context;
	/**
	 * Read by the Qiniu cancellation signal in uploadToQiniu; while it is true the library treats
	 * a running put as cancelled.
	 */
	private boolean paused = false;
	/**
	 * Sent unchanged as the upload type argument of every token request.
	 */
	private int uploadType = 2;
	private int state = STATE_IDLE;
	@Override
	public void removeObserver(TransferObserver o) {

	}


	/**
	 * Separate from paused: only the catch-all failure branch of the completion handler reads it,
	 * to decide whether an unsuccessful put ends as paused rather than failed.
	 */
	private boolean cancelled = false;

	public boolean isCancelled2() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Created lazily on the first uploadToQiniu call and reused by every later upload on this
	 * instance.
	 */
	private UploadManager uploadManager;

	private Handler mainHandler;

	/**
	 * The context supplies the files directory that holds the resume records.
	 */
	public PvBackupAction(Context context) {
		this.context = context;
	}

	/**
	 * Leaves context null, so the first uploadToQiniu call throws inside its try while building
	 * the manager, and that upload is reported as failed.
	 */
	public PvBackupAction() {
	}

	/**
	 * Returns the bucket name from its last slash on, slash included: "DCIM/Camera" gives
	 * "/Camera". A name without a slash gives null.
	 */
	public String extractFileName(String bunketName) {
		if (bunketName.contains("/")) {
			return bunketName.substring(bunketName.lastIndexOf("/"), bunketName.length());
		} else {
			return null;
		}
	}

	/**
	 * Entry point for one file. A null key or path logs and returns without touching the callback.
	 */
	public void uploadLocalFile(final String key,final String filePath, ApiCallback callback)
	{
		if(key==null||filePath==null)
		{
			Log.e("BackupPvAction","upload param is null");
			return;
		}
		// A missing file also loses its database row, so it leaves the backup set before the
		// caller hears of the failure.
		File file = new File(filePath);
		if(!file.exists()){
			// remove from db
			MediaItemManager.getInstance().deleteByPath(filePath);
			callback.onFailure(null, null, "file is not exists");
			return;
		}
		String fileHash =null;
		try {
			// The Qiniu Etag of the file content. An IOException here ends the call after printing
			// the trace, with no callback.
			fileHash = Etag.file(file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The file must already have a row keyed by its path; if there is none, this throws
		// NullPointerException.
		MediaItem mediaItam = MediaItemManager.getInstance().getByPath(filePath);
		if (mediaItam == null) {
			throw new NullPointerException("mediaItam is null");
		}
		// A stored hash is kept; only an empty one is filled with the freshly computed value.
		if (TextUtils.isEmpty(mediaItam.getFilehash())) {
			mediaItam.setFilehash(fileHash);
		}
		// Remote path is a fixed album prefix for the kind, then the device model, the bucket tail
		// and the file name. For example, model "M1", bucket "DCIM/Camera" and name "a.jpg" give
		// prefix + "M1/Camera/a.jpg". Any other mime leaves the stored remote path as it was.
		if (mediaItam.getMime().equals("image")) {
			mediaItam.setRemotepath("root/file/相册/图片/" + DeviceUtils.getDeviceModel() + extractFileName(mediaItam.getBunketName()) + "/" + mediaItam.getName());
		} else if (mediaItam.getMime().equals("video")) {
			mediaItam.setRemotepath("root/file/相册/视频/" + DeviceUtils.getDeviceModel() + extractFileName(mediaItam.getBunketName()) + "/" + mediaItam.getName());
		}
		// Saved before the token request, because uploadMediaItem reads the remote path and hash
		// back from this same item.
		MediaItemManager.getInstance().update(mediaItam);
		uploadMediaItem(FileUtils.getMimeTypeOrDefault(file), mediaItam, callback);
	}

	// 向分享源获取七牛token,第一步
	protected void uploadMediaItem(final String mime, final MediaItem mediaItem, final ApiCallback callback)
	{
		// Marks this action as uploading. Later isUploading checks in the callbacks decide whether
		// a written TransferItem shows failure.
		setState(1);
		final File file = new File(mediaItem.getPath());
		// The size goes to the server as a decimal string of the current file length.
		final String filesize = String.valueOf(file.length());
		String remotePath = mediaItem.getRemotepath();
		String fileHash = mediaItem.getFilehash();
		final String filetype = "0";
		String filepath = remotePath;
		Log.i(TAG, "filesize:" + filesize + ",filetype:" + filetype + ",filepath:" + filepath + ",filehash:"
				+ fileHash);
		// An empty file is marked backed up and reported as failed, without asking for a token.
		if (file.length() == 0) {
			mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
			MediaItemManager.getInstance().update(mediaItem);
			callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
			return;
		}
		// The item's current key is sent with an empty second argument. JsonCallback routes the
		// server answer to onSuccess or onFailure below.
		ApiManager.getInstance().getUploadToken(mediaItem.getKey(), "", filesize, filetype, filepath, fileHash, mime, uploadType,
				new JsonCallback(new ApiCallback() {
					@Override
					public void onRequestStart(Request request, int requestId) {

					}

					@Override
					public void onSuccess(String response, MetadataBean metadata, String message) {
						Log.i(TAG, "getUploadToken response received");
						String fileName ="";
						String uploadFileName ="";
						// A token counts only if both the upload token and the key are present;
						// otherwise the caller gets a failure and nothing is written.
						final UploadToken mUploadToken = JsonUtils2.fromJson(UploadToken.class, response);
						if (mUploadToken != null && !TextUtils.isEmpty(mUploadToken.getUploadtoken()) && !TextUtils.isEmpty(mUploadToken.getKey())) {
							// The server-issued key replaces the item's key in memory; it reaches
							// the database only when a later step updates the row.
							mediaItem.setKey(mUploadToken.getKey());
							String parentKey = mUploadToken.getParentKey();
							// Without an upload file name the item is marked backed up, the user
							// sees a toast and the caller gets a failure.
							if (TextUtils.isEmpty(mUploadToken.getUploadfilename())) {
								ToastUtils.showShortToast("服务器没有返回文件名" + mediaItem.getName());
								callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
								mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
								MediaItemManager.getInstance().update(mediaItem);
							} else {
								// fileName is the part after the last slash, so "a/b/c.jpg" gives
								// "c.jpg". The full value is kept as uploadFileName for the
								// registration step.
								if (mUploadToken.getUploadfilename().length() > 0) {
									fileName = mUploadToken.getUploadfilename().substring(mUploadToken.getUploadfilename().lastIndexOf("/") + 1);
									uploadFileName = mUploadToken.getUploadfilename();
								}
								uploadToQiniu(mediaItem, mUploadToken.getUploadtoken(), mUploadToken.getKey(), fileName, uploadFileName, parentKey, callback);
							}
						} else {
							callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
						}
					}

					@Override
					public void onFailure(String response, MetadataBean metadata, String errorMsg) {
						Log.e(TAG, "onError:::" + response);
						final TransferItem mTransferItem;
						// The responseCode in the error body picks one of four outcomes; in every
						// one of them the caller still gets a failure at the end.
						String errorCode = JsonUtils2.getJsonString("responseCode",response);
						// No body or no code: the item is failed, the action finishes and the stop
						// broadcast for its kind is sent.
						if (TextUtils.isEmpty(errorCode)||TextUtils.isEmpty(response)) {
							mTransferItem = new TransferItem();
							mTransferItem.setLocalpath(mediaItem.getPath());
							mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
							setState(STATE_FINISHED);
							if (mediaItem.getMime().equals("image")) {
								mTransferItem.setFileId("PV/image");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
							} else {
								mTransferItem.setFileId("PV/video");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
							}
							TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
							onTransferUpdate(mTransferItem, "wx_single_complete_upload");
						}else if (JsonUtils2.getJsonString("responseCode",response).equals("408")) {
							/**
							 * 存过了
							 * */
							mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
							MediaItemManager.getInstance().update(mediaItem);
							// The group total is refreshed. For example, 10 rows in the folder
							// with 4 still unbacked gives percent (10-4)*100/10 = 60 and need time
							// "4".
							int number = 0;
							int unBackupNumber = 0;
							mTransferItem = new TransferItem();
							if (mediaItem.getMime().equals("image")) {
								mTransferItem.setFileId("PV/image");
								// The folder filter comes from the saved backup-folder preference
								// for the kind; an unset preference is passed as an empty string.
								unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
								number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), mediaItem.getMime()).size();
							} else {
								mTransferItem.setFileId("PV/video");
								unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
								number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), mediaItem.getMime()).size();
							}
							// Need time carries the count of unbacked items as text, not a
							// duration.
							mTransferItem.setNeedTime(unBackupNumber + "");
							mTransferItem.setSpeed("1MB/s");
							mTransferItem.setSize(mediaItem.getSize());
							// Skips the division when the folder has no rows, leaving percent at
							// its default.
							if (number != 0) {
								mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
							}
							mTransferItem.setLocalpath(mediaItem.getPath());
							// Status stays unset while this action is still uploading and becomes
							// failed otherwise. Once no unbacked item remains, complete overrides
							// both.
							if (!isUploading())
							{
								mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
							}
							if (unBackupNumber == 0) {
								mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
								mTransferItem.setDate(DateUtils.getCurrentDateTime());
							}
							TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
							onTransferUpdate(mTransferItem, "wxpv_has_uploaded");
						}else if (JsonUtils2.getJsonString("responseCode",response).equals("407") || errorCode.equals("402")) {
							ToastUtils.showShortToast(errorMsg);
							int number = 0;
							int unBackupNumber = 0;
							mTransferItem = new TransferItem();
							if (mediaItem.getMime().equals("image")) {
								mTransferItem.setFileId("PV/image");
								unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
								number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), mediaItem.getMime()).size();
							} else {
								mTransferItem.setFileId("PV/video");
								unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
								number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), mediaItem.getMime()).size();
							}
							mTransferItem.setNeedTime(unBackupNumber + "");
							mTransferItem.setSpeed("0KB/s");
							if (number != 0) {
								mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
							}
							mTransferItem.setLocalpath(mediaItem.getPath());
							mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
							setState(STATE_FINISHED);
							if (mediaItem.getMime().equals("image")) {
								mTransferItem.setFileId("PV/image");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
							} else {
								mTransferItem.setFileId("PV/video");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
							}
							TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
							onTransferUpdate(mTransferItem, "wx_single_complete_upload");
						}else{
							mTransferItem = new TransferItem();
							mTransferItem.setLocalpath(mediaItem.getPath());
							mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
							setState(STATE_FINISHED);
							if (mediaItem.getMime().equals("image")) {
								mTransferItem.setFileId("PV/image");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
							} else {
								mTransferItem.setFileId("PV/video");
								BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
							}
							TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
							onTransferUpdate(mTransferItem, "wx_single_complete_upload");
						}
						callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
					}

				}));
	}

	// 第二步上传七牛
	private long startTimeMillis;
	/**
	 * Progress counters for the current put: the time and byte count of the last pushed sample,
	 * and the file size. uploadToQiniu resets them and reportProgress advances them.
	 */
	private long lastUploadedBytes;
	private long totalBytes;
	private String pendingKey;
	/**
	 * Sends the file bytes with the server's token and key. fileName, uploadFileName and parentKey
	 * are only carried through to reportBackupComplete.
	 */
	private void uploadToQiniu(final MediaItem mediaItem, String token, String key, final String fileName, final String uploadFileName, final String parentKey, final ApiCallback callback)
	{
		// The manager is built once and reused for every later upload. Its recorder keeps resume
		// records under the app files dir in "QiniuAndroid", so an interrupted upload of the same
		// file can continue instead of starting over. A failure while building it is logged and
		// fails this upload.
		if (uploadManager == null) {
			try {
				uploadManager = new UploadManager(new Configuration.Builder()
						.recorder(new LocalFileRecorder(context.getFilesDir()
								+ "/QiniuAndroid"), new KeyGenerator() {
							@Override
							public String gen(String key, File file) {
								// The timestamp name is used only when hashing the path fails.
								String path = System.currentTimeMillis() + ".progress";
								// The record name is the URL-safe Base64 of FileUtils.digest over
								// the path, a colon and the modification time. The same unchanged
								// file therefore maps to the same record, and an edited file maps
								// to a new one.
								try {
									path = UrlSafeBase64.encodeToString(FileUtils.digest(file.getAbsolutePath() + ":"
											+ file.lastModified())) + ".progress";
								} catch (NoSuchAlgorithmException e) {
									Log.e("QiniuLab", e.getMessage());
								} catch (UnsupportedEncodingException e) {
									Log.e("QiniuLab", e.getMessage());
								}
								return path;
							}
						}).zone(UploadConfig.getZone()).build());
			} catch (Exception e1) {
				Log.e("QiniuLab", e1.getMessage());
				callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
				return;
			}
		}
		final File file = new File(mediaItem.getPath());
		// No extra params, no mime type and no CRC check. Progress goes to reportProgress, and
		// cancellation follows isPaused.
		UploadOptions uploadOptions = new UploadOptions(null, null, false,
				new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						reportProgress(mediaItem, percent);
					}
				}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return isPaused();
			}
		});
		// The counters are reset right before put, so the first speed sample measures from this
		// start.
		long nowTime = System.currentTimeMillis();
		totalBytes = file.length();
		startTimeMillis = nowTime;
		lastUploadedBytes = 0;
		uploadManager.put(file, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(final String key, ResponseInfo respInfo, JSONObject jsonData) {
						Log.i(TAG, "respInfo---" + respInfo + ",jsonData----" + jsonData);
						if (respInfo.isOK()) {
							String filemtime = String.valueOf(file.lastModified());
							String filectime = filemtime;
							String persistentId = null;
							try {
								// If the persistentId field is missing, the value stays null and
								// registration still proceeds.
								persistentId = jsonData.getString(ParamKeys.persistentIdParam);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The mime type is looked up from the file again here rather than
							// taken from the token step.
							String mime = FileUtils.getMimeTypeOrDefault(file);
							reportBackupComplete(mediaItem, key, filemtime, filectime, mime, persistentId, fileName, uploadFileName, parentKey, callback);
						} else {
							// 七牛上传失败
							if (respInfo.isNetworkBroken()) {
								// A broken network only fails the caller; state and TransferItem
								// records are left untouched.
								callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
							} else if (respInfo.isServerError()) {
								// Server error: the item is failed, the action finishes and the
								// stop broadcast goes out.
								Log.i(TAG, "上传七牛失败：" + respInfo.statusCode);
								TransferItem mTransferItem = new TransferItem();
								mTransferItem.setLocalpath(mediaItem.getPath());
								mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
								setState(STATE_FINISHED);
								if (mediaItem.getMime().equals("image")) {
									mTransferItem.setFileId("PV/image");
									BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
								} else {
									mTransferItem.setFileId("PV/video");
									BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
								}
								TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
								onTransferUpdate(mTransferItem, "wx_single_complete_upload");
								callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
							} else if (respInfo.statusCode == 400 || respInfo.statusCode == 401) {
								// Status 400 or 401: the item is marked backed up and the group
								// total is rewritten, using the same status rule as the 408 path.
								mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
								MediaItemManager.getInstance().update(mediaItem);
								setState(STATE_FINISHED);
								TransferItem mTransferItem = new TransferItem();
								int unBackupNumber = 0;
								int number = 0;
								if (mediaItem.getMime().equals("image")) {
									mTransferItem.setFileId("PV/image");
									unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
									number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), mediaItem.getMime()).size();
								} else {
									mTransferItem.setFileId("PV/video");
									unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
									number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), mediaItem.getMime()).size();
								}
								mTransferItem.setNeedTime(unBackupNumber + "");
								mTransferItem.setSpeed("1MB/s");
								if (number != 0) {
									mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
								}
								mTransferItem.setLocalpath(mediaItem.getPath());
								if (!isUploading())
								{
									mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
								}
								if (unBackupNumber == 0) {
									mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
									mTransferItem.setDate(DateUtils.getCurrentDateTime());
								}
								TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
								onTransferUpdate(mTransferItem, "wx_single_complete_upload");
								callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
							} else {
								// Other failures, including a put stopped by the cancellation
								// signal: the cancelled flag chooses paused over failed.
								int unBackupNumber = 0;
								int number = 0;
								TransferItem mTransferItem = new TransferItem();
								if (isCancelled2()) {
									// With paused set, the cancellation signal also stops any
									// later put at once, until setPaused(false) is called.
									paused = true;
									setState(STATE_PAUSED);
									mTransferItem.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
								} else {
									setState(STATE_FINISHED);
									mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
								}
								if (mediaItem.getMime().equals("image")) {
									mTransferItem.setFileId("PV/image");
									unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
									number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), mediaItem.getMime()).size();
								} else {
									mTransferItem.setFileId("PV/video");
									unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
									number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), mediaItem.getMime()).size();
								}
								mTransferItem.setNeedTime("" + unBackupNumber);
								if (number != 0) {
									mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
								}
								mTransferItem.setLocalpath(mediaItem.getPath());
								// An empty queue still overrides the pause or failure status with
								// complete.
								if (unBackupNumber == 0) {
									mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
									mTransferItem.setDate(DateUtils.getCurrentDateTime());
								}
								if (mediaItem.getMime().equals("image")) {
									mTransferItem.setFileId("PV/image");
									BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
								} else {
									mTransferItem.setFileId("PV/video");
									BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
								}
								TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
								// This branch pushes with the speed operation name rather than the
								// completion one.
								onTransferUpdate(mTransferItem, "wx_detail_speed_info_upload");
								callback.onFailure("", null, "上传" + mediaItem.getName() + "失败");
							}
						}
					}
				}, uploadOptions);
	}

	/**
	 * Registers an uploaded object with the app server. On any answer the item is marked backed
	 * up, and success also refreshes the group total.
	 */
	public void reportBackupComplete(final MediaItem mediaItem, String key, String filemtime, String filectime, String mime, String persistentId, String fileName, String uploadFileName, String parentKey, final ApiCallback callback)
	{
		// The server-given upload file name wins; the item's own remote path is used only when
		// that name is empty.
		String uploadPath = TextUtils.isEmpty(uploadFileName) ? mediaItem.getRemotepath() : uploadFileName;

		// The size sent here is the stored size string, while the token step sent the file's
		// current length.
		final String filesize = mediaItem.getSize();
		final String fileHash = mediaItem.getFilehash();
		ApiManager.getInstance().uploadFile(uploadPath, key, parentKey, filesize, filemtime, filectime, mime, fileHash, persistentId,  new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestId) {

			}

			@Override
			public void onSuccess(String response, MetadataBean metadata, String message) {
				int number = 0;
				int unBackupNumber = 0;
				mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
				MediaItemManager.getInstance().update(mediaItem);
				TransferItem mTransferItem = new TransferItem();
				if (mediaItem.getMime().equals("image")) {
					mTransferItem.setFileId("PV/image");
					unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
					number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), mediaItem.getMime()).size();
				} else {
					mTransferItem.setFileId("PV/video");
					unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
					number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), mediaItem.getMime()).size();
				}
				mTransferItem.setNeedTime(unBackupNumber + "");
				if (number != 0) {
					mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
				}
				mTransferItem.setLocalpath(mediaItem.getPath());
				// Same status rule as the 408 path: failed if no longer uploading, complete once
				// nothing unbacked is left.
				if (!isUploading())
				{
					mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
				}
				if (unBackupNumber == 0) {
					mTransferItem.setDate(DateUtils.getCurrentDateTime());
					mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				}
				mTransferItem.setSize(mediaItem.getSize());
				TransferItemManager.getInstance().updateStatusAndDate(mTransferItem);
				onTransferUpdate(mTransferItem, "wx_single_complete_upload");
				callback.onSuccess(response, metadata, message);
			}

			@Override
			public void onFailure(String response, MetadataBean metadata, String errorMsg) {
				// A failed registration still marks the item backed up and forwards the server's
				// answer unchanged.
				mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
				MediaItemManager.getInstance().update(mediaItem);
				callback.onFailure(response, metadata, errorMsg);
			}

		}));
	}


	/**
	 * Pushes progress only when more than 100 ms have passed since the last push, and derives
	 * speed from the bytes moved in that interval.
	 */
	private void reportProgress(MediaItem mediaItem, double v) {
		long now = System.currentTimeMillis();
		long costTime = now - startTimeMillis;
		// Bytes are estimated from the fraction. For example, 2,000,000 total at 0.25 gives
		// 500,000; with 300,000 at the last push, that is 200,000 bytes over the elapsed
		// milliseconds.
		long uploadedBytes = (long) (totalBytes * v);
		long changedBytes = uploadedBytes - lastUploadedBytes;
		// A fraction lower than at the last push would give negative bytes, so it counts as zero.
		if(changedBytes <0){
			changedBytes = 0;
		}
		if(costTime>100){
			String speed = FileUtils.formatTransferSpeed(changedBytes, costTime);
			// The start time and byte mark move only when a sample is pushed, so skipped samples
			// fold into the next interval.
			startTimeMillis = now;
			lastUploadedBytes = uploadedBytes;
			TransferItem transferItem = null;
			if(mediaItem!=null){
				transferItem = new TransferItem();
				// Percent here is the library's fraction from 0 to 1, not the 0 to 100 value the
				// count-based paths store.
				transferItem.setPercent(v);
				transferItem.setSpeed("" + speed);
				transferItem.setLocalpath(mediaItem.getPath());
				// The size is read from the file again on every push.
				transferItem.setSize("" + new File(mediaItem.getPath()).length());
				if (mediaItem.getMime().equals("image")) {
					transferItem.setFileId("PV/image");
				} else {
					transferItem.setFileId("PV/video");
				}
				onTransferUpdate(transferItem, "wx_detail_speed_info_upload");
			}
		}

	}

	public boolean isPaused()
	{
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public int getState() {
		return state;
	}

	/**
	 * Every move to STATE_FINISHED, from any path, sends the list-check broadcast.
	 */
	public void setState(int state) {
		this.state = state;
		if(state==STATE_FINISHED)
		{
			BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("quick_check_bp_list_action"));
		}

	}

	public boolean isUploading() {
		return state == STATE_UPLOADING;
	}

	public boolean isFinished() {
		return state == STATE_FINISHED ;
	}

	/**
	 * Maps a kind to its album path; anything other than "video" gets the image path.
	 */
	private String getPathForMime(String mime) {
		String path = null;
		switch (mime) {
			case "image":
				path = CloudPaths.getAlbumImagePath();
				break;
			case "video":
				path = CloudPaths.getAlbumVideoPath();
				break;
			default:
				path = CloudPaths.getAlbumImagePath();
				break;
		}
		return path;
	}

	/**
	 * Single observer slot; addObserver replaces any earlier one.
	 */
	private TransferObserver observer;

	@Override
	public void addObserver(TransferObserver observer) {
		this.observer = observer;
	}

	/**
	 * Every TransferItem built in this class is pushed through here; with no observer the update
	 * is only logged.
	 */
	@Override
	public void onTransferUpdate(TransferItem transferItem,String operation) {
		Log.i(TAG, "notifyObserver ----" + transferItem.getFileId() + " operation:" + operation);
		if (observer != null) {
			observer.observerUpData(transferItem,operation);
		} else {
			Log.i(TAG, "没有被通知者");
		}
	}

	/**
	 * Writes a full status record rather than a progress update.
	 */
	public void sendTransferStatus(String key,int transferState)
	{
		sendTransferStatus(key,transferState,false);
	}

	/**
	 * Builds a group summary for a key such as "PV/image", then stores it and pushes it to the
	 * observer.
	 */
	public void sendTransferStatus(String key,int transferState,boolean isProgress){
		// Category is the text after the first slash, so "PV/image" gives "image"; a key with no
		// slash gives the whole key.
		String category = key.substring(key.indexOf("/")+1);
		TransferItem mTransferItem = new TransferItem();
		mTransferItem.setFileId(key);
		int unBackupNumber = 0;
		int number = 0;
		mTransferItem.setStatus(transferState);
		// PV keys filter by the saved backup folder for their kind; any other key uses the
		// category as the folder to query.
		if (key.equals("PV/image")) {
			mTransferItem.setFileId("PV/image");
			unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(category, PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
			number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), category).size();
		} else if (key.equals("PV/video")) {
			mTransferItem.setFileId("PV/video");
			unBackupNumber = MediaItemManager.getInstance().queryByFolderAndStatus(category, PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size();
			number = MediaItemManager.getInstance().getByStatusInList(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), category).size();
		} else {
			unBackupNumber = MediaItemManager.getInstance().getByFolderAndStatus(category, MediaItem.STATUS_NO_BACKUP).size();
			number = MediaItemManager.getInstance().getByFolder(category).size();
		}
		mTransferItem.setNeedTime("" + unBackupNumber);
		// Percent is 0 for an empty group; for example, 8 items with 2 unbacked gives (8-2)*100/8
		// = 75.
		if (number != 0) {
			mTransferItem.setPercent(((number - unBackupNumber) * 100) / number);
		} else {
			mTransferItem.setPercent(0);
		}
		// An empty queue overrides the requested state with complete and stamps the date.
		if (unBackupNumber == 0) {
			mTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
			mTransferItem.setDate(DateUtils.getCurrentDateTime());
		}
		// A paused group shows an empty speed.
		if (transferState == TransferItem.STATUS_UPLOADING_PAUSE) {
			mTransferItem.setSpeed("");
		}
		// WX and PV keys get a localized title; other keys are left without a name.
		if (key.equals("WX/image")) {
			mTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_photo_title));
		} else if (key.equals("WX/video")) {
			mTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_video_title));
		} else if (key.equals("WX/other")) {
			mTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_file_title));
		} else if (key.equals("PV/image")) {
			mTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.pv_image_title));
		} else if (key.equals("PV/video")) {
			mTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.pv_video_title));
		}
		// isProgress chooses a progress-only update over save-or-update.
		if (!isProgress) {
			TransferItemManager.getInstance().saveOrUpdate(mTransferItem);
		} else {
			TransferItemManager.getInstance().updateProgress(mTransferItem);
		}
		// Pushed with the completion operation name whatever the resulting status.
		onTransferUpdate(mTransferItem, "wx_single_complete_upload");
	}

}
