/*
 * Shows the user's backed-up cloud photos as date-grouped rows of up to three thumbnails, with
 * pull-to-refresh and paged load-more. loadBackupList fetches a page through ApiManager. A refresh
 * hands the result to refreshList, which groups it by day on a worker thread and then, through the
 * handler, replaces fileItems and pushes the rows to BackupAdapter in message 0; a load-more
 * appends directly. pageNumber, fileItems, displayItems and dateSet are shared by these paths and
 * by the broadcast handler, which drops deleted images and scrolls the list to the affected group.
 * Picked photo paths returned to onActivityResult are queued as uploads through FileOperateAction,
 * and host movement is disabled through setMovable while each list request is in flight.
 */
package com.quarinor.phicloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;
import com.selleria.photo.photopick.controller.PhotoPickConfig;
import com.bumptech.glide.Glide;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.BackupAdapter;
import com.quarinor.phicloud.adapter.MonthAdapter;
import com.quarinor.phicloud.adapter.ThumbnailAdapter;
import com.quarinor.phicloud.adapter.TimeSelectAdapter;
import com.quarinor.phicloud.activity.BackUpSettingActivity;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseBroadcastFrag;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.listener.ProgressReporter;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateSorter;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.TextProgressBar;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.Request;

/**
 * 备份照片展示页
 */
public class BackupPhotoFragment extends BaseBroadcastFrag implements ThumbnailAdapter.OnThumbnailClickListener, ProgressReporter,TransferObserver,PullToRefreshLayout.OnRefreshListener {

	/**
	 * adapter，dialog，listview
	 */
	FileOperateAction uploadManager;
	private PullableListView listView;
	private TextView countText, hintText;
	private TextView titleText, subtitleText;
	private ImageView leftIcon, rightIcon;
	private TextProgressBar progressBar;

	private BackupAdapter adapter;
	private Dialog loadingDialog;
	// 全部时间选择的控件使用
	private Dialog timeDialog;
	private ListView timeList;
	private TimeSelectAdapter timeAdapter;
	private ListView timeListView;

	private final String TAG = "BackupPhotoFragment";
	private AlphaAnimation fadeAnimation;
	private View emptyView;
	private ImageView fab;
	private BrowseFileByTypeTools imageViewer;
	private PullToRefreshLayout refreshLayout;
	/**
	 * The items currently shown, in server order. refreshList replaces its contents on the
	 * handler's thread, while load-more and deletes edit it in place; thumbnail taps, the empty
	 * view and deletes all read it.
	 */
	private List<FileItem> fileItems = new ArrayList<FileItem>();

	// records
	private int uploadedCount = 0, pendingCount = 0;
	private int offset = 0;
	private int retryCount = 0;
	/**
	 * One-based page index sent to fileSearch as a string.
	 */
	private int pageNumber = 1;
	private boolean refreshing = false;
	// 防止图片连续点击
	private long lastItemClickTime = 0;

