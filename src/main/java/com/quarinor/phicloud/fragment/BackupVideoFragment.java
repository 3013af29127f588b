/*
 * Shows the user's cloud videos in a pull-to-refresh list grouped by creation day, and lets the
 * user play them or pick new files to upload. First load and refresh fetch page one through
 * ApiManager.fileSearch and pass the result to VideoListTask, whose completion replaces fileItems
 * and rebuilds displayItems and dateKeys through groupByDate. Load-more fetches the next page and
 * appends it to the adapter without regrouping. Tapping a thumbnail plays a matching local copy or
 * asks the server for a download address. The player's result under request code 1002 removes the
 * returned file key from the list, and the file picker's result starts the queued upload tasks.
 */
package com.quarinor.phicloud.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.adapter.BackupAdapter;
import com.quarinor.phicloud.adapter.ThumbnailAdapter;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.FileManagerActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.listener.ProgressReporter;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateSorter;
import com.quarinor.phicloud.util.DateUtils;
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
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class BackupVideoFragment extends BaseFragment implements ThumbnailAdapter.OnThumbnailClickListener, ProgressReporter, TransferObserver, PullToRefreshLayout.OnRefreshListener {

    private PullableListView listView;
    private BackupAdapter adapter;
    private View emptyView;

    /**
     * Being a final int with a constant initializer, this is a compile-time constant, which lets
     * onActivityResult use it as a switch case label.
     */
    private final int fileManagerRequestCode = 1001;
    private TextView titleText;
    private TextView subtitleText;
    private TextProgressBar progressBar;
    private ImageView thumbView;
    /**
     * Flat copy of the loaded videos, kept alongside the adapter so a file key returned by the
     * player can be located and removed.
     */
    private List<FileItem> fileItems = new ArrayList<>();
    private ImageView iconView;
    private TextView timeText;
    private TextView sizeText;
    private int selectedCount = 0;
    private int pendingCount = 0;
    private int offset = 0;
    private ImageView fabButton;
    private int loadedCount = 0;
    private PullToRefreshLayout refreshLayout;
    FileOperateAction uploadManager;
    /**
     * One-based page number sent to fileSearch; refresh resets it to 1, load-more increments it,
     * and a failed load-more rolls it back.
     */
    private int page = 1;

    /**
     * Rows of up to three videos per day, rebuilt by groupByDate and handed to the adapter
     * together with dateKeys.
     */
    private List<DisplayBackupItem> displayItems = new ArrayList<>();
    /**
     * Distinct yyyy-MM-dd creation days of the current list, refilled on each regroup.
     */
    private HashSet<String> dateKeys = new HashSet<>();


    public BackupVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the container.
        View outerView = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        listView = (PullableListView) outerView.findViewById(R.id.uploading_listView);
        refreshLayout = ((PullToRefreshLayout) outerView.findViewById(R.id.refresh_layout));
        refreshLayout.setOnRefreshListener(this);
        emptyView = outerView.findViewById(R.id.empty_view);
        ((TextView) outerView.findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
        fabButton = (ImageView) outerView.findViewById(R.id.fab);
        fabButton.setVisibility(View.VISIBLE);
        fabButton.setOnClickListener(this);
        adapter = new BackupAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Registers as a transfer observer on the shared FileOperateAction; onDestroy removes this
        // registration, so the two must stay paired.
        uploadManager = FileOperateAction.getInstance(context);
        uploadManager.addObserver(this);
        return outerView;

    }

    public void onDataLoaded() {

    }

    @Override
    public void init() {
        // Same full reload as a refresh, but with the progress dialog shown; page keeps its
        // initial value of 1 here.
        loadVideos(true, false, true);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting the page before reloading makes the refresh fetch page one again, since
        // loadVideos reads the field when it builds the request.
        page = 1;
        loadVideos(true, false, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request so loadVideos asks for the next page; onFailure
        // decrements it again.
        page++;
        loadVideos(false, true, false);
    }

    @Override
    public void onThumbnailClick(FileItem file) {
        String cachePath = AppSettings.glideCacheDirectory + file.getName();
        String downloadPath = AppSettings.downloadDirectory + file.getName();
        File cacheFile = new File(cachePath);
        File downloadFile = new File(downloadPath);
        // A local copy is only used when its byte length, as a decimal string, equals the size
        // string exactly, e.g. a 1048576-byte file needs getSize() to be "1048576". The download
        // folder is checked before the cache folder, and with no match the video is streamed
        // through playRemoteVideo.
        if (downloadFile.exists() && String.valueOf(downloadFile.length()).equals(file.getSize())) {
            Log.i("fcr", "download 文件存在");
            launchPlayer(downloadFile.getAbsolutePath(), file, file.getPath() + "/" + file.getName());
        } else if (cacheFile.exists() && String.valueOf(cacheFile.length()).equals(file.getSize())) {
            Log.i("fcr", "缓存 文件存在");
            launchPlayer(cacheFile.getAbsolutePath(), file, file.getPath() + "/" + file.getName());
        } else {
            playRemoteVideo(file);
        }
    }

    private void launchPlayer(String path, FileItem file, String remotePath) {
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayActivity.class);
        intent.putExtra("video_path", path);
        // For local playback a fixed marker string is passed instead of a URL, while
        // playRemoteVideo passes the real URL under this key.
        intent.putExtra("video_download_url", "video_request_download_url");
        intent.putExtra("video_name", file.getName());
        intent.putExtra("video_size", file.getSize());
        intent.putExtra("video_time", DateUtils.formatDate(file.getCtime(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("video_remote_path", remotePath);
        intent.putExtra("video_file_key", file.getKey());
        // Request code 1002 routes the player's result to onActivityResult, which drops the
        // returned file key from the list.
        startActivityForResult(intent, 1002);
    }

    @Override
    public void report(int status, int percent, String message) {
    }

    private void startCacheVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain background thread so the media caching call does not block the
                // UI thread.
                MediaItemManager.getInstance().cacheMedia("video");
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        uploadManager.removeObserver(this);
        // Null check covers destruction before onCreateView assigned the layout.
        if (refreshLayout != null)
            refreshLayout.release();
        super.onDestroy();
    }


    private void onFolderChanged(String path) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_upload) {
            // Uploading needs a backup folder stored in preferences, then a nonzero pending count,
            // then a usable network, and each failed check shows its own toast.
            if (TextUtils.isEmpty(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""))) {
                ToastUtils.showShortToast("请指定备份路径");
            } else if (pendingCount > 0) {
                if (NetworkUtils2.isNetworkUsable(getActivity()))
                    startBackup();
                else
                    ToastUtils.showShortToast("请检查网络");
            } else {
                ToastUtils.showShortToast("没有需要备份的视频");
            }

        } else if (id == R.id.fab) {
            // Opens the file picker aimed at the album video folder; its result arrives under
            // fileManagerRequestCode.
            Intent intent = new Intent(context, FileManagerActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("remote_folder_path", "root/file/相册/视频");
            intent.putExtra("remote_folder_key", CloudPaths.getAlbumVideoPath());
            startActivityForResult(intent, fileManagerRequestCode);

        }

    }

    private void setMoveEnabled(boolean enabled) {
        // getActivity() is null once the fragment is detached, which can happen before an API
        // callback arrives, and the cast assumes the host is BackupMainActivity.
        if (getActivity() != null)
            ((BackupMainActivity) getActivity()).setCanMove(enabled);
    }

    private void startBackup() {

    }


    private void loadVideos(final boolean isRefresh, final boolean isLoadMore, final boolean isProgressBar) {
        // Every request reads the current page field, so callers must set page before calling;
        // moving is disabled when a request starts and re-enabled on each finishing path except
        // the successful full reload, where VideoListTask.onListLoaded does it.
        ApiManager.getInstance().fileSearch("root/file", CloudPaths.getRootFilePath(), "2", AppConstants.tabType2, "" + page, "1", new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
                if (isProgressBar)
                    showProgressDialog();
                setMoveEnabled(false);
            }

            @Override
            public void onSuccess(String json, MetadataBean metadata, String code) {
                // A null body ends the load with finishLoading(2) for load-more and
                // finishLoading(0) otherwise, leaving the current list untouched.
                if (json == null) {
                    setMoveEnabled(true);
                    dismissProgressDialog();
                    if (isLoadMore)
                        refreshLayout.finishLoading(2);
                    else
                        refreshLayout.finishLoading(0);

                } else {
                    ArrayList<FileItem> videoItems = (ArrayList<FileItem>) JsonUtils2.fromJsonArray(FileItem.class, json);
                    // Refresh and first load replace the whole list and regroup it by date when
                    // the task completes. Load-more appends the page to the adapter without
                    // regrouping.
                    if (!isLoadMore) {
                        new VideoListTask(videoItems).executeOnExecutor
                                (AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        // An empty or null page ends load-more with finishLoading(2) and adds
                        // nothing.
                        if (videoItems != null && videoItems.size() > 0) {
                            fileItems.addAll(videoItems);
                            adapter.appendFiles(videoItems);
                            refreshLayout.finishLoading(0);
                            // Waits 300 ms for the appended rows to lay out, then scrolls down by
                            // the refresh layout's height over one second to reveal them.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(refreshLayout.getHeight(), 1000);
                                }
                            }, 300);
                        } else {
                            refreshLayout.finishLoading(2);
                        }
                        setMoveEnabled(true);
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(String json, MetadataBean metadata, String msg) {
                // Undoes the increment from onLoadMore, e.g. a failed request for page 3 leaves
                // page at 2 so the next load-more asks for page 3 again.
                if (isLoadMore)
                    page--;
                setMoveEnabled(true);
                // finishLoading(1) is used only on this failure path, for both refresh and
                // load-more.
                if (refreshLayout != null)
                    refreshLayout.finishLoading(1);
                dismissProgressDialog();
                ToastUtils.showShortToast(msg);
            }
        }));
    }

    public void playRemoteVideo(final FileItem file) {
        // Asks the server for a download address of the file's key and full remote path; the
        // player is only opened when a response body arrives, and no loading dialog is shown
        // meanwhile.
        ApiManager.getInstance().getDownloadAddress(file.getKey(), file.getPath() + "/" + file.getName(), null, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {

            }


            @Override
            public void onSuccess(String json, MetadataBean metadata, String code) {
                if (json != null) {
                    DownloadUrlBean urlBean = JsonUtils2.fromJson(DownloadUrlBean.class, json);
                    String url = urlBean.getDownloadUrl();
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("video_path", url);
                    intent.putExtra("video_download_url", url);
                    intent.putExtra("video_name", file.getName());
                    intent.putExtra("video_size", file.getSize());
                    intent.putExtra("video_time", DateUtils.formatDate(file.getCtime(), "yyyy-MM-dd HH:mm"));
                    intent.putExtra("video_remote_path", file.getPath() + "/" + file.getName());
                    intent.putExtra("video_file_key", file.getKey());
                    intent.putExtra("video_file_key", file.getKey());
                    startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onFailure(String json, MetadataBean metadata, String msg) {
                ToastUtils.showShortToast("错误");
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception here, including a failed cast of the host activity, is caught and printed,
        // so a bad result cannot crash the fragment.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case fileManagerRequestCode:
                    if (data != null) {
                        ToastUtils.showShortToast("已添加到上传列表");
                        // The picker only returns data when files were chosen, and the upload
                        // tasks are then started at once and the host activity is sent message 0.
                        FileOperateAction.getInstance(context).startUploadTasks();
                        ((BackupMainActivity) getActivity()).sendMessage(0);
                    }
                    break;
                case 1002:
                    if (data != null) {
                        String fileKey = data.getStringExtra("video_file_key");
                        int pos = -1;
                        // Scans the whole list without breaking, so if a key appears more than
                        // once the last match is the one removed.
                        for (int i = 0; i < fileItems.size(); i++) {
                            if (fileItems.get(i).getKey().equals(fileKey)) {
                                pos = i;
                            }
                        }
                        if (pos >= 0) {
                            fileItems.remove(pos);
                            adapter.setFiles(fileItems);
                        }
                        adapter.notifyDataSetChanged();
                        // Once the last video is gone, a full reload runs without the progress
                        // dialog, which also shows the empty view if the server returns nothing.
                        if (fileItems.size() == 0) {
                            loadVideos(true, false, false);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadVideo(String source, String name) {
        try {
            String destFolder = CloudPaths.getAlbumVideoPath();
            // Queues one upload of the local source into the album video folder, using the
            // application context; failures are only printed.
            FileOperateAction.getInstance(BasePhiboxApp.getApplication()).insertUploadItem(destFolder, source, "root/file/相册/视频", name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void observerUpData(TransferItem item, String action) {

    }


    /**
     * Raw AsyncTask whose background step does no work; the regrouping happens in onListLoaded on
     * the UI thread after the task completes.
     */
    class VideoListTask extends AsyncTask {
        ArrayList<FileItem> items;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because executeOnExecutor is given a String[] as the whole parameter
            // array.
            return loadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // loadInBackground returns null, so a null Integer is passed through; onListLoaded
            // does not read it.
            onListLoaded((Integer) o);
        }


        public VideoListTask(ArrayList<FileItem> fileItems) {
            this.items = fileItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer loadInBackground(String... params) {
            return null;
        }

        protected void onListLoaded(Integer integer) {
            super.onPostExecute(integer);
            // Replaces the whole list with the fetched page, so results from earlier load-more
            // pages are dropped on each refresh.
            fileItems.clear();
            fileItems.addAll(items);
            if (adapter == null) {
                adapter = new BackupAdapter(getActivity());
            }
            // Fills displayItems and dateKeys in place; the adapter then receives these same
            // collections.
            groupByDate(items);
            adapter.setGroups(displayItems, dateKeys);
            adapter.notifyDataSetChanged();
            dismissProgressDialog();
            refreshLayout.finishLoading(0);
            // Jumps back to the top because the list content was replaced.
            listView.setSelection(0);
            // The empty view follows this page's size; a null list from the parser would fail here
            // before it is checked.
            if (items.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            setMoveEnabled(true);
        }


    }

    // Groups the items by creation day, in rows of at most three items each.
    private void groupByDate(List<FileItem> items) {
        // Both shared collections are cleared first, so the result reflects only the given list.
        dateKeys.clear();
        displayItems.clear();
        for (int i = 0; i < items.size(); i++) {
            dateKeys.add(DateUtils.formatDate(items.get(i).getCtime(), "yyyy-MM-dd"));
        }
        List<String> dateList = new ArrayList<>();
        Iterator<String> keyIterator = dateKeys.iterator();
        while (keyIterator.hasNext()) {
            dateList.add(keyIterator.next());
        }
        // Day order comes from the DateSorter comparator, not from the order of the HashSet.
        Collections.sort(dateList, DateSorter.getInstance().createComparator());
        List<FileItem> fileItemList = new ArrayList<>();
        for (String date : dateList) {
            // Each day scans the full list and flushes a row at three matches or at the last
            // index, so a row can join items that are not adjacent. With days A,A,B,A,A, day A
            // gives rows [0,1,3] and [4], and day B gives [2]. The flush at the last index also
            // empties the buffer before the next day starts.
            for (int i = 0; i < items.size(); i++) {
                if (DateUtils.formatDate(items.get(i).getCtime(), "yyyy-MM-dd").equals(date)) {
                    fileItemList.add(items.get(i));
                }
                if (fileItemList.size() == 3 || i == items.size() - 1) {
                    // The buffer is copied because it is cleared and reused for the next row.
                    List<FileItem> copy = new ArrayList<>();
                    for (FileItem item : fileItemList) {
                        copy.add(item);
                    }
                    // Skips the empty row produced when the last index is reached just after a
                    // three-item flush, or when the day has no further matches.
                    if (copy.size() > 0) {
                        displayItems.add(new DisplayBackupItem(date, copy));
                    }
                    fileItemList.clear();
                }
            }
        }
    }

}
