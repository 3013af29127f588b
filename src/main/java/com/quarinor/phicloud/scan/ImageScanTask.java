/*
 * Scans the image folders named in a stored preference, registers each image file with
 * MediaItemManager, and then decides on the main thread whether an image backup should start.
 * doInBackground hands off to scanImageFolders, which reads its folder list from PrefsHelper
 * rather than from its arguments, adds matching files, and then calls deleteMissingFiles.
 * onPostExecute passes control to onScanFinished. That method looks for an image record still
 * marked STATUS_NO_BACKUP: if there is none, it deletes waiting "PV/image" transfer rows and calls
 * AppSettings.setAutoWxFile(false); otherwise it saves a "PV/image" transfer item and broadcasts
 * "start_image_backup_action". All shared state lives in the managers and preferences; the task
 * has no fields.
 */
package com.quarinor.phicloud.scan;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.PrefsHelper;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageScanTask extends AsyncTask<String,String,Integer>{

     @Override
     protected void onPreExecute() {
          super.onPreExecute();
     }

     @Override
     protected Integer doInBackground(String... strings) {
          // Runs on the worker thread; the string arguments are passed along, but the folders
          // actually scanned come from preferences.
          return scanImageFolders(strings);
     }



     /**
      * 扫描图片文件夹
      */
     protected Integer scanImageFolders(String... folderPaths) {
          // An empty or missing preference gives an empty folder list, so nothing is scanned, but
          // deleteMissingFiles below still runs.
          String folderList = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
          List<String> backupImageFolderList = splitPathList(folderList);
          for (int j = 0; j < backupImageFolderList.size(); j++) {
               List<String> images = new ArrayList<>();
               File folder = new File(backupImageFolderList.get(j));
               if (folder.exists()) {
                    // listFiles returns null when the path cannot be listed as a directory, so the
                    // null check skips that folder instead of throwing.
                    File[] children = folder.listFiles();
                    if (children != null)
                         for (File child : children) {
                              // Checked for each child so that a cancel request stops reading the
                              // current folder's entries; after a cancel, AsyncTask calls
                              // onCancelled instead of onPostExecute.
                              if (isCancelled()) {
                                   break;
                              }
                              if (!child.isDirectory()) {
                                   // Lower-casing first makes the suffix test case-insensitive,
                                   // e.g. "IMG_01.JPG" becomes "img_01.jpg" and matches ".jpg".
                                   // Subdirectories are skipped and are not searched.
                                   String fName = child.getName().toLowerCase();
                                   if (fName.endsWith(".jpg") ||
                                           fName.endsWith(".png") ||
                                           fName.endsWith(".gif") ||
                                           fName.endsWith(".bmp") ||
                                           fName.endsWith(".tiff") ||
                                           fName.endsWith(".jpeg")) {
                                        images.add(child.getAbsolutePath());
                                        // Each matching file is handed to the manager under the
                                        // "image" type.
                                        MediaItemManager.getInstance().addFile(child, "image");
                                   }
                              }
                         }
               }
          }
          // Runs once, after all folders have been handled, and receives the raw comma-joined
          // preference string rather than the parsed list.
          MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
          // The result is null, so onScanFinished receives null and does not use it.
          return null;
     }

     @Override
     protected void onPostExecute(Integer result) {
          onScanFinished(result);
     }

     protected void onScanFinished(Integer result) {
          super.onPostExecute(result);
          // One record with STATUS_NO_BACKUP is enough to show that backup work remains; null
          // means no image in the configured folders has that status.
          MediaItem no = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                  PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
          if (no == null) {
               // Only waiting entries whose file id is "PV/image" are deleted; entries with any
               // other id, such as "PV/video", stay queued.
               List<TransferItem> list = TransferItemManager.getInstance().loadPvwxWaiting();
               for (TransferItem item : list) {
                    if (item.getFileId().equals("PV/image")) {
                         TransferItemManager.getInstance().deleteById(item.getId().longValue());
                    }
               }
               AppSettings.setAutoWxFile(false);
          } else {
               // Passing add=true makes addTransferItem save the item through saveOrUpdate before
               // the broadcast below is sent.
               addTransferItem("PV/image", TransferItem.STATUS_UPLOADING, true);
               BasePhiboxApp.getApplication().sendLocalBroadcast("start_image_backup_action");
          }
     }

     @Override
     protected void onCancelled() {
          Log.i("scan", "onCancelled");
          super.onCancelled();
     }

     /**
      * Expects the stored value to end with a separator: the last character is cut off before
      * splitting, e.g. "/a,/b," gives ["/a", "/b"].
      */
     private List<String> splitPathList(String path) {
          List<String> pathList = new ArrayList<>();
          if (!TextUtils.isEmpty(path)) {
               String[] paths = path.substring(0, path.length() - 1).split(",");
               for (int i = 0; i < paths.length; i++) {
                    pathList.add(paths[i]);
               }
          }
          return pathList;
     }

     /**
      * Builds one summary TransferItem for a whole media type. needTime holds the count of
      * STATUS_NO_BACKUP records as text, e.g. 12 pending images give "12". size comes from the
      * first pending record; when none is pending, the requested status is overridden with
      * STATUS_UPLOAD_COMPLETE and the current date. add=true saves through saveOrUpdate, false
      * calls updateProgress.
      */
     private void addTransferItem(String uploadType, int status, boolean add) {
          TransferItem item = new TransferItem();
          item.setFileId(uploadType);
          item.setStatus(status);

          if (uploadType.equals("PV/image")) {
               item.setName(BasePhiboxApp.getApplication().getString(R.string.pv_image_title));
               MediaItem no = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                       PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
               item.setNeedTime(MediaItemManager.getInstance().queryByFolderAndStatus("image",
                       PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size() + "");
               if (no == null) {
                    item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                    item.setDate(DateUtils.getCurrentDateTime());
               } else {
                    item.setSize(no.getSize());
               }
          } else if (uploadType.equals("PV/video")) {
               item.setName(BasePhiboxApp.getApplication().getString(R.string.pv_video_title));
               MediaItem no = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                       PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
               if (no == null) {
                    item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                    item.setDate(DateUtils.getCurrentDateTime());
               } else {
                    item.setSize(no.getSize());
               }
               item.setNeedTime(MediaItemManager.getInstance().queryByFolderAndStatus("video",
                       PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size() + "");
          }
          // Applied after either branch, and also when uploadType matches neither, so every item
          // starts at zero progress and not cancelled.
          item.setPercent(0.0);
          item.setIscancel(false);
          if (add) {
               TransferItemManager.getInstance().saveOrUpdate(item);
          } else {
               TransferItemManager.getInstance().updateProgress(item);
          }
     }


}
