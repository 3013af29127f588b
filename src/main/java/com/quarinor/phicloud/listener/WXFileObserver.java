/*
 * Watches the WeChat download folders for finished files, records each one in the local WeChat
 * file database and, when settings and policy allow, starts a backup for its category.
 * startWatching creates one WatchedDir per folder, and each forwards its non-null events to the
 * outer onEvent. A CREATE event hands the file to a WXUploadTask, which filters temporary names
 * off the main thread and then broadcasts a database update. A MOVED_FROM event for a "_tmp" name
 * in the Download folder treats the unsuffixed name as the finished file and handles it at once.
 * Both paths end in handleWxFile.
 */
package com.quarinor.phicloud.listener;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupPolicy;
import com.quarinor.phicloud.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WXFileObserver extends FileObserver {
    private final String TAG = "WXFileObserver";
    private List<WatchedDir> watchers = new ArrayList<>();
    /**
     * Computed once, while the object is constructed; stays null when no matching sub-directory
     * exists.
     */
    private String userFolder = findUserFolder();

    // Returns the name of the first 32-character sub-directory, or null if there is none.
    private String findUserFolder() {
        String folder = null;
        File microMsgDir = new File(AppConstants.WECHAT_MSG_DIR);
        if (microMsgDir.exists()){
            File[] files = microMsgDir.listFiles();
            // listFiles returns null when the directory cannot be read, which is reported the same
            // as finding no folder.
            if (files == null){
                return null;
            }
            for(File file : files){
                // Only directories whose name is exactly 32 characters count; the first one in
                // listFiles order wins.
                if (file.isDirectory() && file.getName().length() == 32){
                    folder = file.getName();
                    break;
                }
            }
        }
        return folder;
    }

    class WatchedDir extends FileObserver {
        private String path;

        public WatchedDir(String path) {
            // MOVED_FROM fires in the source folder when a file is renamed away, so renaming
            // "a.pdf_tmp" to "a.pdf" reports "a.pdf_tmp".
            super(path, FileObserver.CREATE | FileObserver.MOVED_FROM);
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        @Override
        public void onEvent(int event, String path) {
            // A null path means the event concerns the watched folder itself, not a file in it.
            if (null == path) {
                return;
            }
            WXFileObserver.this.onEvent(event, path);
        }
    }

    @SuppressWarnings("deprecation")
    public WXFileObserver(String path) {
        super(path, FileObserver.CREATE | FileObserver.MOVED_FROM);
    }

    @Override
    public void startWatching() {
        if (null == watchers) {
            watchers = new ArrayList<>();
        }
        // Keeping each WatchedDir in the list keeps it reachable while it watches, and lets
        // stopWatching find it later.
        watchers.add(new WatchedDir(AppConstants.WECHAT_MSG_DIR +"Download"));
        watchers.add(new WatchedDir(AppConstants.WECHAT_MSG_DIR +"WeiXin"));
        if (!TextUtils.isEmpty(userFolder)){
        }

        for (FileObserver obs : watchers) {
            obs.startWatching();
        }
    }

    @Override
    public void stopWatching() {
        if (null != watchers) {
            for (FileObserver obs : watchers) {
                obs.stopWatching();
            }
            watchers.clear();
            // Nulling the list makes the next startWatching build a fresh one.
            watchers = null;
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // Masks off flag bits such as the directory flag, so the switch can compare plain event
        // constants.
        event &= FileObserver.ALL_EVENTS;

        switch (event){
            case FileObserver.CREATE: {
                // The event gives only a name relative to the folder that fired, so every watched
                // folder is probed; a name that exists in both folders starts one task per folder.
                for (WatchedDir obs : watchers) {
                    File file = new File(obs.getPath() + "/" + path);
                    if (file.exists()) {
                        Log.i(TAG, "path:" + obs.getPath() + "/" + path);
                        new WXUploadTask(file).execute();
                    }
                }
                break;
            }
            case FileObserver.MOVED_FROM:{
                Log.i(TAG, "MOVED_FROM");
                for (WatchedDir obs : watchers) {
                    String fullPath = obs.getPath() + "/" + path;
            		// Example: "report.pdf_tmp" in Download becomes ".../Download/report.pdf" once
            		// the last four characters are dropped; the dot check needs an extension to be
            		// present.
            		if(obs.getPath().equals(AppConstants.WECHAT_MSG_DIR +"Download") && path.endsWith("_tmp") && path.contains(".")){
                        // Strip the "_tmp" suffix to get the finished file.
                        String realFilePath = fullPath.substring(0,fullPath.length()-4);
                        File realFile = new File(realFilePath);
                    	if (realFile.exists()) {
            				// Runs directly on the observer's event thread, with no stability wait
            				// and no update broadcast.
            				handleWxFile(realFile);
                    	}
            		}
            	}
            	break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * The file comes from the constructor, so the execute parameters go unused and the result is
     * always null.
     */
    class WXUploadTask extends AsyncTask<String,Integer,Integer>{
        private File file;

        @Override
        protected Integer doInBackground(String... params) {
            return processFile(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            notifyUpdated(integer);
        }

        public WXUploadTask(File file){
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer processFile(String... args) {
        	 // This runs before the name filter, so the wait happens even for names that are then
        	 // rejected.
        	 FileUtils.waitUntilStable(file);
             // Example: "a.jpg" passes, while "a.tmp", "tmp1.jpg" and "a.jpg_tmp" are skipped, as
             // is any name with no dot.
             if (file.getName().contains(".") && !file.getName().endsWith(".tmp") && !file.getName().startsWith("tmp") && !file.getName().endsWith("_tmp")) {
            	if (file.exists()) {
                    handleWxFile(file);
            	}
             }
            return null;
        }

        /**
         * Called from onPostExecute on the main thread; the broadcast goes out even when the file
         * was skipped.
         */
        protected void notifyUpdated(Integer result) {
            super.onPostExecute(result);
            // Tell listeners that the WeChat file database has changed.
            BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("update_wx_db_action"));
        }
    }
    
    private void submitTransfer(TransferItem item){
    	TransferItemManager.getInstance().saveOrUpdate(item);
    }

    private void handleWxFile(File file) {
        // Add to local database first, then upload.
    	TransferItem item = new TransferItem();
    	
        try {
            // The category comes from the file name and picks the branch below: "image", "video"
            // or anything else.
            WXFileItemManager.getInstance().addFile(file, FileUtils.getFileCategory(file.getName()));
            int noBackUpCount = WXFileItemManager.getInstance().queryByMimeAndStatus(FileUtils.getFileCategory(file.getName()), WXFileItem.STATUS_NO_BACKUP).size();
            int allCount = WXFileItemManager.getInstance().queryByMime(FileUtils.getFileCategory(file.getName())).size();
            
            // needTime holds the number of items in this category not yet backed up, as a string;
            // three pending items give "3".
            item.setNeedTime(noBackUpCount+"");
            item.setSize(file.length()+"");
            item.setPercent(0.0);
            item.setStatus(TransferItem.STATUS_UPLOADING);
            
            switch (FileUtils.getFileCategory(file.getName())) {
                case "image": {
    	        	item.setFileId("WX/image");
                	item.setName(BasePhiboxApp.getApplication().getString(R.string.wx_photo_title));
                
    	            // The transfer row is saved only when auto backup is on, no backup of this
    	            // kind is running and the policy allows it; otherwise the file is recorded
    	            // only in the WeChat database.
    	            if (AppSettings.isAutoWxPhoto()
    	            		&& !BackupService.isWxPhotoRunning() 
    	            		&& BackupPolicy.canBackup()){
                        BasePhiboxApp
                                .getApplication()
                                .sendLocalBroadcast(
                                        new Intent()
                                                .setAction("start_wx_image_backup_action"));
                        submitTransfer(item);
    	            }
                    break;
                }
                case "video": {
                	item.setName(BasePhiboxApp.getApplication().getString(R.string.wx_video_title));
	        		item.setFileId("WX/video");
	        		
	                // Same three-way check as the image case, using the video setting and the
	                // video backup state.
	                if (AppSettings.isAutoWxVideo()
	                		&& !BackupService.isWxVideoRunning()  
	                		&& BackupPolicy.canBackup()){
                		BasePhiboxApp
                        .getApplication()
                        .sendLocalBroadcast(
                                new Intent()
                                        .setAction("start_wx_video_backup_action"));
                		submitTransfer(item);
	                }
                    break;
                }
                default:
                	item.setName(BasePhiboxApp.getApplication().getString(R.string.wx_file_title));
                	item.setFileId("WX/other");
                	
	            	// Every category that is neither image nor video lands here, with the generic
	            	// file setting and file backup state.
	            	if(AppSettings.isAutoWxFile()
	            			&& !BackupService.isWxFileRunning()  
	            			&& BackupPolicy.canBackup()){
                        BasePhiboxApp
                        .getApplication()
                        .sendLocalBroadcast(
                                new Intent()
                                        .setAction("start_wx_file_backup_action"));
                        submitTransfer(item);
	                }
	                break;
            }
        } catch (Exception e) {
            // Any failure is only logged, and the database row added above may already exist by
            // then.
            e.printStackTrace();
        }
    }
}