	// 刷新列表
	private List<DisplayBackupItem> displayItems = new ArrayList<DisplayBackupItem>();
	/**
	 * Distinct yyyy-MM-dd day keys of the current list, rebuilt by groupByDate and handed to the
	 * adapter alongside displayItems.
	 */
	private HashSet<String> dateSet = new HashSet<String>();
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that constructs
	 * the fragment. Message 0, sent by refreshList once grouping ends, publishes the rows, closes
	 * the dialog, ends the refresh, jumps to the top and sets the empty view.
	 */
	private Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                		adapter.setGroups(displayItems,dateSet);
                		adapter.notifyDataSetChanged();
                		dismissProgressDialog();
                		refreshLayout.finishLoading(0);
						listView.setSelection(0);
						// fileItems is already replaced here, because refreshList posts that swap
						// before sending this message and the handler runs them in order.
						if (fileItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
						// Re-enables the host movement that onRequestStart turned off for a
						// refresh.
						setMovable(true);
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	protected String[] getActions() {
		// Broadcast actions handled in onBroadcastReceived; image_share has no effect there.
		return new String[] { "image_delete", "image_share", "image_closed" };
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
		switch (intent.getAction()) {
		case "image_delete":
			String deleteKey = intent.getStringExtra("file_key");
			// Scrolls to the group holding the deleted key before the item leaves the data.
			int deletePosition = adapter.findGroupIndex(deleteKey);
			listView.setSelection(deletePosition);
			int deleteItemIndex = -1;
			// Stops at the first item with the key, so only one entry is removed even if keys
			// repeat.
			for (int i = 0; i < fileItems.size(); i++) {
				if (fileItems.get(i).getKey().equals(deleteKey)) {
					deleteItemIndex = i;
					break;
				}
			}
			if (deleteItemIndex >= 0) {
				fileItems.remove(deleteItemIndex);
				adapter.setFiles(fileItems);
			}
			adapter.notifyDataSetChanged();
			ToastUtils.showShortToast("删除成功");
			// When the last item goes, a refresh request rebuilds the list through refreshList,
			// which shows the empty view if nothing comes back.
			if(fileItems.size() == 0){
				loadBackupList(true, false, false);
			}
			break;
		case "image_share":

			break;
		case "image_closed":
			String closeKey = intent.getStringExtra("file_key");
			int closePosition = adapter.findGroupIndex(closeKey);
			listView.setSelection(closePosition);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
		listView = ((PullableListView) view.findViewById(R.id.uploading_listView));
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
		emptyView =  view.findViewById(R.id.empty_view);
		((TextView)view.findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
		refreshLayout.setOnRefreshListener(this);
		fab = (ImageView)view.findViewById(R.id.fab);
		fab.setVisibility(View.VISIBLE);
		// The fragment is the click listener; the fab branch of onClick handles the tap.
		fab.setOnClickListener(this);
		adapter = new BackupAdapter(getActivity());
		// Thumbnail taps in the adapter come back to onThumbnailClick.
		adapter.setListener(this);
		listView.setAdapter(adapter);
		// 滚动事件监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// 初始化传输管理器
		uploadManager = FileOperateAction.getInstance(context);
		// Registered here and removed in onDestroyView, so the shared transfer manager drops this
		// fragment once its views are gone.
		uploadManager.addObserver(this);
		
		imageViewer = new BrowseFileByTypeTools(getActivity());
		// Fades from fully opaque to fully transparent over 800 ms.
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(800L);
		// The initial load shows the loading dialog, unlike pull-to-refresh and load-more.
		reloadData();

		return view;
	}
	
	/**
	 * Forwards to the host cast as BackupMainActivity, and is skipped while getActivity() returns
	 * null, as it does when the fragment is detached.
	 */
	private void setMovable(boolean movable){
		if(getActivity() != null){
			((BackupMainActivity)getActivity()).setCanMove(movable);
		}
	}
	
	/**
	 * Resumes Glide requests tied to context; pauseImageLoading is its counterpart.
	 */
	public void resumeImageLoading() {
		Glide.with(context).resumeRequests();
	}

	public void pauseImageLoading() {
		Glide.with(context).pauseRequests();
	}

	public void onResumeHook() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 选择图片返回
			case 10507:
				// Only a successful result with data is used; the picked paths arrive as the
				// extra_string_array_list string list.
				if (resultCode == Activity.RESULT_OK && data != null) {
					final ArrayList<String> paths = data.getStringArrayListExtra("extra_string_array_list");
					if (paths != null && !paths.isEmpty()) {
						// Disk checks and queuing run off the UI thread. Each path that still
						// exists becomes one upload task, and startUploadTasks is called once
						// after the loop, even if no file existed.
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < paths.size(); i++) {
									File file = new File(paths.get(i));
									if (file.exists()) {
										String fileLocalPath = file.getPath();
										uploadPhoto(fileLocalPath);
									}
								}

								FileOperateAction.getInstance(context).startUploadTasks();

							}
						}).start();
					}
				}
				break;
		}
	}

	/**
	 * Queues one upload of a local file to the album image path from CloudPaths. Any exception is
	 * logged and swallowed, so one bad path does not stop the loop in onActivityResult.
	 */
	public void uploadPhoto(String fileLocalPath){
		try {
			String remotPath = CloudPaths.getAlbumImagePath();
			FileOperateAction.getInstance(context).addUploadTask(remotPath, fileLocalPath, "root/file/相册/图片");
		}catch (Exception e){
			Log.e(TAG,"e----"+e.toString());
		}
	}


	private void initEmptyHook() {
	}
	
	public void reloadData() {
		// First load, with the loading dialog shown; it requests the current pageNumber, which
		// starts at 1.
		this.loadBackupList(true, false, true);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets to the first page before refetching; refreshList then replaces the whole list.
		pageNumber = 1;
		this.loadBackupList(true, false,false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances before the request, and onFailure steps it back so the same page is asked for
		// again. Example: at page 2, a failed load-more leaves pageNumber at 2, and the next one
		// requests 3.
		pageNumber++;
		this.loadBackupList(false, true,false);
	}
	
	@Override
	public void onThumbnailClick(FileItem fileItem) {
		long currentTime = System.currentTimeMillis();
		// Debounces taps: a tap within 1000 ms of the last accepted one is ignored and does not
		// move the window. Example: accepted at 5000, a tap at 5800 is ignored, a tap at 6100 is
		// accepted.
		if ((currentTime - lastItemClickTime) > 1000L) {
			ArrayList<FileItem> items = new ArrayList<FileItem>();
			// Only items whose MIME contains image/ go to the preview, so the viewer pages through
			// images alone.
			for (int i = 0; i < fileItems.size(); i++) {
				if (fileItems.get(i).getMime().contains("image/")) {
					items.add(fileItems.get(i));
				}
			}
			lastItemClickTime = currentTime;
			imageViewer.showImagePreview(fileItem.getKey(), "default", items);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_upload) {
			// Backup needs a configured local folder, pendingCount above 0 and a usable network; a
			// missing network gives no message.
			String localPath = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
			if (TextUtils.isEmpty(localPath)) {
				ToastUtils.showShortToast("请指定备份路径");
			} else {
				if (pendingCount > 0) {
					if (NetworkUtils2.isNetworkUsable(getActivity())) {
						this.startBackupTask();
					}
				} else {
					ToastUtils.showShortToast("没有需要备份的图片");
				}
			}

		} else if (id == R.id.file_icon) {
		} else if (id == R.id.fab) {
			// Configures a multi-pick picker of up to 15 photos in 3 columns, without camera or
			// cropping.
			new PhotoPickConfig.Builder(getActivity())
					.pickMode(PhotoPickConfig.MODE_MULTIP_PICK)
					.maxPickSize(15)
					.showCamera(false)
					.clipPhoto(false)
					.spanCount(3)
					.build();
		} else if (id == R.id.rl_auto_setting){
			startActivity(new Intent(getActivity(),BackUpSettingActivity.class));
		}
	}
	
	private void startBackupTask() {

	}

	private void unusedHook(String storedPath) {
	}
	
	@Override
	public void report(int done, int total, String path) {
	}
	
	/**
	 * Turns a comma-joined string into paths after dropping its final character, so the input is
	 * expected to end with a separator. Example: "a,b," becomes [a, b]; null or empty input yields
	 * an empty list.
	 */
	private List<String> splitPaths(String imagePaths) {

		List<String> paths = new ArrayList<String>();
		if (!TextUtils.isEmpty(imagePaths)) {
			imagePaths = imagePaths.substring(0, imagePaths.length() - 1);
			String pathsSplit[] = imagePaths.split(",");
			for (int i = 0; i < pathsSplit.length; i++) {
				paths.add(pathsSplit[i]);
			}
		}

		return paths;
	}

	/**
	 * Scans each folder in list order with scanImageFolder.
	 */
	private void scanFolders(List<String> paths) {
		for (int i = 0; i < paths.size(); i++) {
			scanImageFolder(paths.get(i));
		}
	}

	/**
	 * Looks only at the folder's direct files, not subfolders. A missing path, or a folder whose
	 * listFiles returns null, is skipped.
	 */
	private void scanImageFolder(String pathStr) {
		List<String> paths = new ArrayList<String>();
		File file = new File(pathStr);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File file2 : files) {
					if (!file2.isDirectory()) {
						// Extensions are matched case-insensitively.
						String name = file2.getName().toLowerCase();
						if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp")
								|| name.endsWith(".tiff") || name.endsWith(".jpeg")) {
							paths.add(file2.getAbsolutePath());
							// Each matching file is registered with MediaItemManager under the
							// type image.
							MediaItemManager.getInstance().addFile(file2, "image");
						}
					}
				}
			}
		}
	}

	private void showTimeDialog() {
		// A new dialog is built on every call; timeList and timeListView both reference the same
		// lv_time view.
		timeDialog = new Dialog(getActivity(), R.style.my_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_backup_time, null);
		timeList = ((ListView) view.findViewById(R.id.lv_time));
		timeListView = ((ListView) view.findViewById(R.id.lv_time));
		List<String> tempList = new ArrayList<String>();
		// Starts with an empty month list, and a selection is only logged.
		timeAdapter = new TimeSelectAdapter(getActivity(), tempList);
		timeAdapter.setListener(new MonthAdapter.OnMonthSelectedListener() {

			@Override
			public void onMonthSelected(String timeStr) {
				Log.i("xu", "onTimeClick:" + timeStr);
			}
		});
		timeListView.setAdapter(timeAdapter);
		timeDialog.setContentView(view);
		timeDialog.setCanceledOnTouchOutside(true);
		timeDialog.show();
	}

	/**
	 * Asks the server for a download URL for the key, then opens the pager on that single URL,
	 * with the item's name, formatted size, MIME, time and key as the info bean.
	 */
	public void showImage(String key, String path, String filename, final FileItem fileItems) {
		ApiManager.getInstance().getDownloadAddress(path, key, filename, new JsonCallback(new ApiCallback() {
			@Override
			public void onRequestStart(Request request, int requestCode) {

			}

			@Override
			public void onSuccess(String jsonStr, MetadataBean meta, String msg) {
				if (jsonStr != null) {
					DownloadUrlBean downloadUrlBean = JsonUtils2.fromJson(DownloadUrlBean.class, jsonStr);
					String photoUrlStr = downloadUrlBean.getDownloadUrl();
					ArrayList<String> urls = new ArrayList<>();
					urls.add(photoUrlStr);
					PhotoInfoBean photoInfoBean = null;
					try {
						// Size and ctime are stored as strings; if either fails to parse, the info
						// bean stays null and the pager still opens without it.
						photoInfoBean = new PhotoInfoBean(fileItems.getName(), FileUtils.formatByteSize(Long.valueOf(fileItems.getSize())), fileItems.getMime(),
								DateUtils.formatDateMinute(Long.valueOf(fileItems.getCtime())), fileItems.getKey());
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
					new PhotoPagerConfig.Builder(getActivity())
							.setBigImageUrls(urls)
							.setSavaImage(true)
							.setPhotoInfoBean(photoInfoBean)
							.setSaveImageLocalPath(AppSettings.getDownloadPath())
							.setPosition(0)
							.build();
				} else {
					ToastUtils.showShortToast("查看图片失败");
				}
			};

			@Override
			public void onFailure(String jsonStr, MetadataBean meta, String msg) {
				ToastUtils.showShortToast("查看图片错误");
			};
		}));

	}

	@Override
	public void observerUpData(TransferItem transferItem, String flag) {

	}
	
	@Override
	public void showProgressDialog() {
		// Created once and shared with showLoadingWithMessage, so whichever method runs first
		// decides whether the dialog carries a message.
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getActivity());
		}
		loadingDialog.show();
	}

	public void showLoadingWithMessage(String msg) {
		// Reuses any existing dialog, so msg takes effect only when no dialog exists yet.
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialogWithMessage(getActivity(), msg);
		}
		loadingDialog.show();
	}
	

	

	@Override
	public void dismissProgressDialog() {
		// Does nothing when no dialog was made or it is already hidden.
		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Undoes onCreateView's setup. The transfer observer is unregistered, pending handler work
		// (message 0 and the posted list swap) is dropped so a late grouping result does not touch
		// released views, and the refresh layout is released.
		super.onDestroyView();
		//移除监听者
		uploadManager.removeObserver(this);
		//消息处理置空
		handler.removeCallbacksAndMessages(null);
		//控件处理
		if(refreshLayout != null){
			refreshLayout.release();
		}
	}
	
	//从服务器获取数据
		private void loadBackupList(final boolean isRefresh,final boolean isLoadMore,final boolean isShow) {
			// isRefresh is not read here: isLoadMore chooses between replacing and appending, and
			// isShow only decides whether the loading dialog appears.
			ApiManager.getInstance().fileSearch("root/file", CloudPaths.getRootFilePath(), "1", AppConstants.tabType2,
					pageNumber + "", "1", new JsonCallback(new ApiCallback() {
				@Override
				public void onRequestStart(Request request, int requestCode) {
					if(isShow) {
						showProgressDialog();
					}
					// Blocks host movement until the request settles; every outcome below restores
					// it, and the refresh path does so through message 0.
					setMovable(false);
				}

				@Override
				public void onSuccess(String jsonStr, MetadataBean meta, String msg) {
					if (jsonStr != null) {
						ArrayList<FileItem> fileList = (ArrayList<FileItem>) JsonUtils2.fromJsonArray(FileItem.class, jsonStr);
						if (!isLoadMore) {
							// Replacement is asynchronous, so the dialog, refresh state and
							// movement are finished later by message 0.
							refreshList(fileList);
						} else {
							if (fileList != null && fileList.size() > 0) {
								fileItems.addAll(fileList);
								// Load-more appends the page flat to fileItems and the adapter,
								// without regrouping by date.
								adapter.appendFiles(fileList);
								refreshLayout.finishLoading(0);
								// After 300 ms, scrolls down by the refresh layout's height over
								// 1000 ms to bring the new rows into view.
								listView.postDelayed(new Runnable() {
									@Override
									public void run() {
										listView.smoothScrollBy(refreshLayout.getHeight(), 1000);
									}

								}, 300);
							} else {
								refreshLayout.finishLoading(2);
							}
							setMovable(true);
							dismissProgressDialog();
						}
					} else {
						// A null body finishes loading without touching the list.
						dismissProgressDialog();
						if (isLoadMore) {
							refreshLayout.finishLoading(2);
						}else{
							refreshLayout.finishLoading(0);
						}
						setMovable(true);
					}
				}

				@Override
				public void onFailure(String jsonStr, MetadataBean meta, String msg) {
					if (isLoadMore) {
						// Undoes the increment made in onLoadMore.
						pageNumber--;
					}
					setMovable(true);
					if (refreshLayout != null) {
						refreshLayout.finishLoading(1);
					}
					dismissProgressDialog();
					ToastUtils.showShortToast(msg);
				}

			}));
		}

		/**
		 * 删除远程文件
		 * @param filename  文件名
		 * @param fileKey  远程文件fileKey
		 * @param filePath 远程文件路径
		 */
		public void deleteRemoteFile(String filename, final String fileKey, String filePath) {
			// The recycle-bin path joins folder and name with a slash; for example, root/file and
			// a.jpg give root/file/a.jpg.
			String path = filePath + "/" + filename;
			ApiManager.getInstance().moveToRecycleBin(fileKey, path, new JsonCallback(new ApiCallback() {
				@Override
				public void onRequestStart(Request request, int requestCode) {
					showLoadingWithMessage("删除中...");
				}

				@Override
				public void onSuccess(String jsonStr, MetadataBean meta, String msg) {
					// 单个文件删除完毕
					dismissProgressDialog();
					ToastUtils.showShortToast(msg);
					int itemIndex = -1;
					// There is no break, so if several items share the key, the last one is
					// removed.
					for (int i = 0; i < fileItems.size(); i++) {
						if (fileItems.get(i).getKey().equals(fileKey)) {
							itemIndex = i;
						}
					}
					if (itemIndex >= 0) {
						fileItems.remove(itemIndex);
						adapter.setFiles(fileItems);
					}
					adapter.notifyDataSetChanged();
				};

				@Override
				public void onFailure(String jsonStr, MetadataBean meta, String msg) {
					dismissProgressDialog();
					ToastUtils.showShortToast(msg);
				};
			}));
		}
		
		/**
		 * Groups on a worker thread, then applies the data back on the handler's thread.
		 */
		private void refreshList(final ArrayList<FileItem> items) {
			if (adapter == null) {
				adapter = new BackupAdapter(getActivity());
			}

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// displayItems and dateSet are rebuilt here as fresh objects off that thread;
					// fileItems is replaced on that thread. The adapter only sees them again in
					// message 0.
					displayItems = new ArrayList<DisplayBackupItem>();
					dateSet = new HashSet<String>();
					groupByDate(items);
					// Posted before message 0, so the handler replaces fileItems first, and
					// message 0 then sees the new size when it sets the empty view.
					handler.post(new Runnable() {
						@Override
						public void run() {
							fileItems.clear();
							fileItems.addAll(items);
						}
					});
					handler.sendEmptyMessage(0);
				}
			});
			t.start();
		}
		//按时间分组
		private void groupByDate(List<FileItem> fileItemsList){
			// Clears the shared set and list, then builds rows: distinct yyyy-MM-dd days from each
			// item's ctime, sorted by DateSorter's comparator, and for each day that day's items
			// in input order, in rows of at most three.
			dateSet.clear();
			displayItems.clear();
			for(int i = 0;i<fileItemsList.size();i++){
				String dateTime = DateUtils.formatDate(fileItemsList.get(i).getCtime(),"yyyy-MM-dd");
				dateSet.add(dateTime);
			}
			List<String> dateList = new ArrayList<>();
			for (String s : dateSet) {
				dateList.add(s);
			}
			Collections.sort(dateList, DateSorter.getInstance().createComparator());
			List<FileItem> items = new ArrayList<>();
			for(String date : dateList){
				for(int i = 0;i<fileItemsList.size();i++){
					if(DateUtils.formatDate(fileItemsList.get(i).getCtime(),"yyyy-MM-dd").equals(date)){
						items.add(fileItemsList.get(i));
					}
					// A row is flushed when it reaches three items or at the last index of the
					// scan, so each day ends with its remainder. Example: a day with 5 items gives
					// rows of 3 and 2, and empty rows are never added.
					if(items.size()==3 || i==fileItemsList.size()-1){
						List<FileItem> list = new ArrayList<>();
						for(FileItem item: items){
							list.add(item);
						}
						if(list.size() >0){
							displayItems.add(new DisplayBackupItem(date, list));
						}
						items.clear();
					}
				}
			}
		}
		
		/**
		 * Waits 2200 ms in the background, then runs a refresh load on the UI thread; the sleep
		 * step returns null.
		 */
		class DelayedRefreshTask extends AsyncTask<String, Integer, Integer> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(String... params) {
				return this.sleepBeforeRefresh(params);
			}

			@Override
			protected void onPostExecute(Integer result) {
				onRefreshFinished(result);
			}

			protected Integer sleepBeforeRefresh(String... params) {
				try {
					Thread.sleep(2200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			/**
			 * Called from onPostExecute on the UI thread; the super call reaches AsyncTask's empty
			 * default.
			 */
			protected void onRefreshFinished(Integer result) {
				super.onPostExecute(result);
				loadBackupList(true, false,false);
			}
		}
}
