/*
 * Scans the video folders named in a stored preference, registers matching files with
 * MediaItemManager, and then decides on the main thread whether a video backup should start.
 * doInBackground calls scanVideoFolders, which takes its folder list from PrefsHelper rather than
 * from its arguments, adds each file whose name passes the suffix test, and then calls
 * deleteMissingFiles with the raw preference string. onPostExecute passes control to
 * onScanFinished. That method looks for a video record still marked STATUS_NO_BACKUP: if there is
 * none, it removes waiting "PV/video" transfer rows and calls AppSettings.setAutoWxFile(false);
 * otherwise it saves a "PV/video" transfer item and broadcasts "start_video_backup_action". The
 * task keeps no fields; all shared state goes through the managers and preferences.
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

public class VideoScanTask extends AsyncTask<String,String,Integer> {

     @Override
     protected void onPreExecute() {
          super.onPreExecute();
     }

     @Override
     protected Integer doInBackground(String... strings) {
          // Executes off the main thread; the passed strings reach scanVideoFolders, but the
          // folders come from preferences.
          return scanVideoFolders(strings);
     }




     /**
      * 扫描视频文件夹
      */
     protected Integer scanVideoFolders(String... folderPaths) {
          // With an empty or missing preference, no folder is scanned, yet deleteMissingFiles
          // still runs after the loop.
          String folderList = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
          List<String> backupVideoFolderList = splitPathList(folderList);
          for (int j = 0; j < backupVideoFolderList.size(); j++) {
               List<String> videos = new ArrayList<>();
               File folder = new File(backupVideoFolderList.get(j));
               if (folder.exists()) {
                    // A null result, returned when the path cannot be listed as a directory, skips
                    // the folder instead of throwing.
                    File[] children = folder.listFiles();
                    if (children != null)
                         for (File child : children) {
                              // Takes the text after the last dot and lower-cases it, e.g.
                              // "Trip.MP4" gives "mp4"; for a name with no dot, lastIndexOf
                              // returns -1, so the whole name is used.
                              String lowerCaseName = child.getName().substring(child.getName().lastIndexOf(".") + 1).toLowerCase();

                              if (!child.isDirectory() && lowerCaseName.endsWith("mp4")
                                      || child.getName().endsWith(".flv")
                                      || child.getName().endsWith(".mkv")
                                      || child.getName().endsWith(".m3u8")
                                      || child.getName().endsWith(".wmv")
                                      || child.getName().endsWith(".mpeg")
                                      || child.getName().endsWith(".MPEG")
                                      || child.getName().endsWith(".avi")
                                      || child.getName().endsWith(".3gp")
                                      || child.getName().endsWith(".mov")
                                      || child.getName().endsWith(".f4v")
                                      || child.getName().endsWith(".F4V")
                                      || child.getName().endsWith(".rmvb")
                                      ) {
                                   videos.add(child.getAbsolutePath());
                                   // Each file that passes the test is registered under the
                                   // "video" type.
                                   MediaItemManager.getInstance().addFile(child, "video");
                              }
                         }
               }
          }
          // Called once after every folder, with the comma-joined preference string rather than
          // the parsed list.
          MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""));
          // Returns null, so onScanFinished receives null and ignores it.
          return null;

     }

     @Override
     protected void onPostExecute(Integer result) {
          onScanFinished(result);
     }

     protected void onScanFinished(Integer result) {
          super.onPostExecute(result);
          // A single STATUS_NO_BACKUP video record decides that backup work remains; null means
          // none is pending in the configured folders.
          MediaItem no = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                  PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
          if (no == null) {
               // Only waiting items whose file id is "PV/video" are removed; image entries stay
               // queued.
               List<TransferItem> list = TransferItemManager.getInstance().loadPvwxWaiting();
               for (TransferItem item : list) {
                    if (item.getFileId().equals("PV/video")) {
                         TransferItemManager.getInstance().deleteById(item.getId().longValue());
                    }
               }
               AppSettings.setAutoWxFile(false);
          } else {
               // add=true stores the item through saveOrUpdate before the broadcast asks for the
               // video backup to start.
               addTransferItem("PV/video", TransferItem.STATUS_UPLOADING, true);
               BasePhiboxApp.getApplication().sendLocalBroadcast("start_video_backup_action");
          }
     }

     @Override
     protected void onCancelled() {
          Log.i("scan", "onCancelled");
          super.onCancelled();
     }

     /**
      * Drops the final character before splitting on commas, so the stored value is expected to
      * end with one, e.g. "/m,/n," gives ["/m", "/n"]; an empty string gives an empty list.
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
      * Creates a single summary TransferItem per media type. needTime is the pending-record count
      * as text, e.g. 3 videos with STATUS_NO_BACKUP give "3". size is copied from the first
      * pending record; with none pending, the status becomes STATUS_UPLOAD_COMPLETE and the
      * current date is set. add chooses between saveOrUpdate and updateProgress.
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
          // Set after whichever branch ran, so every item, including one whose uploadType matches
          // neither branch, starts at 0 percent and not cancelled.
          item.setPercent(0.0);
          item.setIscancel(false);
          if (add) {
               TransferItemManager.getInstance().saveOrUpdate(item);
          } else {
               TransferItemManager.getInstance().updateProgress(item);
          }
     }


}
