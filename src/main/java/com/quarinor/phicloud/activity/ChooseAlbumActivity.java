/*
 * Shows the device's media folders as a list from which the user picks which ones to back up, for
 * photos or for videos as chosen by the "type" extra. onCreate reads that extra and the saved
 * comma-terminated folder list from preferences, sets up the views, then asks MediaStoreHelper for
 * directories. Its callback filters them on the main thread into the shared albums list, marks
 * saved folders as selected and hands the list to MediaFolderAdapter; on the first pick for a
 * media type every kept folder is selected and saved as the default. On leaving, onDestroy sends
 * local broadcasts to the backup side when the adapter reports a changed selection, and a nested
 * AsyncTask offers a second path that scans MediaStore directly.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoDirectory;
import com.selleria.photo.photopick.loader.MediaStoreHelper;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.MediaFolderAdapter;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * List rows report taps through onItemClick, while the title's left image, registered in
 * initViews, reports taps through onClick.
 */
public class ChooseAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MediaFolderAdapter adapter;
	/**
	 * Only "video" selects the video loader in loadAlbums, but readArguments picks the video
	 * preference key for any value other than "photo".
	 */
	private String mediaType;  // 多媒体类型, photo:照片，video:视频
	/**
	 * Shared by the loaders, the adapter and onItemClick, which indexes it by row position.
	 */
	private List<MediaFolderItem> albums;
	/**
	 * Folder paths each followed by a comma, e.g. "/sdcard/DCIM/Camera,/sdcard/Movies,"; a folder
	 * counts as selected when this string contains its path plus a comma.
	 */
	private String selectedPaths;
	private View emptyView;  //空界面
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_album);
		// Order matters: readArguments must set mediaType and selectedPaths before loadAlbums
		// reads them, and initViews must find listView and emptyView before the loader's callback
		// uses them.
		readArguments();
		initViews();
		loadAlbums();
	}
	/**
	 * 获取页面传递参数
	 */
	private void readArguments(){
		mediaType = getIntent().getStringExtra("type");
		// A missing or empty extra falls back to photo mode.
		if(TextUtils.isEmpty(mediaType)){
			mediaType = "photo";
		}
		if(mediaType.equals("photo")){
			selectedPaths = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
		}else{
			selectedPaths = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
		}
	}
	private void initViews(){
		customTitle.setCenterText(getString(R.string.choose_album));
		customTitle.setLeftImag(R.mipmap.back);
		// Taps on the back image reach onClick below, which finishes the activity.
		customTitle.leftImage.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_album);
		listView.setOnItemClickListener(this);
		emptyView = findViewById(R.id.empty_view);
		((TextView)findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
	}
	/**
	 * 加载相册列表
	 */
	private void loadAlbums(){
		albums = new ArrayList<>();
		// Any type other than "video" takes the photo branch.
		if(mediaType.equals("video")){
			showProgressDialog();
			MediaStoreHelper.getVideoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
				@Override
				public void onResultCallback(final List<PhotoDirectory> photoDirs) {
					// runOnUiThread runs the body on the main thread, or at once if already there,
					// because it touches the adapter, the list and the empty view.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Collects each kept folder's path plus a comma, but only during the
							// first video pick, to form the default saved selection.
							StringBuffer buffer = new StringBuffer();
							for(PhotoDirectory photoDirectory:photoDirs){
								if(TextUtils.isEmpty(photoDirectory.getCoverPath())){
									continue;
								}
								File file = new File(photoDirectory.getCoverPath());
								// Skips folders whose parent path contains either fixed fragment;
								// the two checks differ only in the case of the first letter.
								if(file.getParent().contains("/tencent/MicroMsg")
										||file.getParent().contains("/Tencent/MicroMsg")){
									continue;
								}
								//ALL类型不是相册类型
								if(photoDirectory.getId().equals("ALL")){
									continue;
								}
								// Skips folders inside the app's own directory under the external
								// storage root, so its own files are not offered for backup.
								if(file.getParent().contains(Environment.getExternalStorageDirectory()+"/PhiBox/")){
									continue;
								}
								// The count is the size of the directory's media list as returned
								// by the helper, not a file listing.
								MediaFolderItem folderItem = new MediaFolderItem(photoDirectory.getCoverPath(),photoDirectory.getName(),file.getParent(),photoDirectory.getPhotos().size());
								// On the first pick every kept folder is selected and recorded,
								// whatever selectedPaths holds; otherwise selection follows the
								// saved string.
								if(AppSettings.isFirstVideoPick()){
									folderItem.setSelected(true);
									buffer.append(file.getParent()+",");
								}else if(selectedPaths.contains(file.getParent()+",")){
									folderItem.setSelected(true);
								}
								albums.add(folderItem);
							}
							// Stores the built string, e.g. "/sdcard/DCIM/Camera,/sdcard/Movies,",
							// so later visits and the backup side see all folders as chosen.
							if(AppSettings.isFirstVideoPick()){
								PrefsHelper.putString(AppConstants.backupVideoFolderKey,buffer.toString());
							}
							dismissProgressDialog();
							// The adapter is created once, on the first result, and then keeps a
							// reference to albums.
							if(adapter == null){
								adapter = new MediaFolderAdapter(ChooseAlbumActivity.this,albums,mediaType);
								listView.setAdapter(adapter);
							}
							if(albums.size() == 0){
								emptyView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.GONE);
							}
							// Clearing the flag means later visits read the saved list instead of
							// selecting everything again.
							AppSettings.setFirstVideoPick(false);
						}
					});
				}
			});
		}else{
			showProgressDialog();
			// Same steps as the video branch, but with photo directories, the first-photo-pick
			// flag and the image folder preference key.
			MediaStoreHelper.getPhotoDirs(this, new MediaStoreHelper.PhotosResultCallback() {
				@Override
				public void onResultCallback(final List<PhotoDirectory> photoDirs) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StringBuffer buffer = new StringBuffer();
							for(PhotoDirectory photoDirectory:photoDirs){
								if(TextUtils.isEmpty(photoDirectory.getCoverPath())){
									continue;
								}
								File file = new File(photoDirectory.getCoverPath());
								if(file.getParent().contains("/tencent/MicroMsg")
										||file.getParent().contains("/Tencent/MicroMsg")){
									continue;
								}
								//ALL类型不是相册类型
								if(photoDirectory.getId().equals("ALL")){
									continue;
								}
								if(file.getParent().contains(Environment.getExternalStorageDirectory()+"/PhiBox/")){
									continue;
								}
								MediaFolderItem folderItem = new MediaFolderItem(photoDirectory.getCoverPath(),photoDirectory.getName(),file.getParent(),photoDirectory.getPhotos().size());
								if(AppSettings.isFirstPhotoPick()){
									folderItem.setSelected(true);
									buffer.append(file.getParent()+",");
								}else if(selectedPaths.contains(file.getParent()+",")){
									folderItem.setSelected(true);
								}
								albums.add(folderItem);
							}
							if(AppSettings.isFirstPhotoPick()){
								PrefsHelper.putString(AppConstants.backupImageFolderKey,buffer.toString());
							}
							dismissProgressDialog();
							if(adapter == null){
								adapter = new MediaFolderAdapter(ChooseAlbumActivity.this,albums,mediaType);
								listView.setAdapter(adapter);
							}
							if(albums.size() == 0){
								emptyView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.GONE);
							}
							AppSettings.setFirstPhotoPick(false);
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left_img){
			finish();
		}
	}
	/**
	 * 查询照片图片目录
	 */
	private void loadImageDirs(){
		// Runs the query and the file listings synchronously and appends to albums, so albums must
		// already exist and the caller is expected to be off the main thread, as in LoadAlbumTask.
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// Rows come newest first by date taken, so the first row seen for a directory, whose path
		// becomes the cover, is its most recent image.
		String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC ";
		Cursor cursor = context.getContentResolver().query(mImageUri,projection,
				null, null, orderBy);
		HashSet<String> mDirPaths = new HashSet<>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String dispalyName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					File parentFile = new File(path).getParentFile();
					if(parentFile == null){
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					if(dirPath.contains("/tencent/MicroMsg")||dirPath.contains("/Tencent/MicroMsg")){
						continue;
					}
					//过滤掉app内部媒体文件
					if(dirPath.contains(Environment.getExternalStorageDirectory()+"/PhiBox/")){
						continue;
					}
					// mDirPaths keeps one entry per directory; later rows from the same directory
					// are skipped.
					if(mDirPaths.contains(dirPath)){
						continue;
					}
					mDirPaths.add(dirPath);
					MediaFolderItem mediaFolderItem = new MediaFolderItem();
					mediaFolderItem.setCoverImagePath(path);
					mediaFolderItem.setName(dispalyName);
					mediaFolderItem.setDirPath(dirPath);
					if(selectedPaths.contains(dirPath+",")){
						mediaFolderItem.setSelected(true);
					}
					// The count comes from listing the directory with this suffix filter, so it
					// can differ from the number of MediaStore rows for that directory.
					String[] imgs = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.substring(filename.lastIndexOf(".") + 1).toLowerCase().endsWith("jpg")
									|| filename.endsWith("png") || filename.endsWith("gif") || filename.endsWith("bmp")
									|| filename.endsWith("tiff") || filename.endsWith("tif") || filename.endsWith("jpeg")) {
								return true;
							}
							return false;
						}
					});
					int picSize = imgs == null ? 0 : imgs.length;
					mediaFolderItem.setCount(mediaFolderItem.getCount() + picSize);
					// Only folders holding at least one matching file are added; the contains
					// check relies on MediaFolderItem's equals.
					if(!albums.contains(mediaFolderItem)&&picSize > 0){
						albums.add(mediaFolderItem);
					}
				}
				if(albums.size() == 0){
					ToastUtils.showShortToast("当前没有图片！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * 查询视频目录
	 */
	private void loadVideoDirs(){
		// Same scan as loadImageDirs with video columns and suffixes; unlike it, selection and the
		// first-pick default are applied after the loop.
		Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
		String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC ";
		Cursor cursor = context.getContentResolver().query(mVideoUri,projection,
				null, null, orderBy);
		HashSet<String> mDirPaths = new HashSet<>();
		StringBuffer buffer = new StringBuffer();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					String dispalyName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					File parentFile = new File(path).getParentFile();
					if(parentFile == null){
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					if(dirPath.contains("/tencent/MicroMsg")||dirPath.contains("/Tencent/MicroMsg")){
						continue;
					}
					if(dirPath.contains(Environment.getExternalStorageDirectory()+"/PhiBox/")){
						continue;
					}
					if(mDirPaths.contains(dirPath)){
						continue;
					}
					mDirPaths.add(dirPath);
					MediaFolderItem mediaFolderItem = new MediaFolderItem();
					mediaFolderItem.setCoverImagePath(path);
					mediaFolderItem.setName(dispalyName);
					mediaFolderItem.setDirPath(dirPath);
					String[] imgs = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.substring(filename.lastIndexOf(".") + 1).toLowerCase().endsWith("mp4")
									|| filename.endsWith("flv") || filename.endsWith("mkv") || filename.endsWith("m3u8") || filename.endsWith("wmv")
									|| filename.endsWith("mpeg") || filename.endsWith("MPEG") || filename.endsWith("avi")
									|| filename.endsWith("3gp") || filename.endsWith("mov") || filename.endsWith("f4v")||
									filename.endsWith(".F4V")||filename.endsWith("rmvb")) {
								return true;
							}
							return false;
						}
					});
					int videoSize = imgs == null ? 0 : imgs.length;
					mediaFolderItem.setCount(mediaFolderItem.getCount() + videoSize);
					if(!albums.contains(mediaFolderItem)&&videoSize > 0){
						albums.add(mediaFolderItem);
						// Only folders actually added to albums are recorded for the first-pick
						// default.
						if(AppSettings.isFirstVideoPick()){
							buffer.append(dirPath+",");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if(AppSettings.isFirstVideoPick()){
			PrefsHelper.putString(AppConstants.backupVideoFolderKey,buffer.toString());
			// Reading back what was just saved makes the loop below select every folder recorded
			// during the scan.
			selectedPaths = PrefsHelper.getString(AppConstants.backupVideoFolderKey,"");
			for(MediaFolderItem folderItem:albums){
				if(selectedPaths.contains(folderItem.getDirPath()+",")){
					folderItem.setSelected(true);
				}
			}
			AppSettings.setFirstVideoPick(false);
		}else{
			for(MediaFolderItem folderItem:albums){
				if(selectedPaths.contains(folderItem.getDirPath()+",")){
					folderItem.setSelected(true);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row only shows that folder's path in a toast; position is used directly as an
		// index into albums.
		ToastUtils.showShortToast(albums.get(position).getDirPath());
	}

	@Override
	protected void onDestroy() {
        // When auto-backup is on and the adapter reports a changed selection, a running backup is
        // stopped on leaving and a re-check is requested so the new folders take effect.
        if(mediaType.equals("photo")){
            if(AppSettings.isAutoBackupPhoto()){
                if(adapter != null&&adapter.isChanged()&&BackupService.isPvImageRunning()){
                    sendLocalBroadcast(new Intent("stop_image_backup_action"));
                }
                if(adapter != null&&adapter.isChanged()){
                    sendLocalBroadcast(new Intent("check_pv_photo_autobackup"));
                }
            }
        }else{
            if(AppSettings.isAutoBackupVideo()){
                if(adapter != null&&adapter.isChanged()&&BackupService.isPvVideoRunning()){
                    sendLocalBroadcast(new Intent("stop_video_backup_action"));
                }
                if(adapter != null&&adapter.isChanged()){
                    sendLocalBroadcast(new Intent("check_pv_video_autobackup"));
                }
            }
        }
		super.onDestroy();
	}

	/**
	 * Shows the progress dialog, runs one of the direct scans in the background, then builds or
	 * reuses the adapter and toggles the empty view on the main thread.
	 */
	class LoadAlbumTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Expects at least one argument, "photo" or "video".
			return queryMediaInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			refreshAlbumView(result);
		}

		protected void refreshAlbumView(Integer result){
			// Runs the base post-execute step before the view work that follows.
			super.onPostExecute(result);
			if(adapter == null){
				adapter = new MediaFolderAdapter(ChooseAlbumActivity.this,albums,mediaType);
				listView.setAdapter(adapter);
			}
			if(albums.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
			dismissProgressDialog();
		}

		protected Integer queryMediaInBackground(String[] params){
			// A first argument other than "photo" or "video" scans nothing, leaving albums as it
			// was.
			if(params[0].equals("photo")){
				loadImageDirs();
			}else if(params[0].equals("video")){
				loadVideoDirs();
			}
			// Always null, so refreshAlbumView gets no count and reads albums instead.
			return null;
		}
	}
}
