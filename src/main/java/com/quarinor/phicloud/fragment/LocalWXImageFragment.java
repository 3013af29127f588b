/*
 * Shows the image records that WXFileItemManager returns for mime "image" in a pull-to-refresh
 * list, where the user can sort them by time or name, open them in a photo pager and upload a
 * multi-selection to cloud storage. onCreateView starts LoadFilesTask, which queries and sorts
 * wxFiles on a worker thread and then creates the WxFileAdapter or gives it new data. The field
 * wxFiles is the shared state: loading, pull-down refresh, reload, the sort dialog and
 * ScanFilesTask all replace or reorder it and then hand it to the adapter through sortAndRefresh,
 * the handler or setData. ScanFilesTask is a second source that walks the WeChat message directory
 * on disk instead of the database, and it delivers its result through the handler. Uploading casts
 * the host to MyLocalWxImageActivity, so the fragment must be hosted by that activity.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 微信图片文件
 */

public class LocalWXImageFragment extends BaseFragment implements WxFileAdapter.OnCheckListener {

    /**
     * FileItem copies of wxFiles built by loadWxFiles; each load appends to this list and nothing
     * in this class clears it.
     */
    ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private View emptyView;
    /**
     * Overwritten from the "type" argument in loadWxFiles; 0 selects the database image query, 1
     * makes reload rerun LoadFilesTask, and for any value other than 0 loadWxFiles leaves wxFiles
     * unchanged.
     */
    private int mediaType = AppConstants.defaultMode;    //刷新的类型定制
    private TextView uploadButton;
    private LinearLayout bottomLayout;
    private WxFileAdapter adapter;
    private Dialog sortDialog;
    private BrowseFileByTypeTools converter;
    /**
     * Holds one of AppConstants.tabType1 to tabType4 and is read by SortComparator and
     * initSortViews; loadWxFiles resets it to tabType2 (newest first) on every load.
     */
    private String sortType;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Backs the adapter; refresh and reload replace it with a new query result instead of
     * refilling it, so code that keeps an older reference sees the previous list.
     */
    private List<WXFileItem> wxFiles = new ArrayList<>();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment; ScanFilesTask posts what=0 here once its scan is done.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 hands the scanned list to the adapter and re-enables the list that
            // ScanFilesTask.onPreExecute disabled; other codes are ignored.
            switch (msg.what) {
                case 0:
                    adapter.setData(wxFiles);
                    listView.setEnabled(true);
                    break;
                default:
                    return;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's own context and a null parent instead of the supplied
        // inflater and container, so layout_ attributes on the root of activity_my_local_wx are
        // not applied.
        LayoutInflater infla = LayoutInflater.from(context);
        View view = infla.inflate(com.quarinor.phicloud.R.layout.activity_my_local_wx, null);
        initViews(view);
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the shared serial queue; the progress dialog stays up until onLoadDone.
        new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Runs on LoadFilesTask's worker thread: it reads the type argument, fetches image records
     * when the type is 0, sorts them and builds FileItem copies.
     */
    private void loadWxFiles() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mediaType = bundle.getInt("type");
        }
        // Because of this reset, every fresh load starts in time-descending order whatever was
        // last chosen in the sort dialog.
        sortType = AppConstants.tabType2;
        switch (mediaType) {
            case 0:
                // deleteMissingFiles is called before queryByMime, so the query sees the database
                // as that call leaves it.
                WXFileItemManager.getInstance().deleteMissingFiles();
                wxFiles = WXFileItemManager.getInstance().queryByMime("image");
                break;
        }
        // On the first load the adapter is still null, so here only the sort and the emptyView
        // visibility take effect; onLoadDone supplies the adapter afterwards.
        sortAndRefresh();
        converter = new BrowseFileByTypeTools(getActivity());
        for (int i = 0; i < wxFiles.size(); i++) {
            FileItem fileItem = converter.toFileItem(wxFiles.get(i));
            fileItems.add(fileItem);
        }
    }

    /**
     * Must run before any task or handler touches listView, refreshLayout or emptyView, because
     * those fields are assigned only here.
     */
    private void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(com.quarinor.phicloud.R.id.refresh_layout);
        listView = (PullableListView) view.findViewById(com.quarinor.phicloud.R.id.myfile_listView);
        bottomLayout = (LinearLayout) view.findViewById(com.quarinor.phicloud.R.id.rl_bottom);
        uploadButton = (TextView) view.findViewById(com.quarinor.phicloud.R.id.tv_upload);
        emptyView = view.findViewById(com.quarinor.phicloud.R.id.empty_view);
        TextView emptyError = (TextView) view.findViewById(com.quarinor.phicloud.R.id.empty_error_text);
        emptyError.setText(context.getString(com.quarinor.phicloud.R.string.empty_content_info));
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(true);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Only type 0 reloads. finishLoading is called for every type, so the pull
                // indicator always stops.
                switch (mediaType) {
                    case 0:
                        wxFiles.clear();
                        WXFileItemManager.getInstance().deleteMissingFiles();
                        wxFiles = WXFileItemManager.getInstance().queryByMime("image");
                        sortAndRefresh();
                        break;
                }
                pullToRefreshLayout.finishLoading(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        // Taps on the upload button arrive in onClick(View) under the tv_upload branch.
        uploadButton.setOnClickListener(this);
    }

    /**
     * Type 1 reloads asynchronously on the default serial AsyncTask executor, and type 0 requeries
     * and re-sorts synchronously on the calling thread; any other type just leaves the current
     * list cleared.
     */
    public void reload() {
        wxFiles.clear();
        switch (mediaType) {
            case 1:
                new LoadFilesTask().execute();
                break;
            case 0:
                WXFileItemManager.getInstance().deleteMissingFiles();
                wxFiles = WXFileItemManager.getInstance().queryByMime("image");
                sortAndRefresh();
                break;
        }
    }

    /**
     * Scans the whole list without breaking, so with duplicate paths the last match wins; it
     * scrolls to that row and asks the adapter to remove it. Example: for paths [a, b, a] and path
     * a, index is 2.
     */
    public void selectLastPath(String path) {
        int index = -1;
        for (int i = 0; i < wxFiles.size(); i++) {
            if (wxFiles.get(i).getPath().equals(path)) {
                index = i;
            }
        }
        if (index >= 0) {
            listView.setSelection(index);
            adapter.removeAt(index);
        }
    }

    /**
     * Uses the same lookup but stops at the first match, so [a, b, a] gives index 0; it only
     * scrolls and changes no data.
     */
    public void selectFirstPath(String path) {
        int index = -1;
        for (int i = 0; i < wxFiles.size(); i++) {
            if (wxFiles.get(i).getPath().equals(path)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            listView.setSelection(index);
        }
    }

    /**
     * Sorts wxFiles in place by the current sortType, gives it to the adapter when one exists, and
     * shows emptyView only when the list has no entries.
     */
    private void sortAndRefresh() {
        Collections.sort(wxFiles, new SortComparator(sortType));
        if (adapter != null) {
            adapter.setData(wxFiles);
        }
        if (wxFiles.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the tapped image in the photo pager. A list under 600 items passes every path and the
     * tapped position; a larger list passes a window of at most 600 paths around the tap, with a
     * position relative to that window.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int start, end;
        ArrayList<String> images = new ArrayList<>();
        if (wxFiles.size() < 600) {
            for (int i = 0; i < wxFiles.size(); i++) {
                images.add(wxFiles.get(i).getPath());
            }
            start = 0;
        } else {
            // The window starts at position minus 300, clamped at 0.
            if (position < 300) {
                start = 0;
            } else {
                start = position - 300;
            }
            // The window ends at position plus 300, or at the list size when 300 or fewer items
            // remain from the tap. With 1000 items, tap 450 gives 150..750 and pager position 300,
            // tap 100 gives 0..400 and position 100, and tap 900 gives 600..1000 and position 300.
            if (wxFiles.size() - position <= 300) {
                end = wxFiles.size();
            } else {
                end = position + 300;
            }
            Log.i("xu", "end:" + end);
            for (int i = start; i < end; i++) {
                images.add(wxFiles.get(i).getPath());
            }
        }

        PhotoInfoBean photoInfoBean = null;

        // If parsing the size or time throws NumberFormatException, the stack trace is printed and
        // photoInfoBean is passed on as null.
        try {

            photoInfoBean = new PhotoInfoBean(wxFiles.get(position).getName(),
                    FileUtils.formatByteSize(Long.valueOf(wxFiles.get(position).getSize())),
                    wxFiles.get(position).getMime(),
                    DateUtils.formatDateMinute(Long.valueOf(wxFiles.get(position).getmTime())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // p must index into images, which is the full list below 600 items and the window
        // otherwise, hence the subtraction of start.
        int p;
        if (wxFiles.size() < 600) {
            p = position;
        } else {
            p = position - start;
        }
        new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(images)
                .setSavaImage(false)
                .setPhotoInfoBean(photoInfoBean)
                .setPosition(p)
                .build();
    }

    /**
     * WxFileAdapter calls this after a check change. A non-empty selection switches the bottom bar
     * to its active colours and shows the selection count in the label; an empty one restores the
     * idle colours and label that setUploadMode(false) also sets.
     */
    @Override
    public void onClick() {
        if (adapter.getSelectedPaths().size() > 0) {
            bottomLayout.setBackgroundColor(getResources().getColor(com.quarinor.phicloud.R.color.blue_light));
            uploadButton.setTextColor(getResources().getColor(com.quarinor.phicloud.R.color.white));
            uploadButton.setText("上传到云盘(" + adapter.getSelectedPaths().size() + ")");
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(com.quarinor.phicloud.R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(com.quarinor.phicloud.R.color.font_gray4));
            uploadButton.setText("上传到云盘");
        }

    }

    public WxFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shared click handler for the upload button and the sort dialog's views. The sort ids exist
     * only inside the dialog built by showSortDialog, so sortDialog is set whenever those branches
     * run.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.quarinor.phicloud.R.id.title_left_img) {
            getActivity().finish();
        } else if (id == com.quarinor.phicloud.R.id.tv_upload) {
            List<String> selectedPaths = adapter.getSelectedPaths();
            if (selectedPaths.size() > 0) {
                // Each selected path gets its own upload thread, and then the hosting
                // MyLocalWxImageActivity is told to update its multi-select UI; without a network
                // nothing is queued and only a toast appears.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        uploadFile(selectedPaths.get(i));
                    }
                    ((MyLocalWxImageActivity) getActivity()).updateMuliSelectUi(this);
                } else ToastUtils.showShortToast("请检查网络");
            } else {
                ToastUtils.showShortToast("请选择文件上传");
            }
        } else if (id == com.quarinor.phicloud.R.id.lt_time_asc) {
            // Each sort branch acts only when the option differs from the current sortType, so
            // tapping the active option leaves the dialog open. This branch dismisses the dialog
            // after re-sorting, while the other three dismiss it first.
            if (!sortType.equals(AppConstants.tabType1)) {
                sortType = AppConstants.tabType1;
                sortAndRefresh();
                sortDialog.dismiss();
            }
        } else if (id == com.quarinor.phicloud.R.id.lt_time_desc) {
            if (!sortType.equals(AppConstants.tabType2)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType2;
                sortAndRefresh();
            }
        } else if (id == com.quarinor.phicloud.R.id.lt_letter_asc) {
            if (!sortType.equals(AppConstants.tabType3)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType3;
                sortAndRefresh();
            }
        } else if (id == com.quarinor.phicloud.R.id.lt_letter_desc) {
            if (!sortType.equals(AppConstants.tabType4)) {
                sortDialog.dismiss();
                sortType = AppConstants.tabType4;
                sortAndRefresh();
            }
        } else if (id == com.quarinor.phicloud.R.id.tv_cancel) {
            sortDialog.dismiss();
        }
    }

    /**
     * Starts one new thread per path so that queueing the upload happens off the main thread; path
     * can be captured because it is never reassigned.
     */
    private void uploadFile(String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Queues the local file against the cloud path from CloudPaths.getWechatImagePath
                // and the fixed folder string, then calls startUploadTasks; with N selected files,
                // startUploadTasks is called N times, once per thread.
                FileOperateAction.getInstance(context).addUploadTask(CloudPaths.getWechatImagePath(), path, "root/file/\u5fae\u4fe1/\u56fe\u7247");
                FileOperateAction.getInstance(context).startUploadTasks();
            }
        }).start();
    }

    //扫描微信所有图片文件夹图片
    private void scanWxDirectories() {
        // Clearing first makes the scan result replace the list rather than extend it; this runs
        // on ScanFilesTask's worker thread.
        wxFiles.clear();
        File file = new File(AppConstants.WECHAT_MSG_DIR);

        // A missing directory, or a listing that returns null, leaves the list empty.
        if (file.exists()) {
            File[] dirs = file.listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        // Only subdirectories whose names are exactly 32 characters long are
                        // scanned further.
                        if (dir.getName().length() == 32) {
                            scanUserDirectory(dir.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    //扫描用户文件夹
    private void scanUserDirectory(String path) {
        File userDir = new File(path);
        if (userDir.exists()) {
            File[] files = userDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Inside each such directory only the child directory named image2 is
                        // collected, and other children are skipped.
                        if (file.getName().equals("image2")) {
                            collectImages(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    //收集微信图片
    private void collectImages(String path) {
        // Recursive walk: a file qualifies when it is non-empty, has no "tmp" in its name and ends
        // in .jpg, .jpeg, .png, .gif or .bmp in any letter case. Directories are descended into,
        // and other files are dropped.
        File imgDir = new File(path);
        if (imgDir.exists()) {
            File[] files = imgDir.listFiles();
            if (files != null) {
                for (File file : files)
                    if (!file.isDirectory() && file.length() != 0 && !file.getName().contains("tmp")
                            && (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".bmp"))) {
                        WXFileItem wxFileItem = new WXFileItem();
                        // bunketName records the containing directory, so a file
                        // .../image2/ab/x.jpg gets .../image2/ab.
                        String bunketName = file.getParentFile().getAbsolutePath();
                        wxFileItem.setName(file.getName());
                        wxFileItem.setPath(file.getAbsolutePath());
                        // New entries start as not backed up, carry the last-modified time that
                        // SortComparator uses, and store the byte count as text.
                        wxFileItem.setBackupStatus(WXFileItem.STATUS_NO_BACKUP);
                        wxFileItem.setmTime(file.lastModified());
                        wxFileItem.setBunketName(bunketName);
                        wxFileItem.setSize(file.length() + "");
                        wxFileItem.setMime("image");
                        wxFiles.add(wxFileItem);
                    } else if (file.isDirectory()) {
                        collectImages(file.getAbsolutePath());
                    }
            }
        }
    }


    /**
     * Upload mode shows the bottom bar, adds a 40dp bottom margin to the list so its last rows
     * stay above the bar (80 px at density 2), and disables pull-down refresh. Leaving upload mode
     * removes the margin, hides the bar, resets its idle colours and label, and re-enables
     * pull-down.
     */
    public void setUploadMode(boolean isUpload) {
        if (isUpload) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            bottomLayout.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(false);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(com.quarinor.phicloud.R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(com.quarinor.phicloud.R.color.font_gray4));
            uploadButton.setText("上传到云盘");
            listView.setEnablePullDown(true);
        }
    }

    /**
     * Builds a new dialog on every call and stores it in sortDialog, so onClick(View) always
     * dismisses the latest one. The dialog sits at the bottom, spans the full screen width, wraps
     * its height and closes on an outside touch.
     */
    public void showSortDialog() {
        sortDialog = new Dialog(context, com.quarinor.phicloud.R.style.my_dialog);
        View view = LayoutInflater.from(context)
                .inflate(com.quarinor.phicloud.R.layout.dialog_wx_sort, null);
        initSortViews(view);
        final Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.quarinor.phicloud.R.style.mypopwindow_anim_style);
        sortDialog.setContentView(view);
        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(lp);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * Routes the four sort rows and cancel to onClick(View), and marks the row of the current
     * sortType with its selected icon and text state; any value other than tabType1 to tabType3
     * highlights the letter-descending row.
     */
    private void initSortViews(View view) {
        view.findViewById(com.quarinor.phicloud.R.id.lt_time_asc).setOnClickListener(this);
        view.findViewById(com.quarinor.phicloud.R.id.lt_time_desc).setOnClickListener(this);
        view.findViewById(com.quarinor.phicloud.R.id.lt_letter_asc).setOnClickListener(this);
        view.findViewById(com.quarinor.phicloud.R.id.lt_letter_desc).setOnClickListener(this);
        view.findViewById(com.quarinor.phicloud.R.id.tv_cancel).setOnClickListener(this);
        TextView tv_time_asc = (TextView) view.findViewById(com.quarinor.phicloud.R.id.tv_time_asc);
        TextView tv_time_desc = (TextView) view.findViewById(com.quarinor.phicloud.R.id.tv_time_desc);
        TextView tv_letter_asc = (TextView) view.findViewById(com.quarinor.phicloud.R.id.tv_letter_asc);
        TextView tv_letter_desc = (TextView) view.findViewById(com.quarinor.phicloud.R.id.tv_letter_desc);
        ImageView img_time_asc = (ImageView) view.findViewById(com.quarinor.phicloud.R.id.img_time_asc);
        ImageView img_time_desc = (ImageView) view.findViewById(com.quarinor.phicloud.R.id.img_time_desc);
        ImageView img_letter_asc = (ImageView) view.findViewById(com.quarinor.phicloud.R.id.img_letter_asc);
        ImageView img_letter_desc = (ImageView) view.findViewById(com.quarinor.phicloud.R.id.img_letter_desc);
        if (sortType.equals(AppConstants.tabType1)) {
            img_time_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_asc_selected);
            img_time_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(true);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(false);
        } else if (sortType.equals(AppConstants.tabType2)) {

            img_time_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_desc_selected);
            img_letter_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(true);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(false);
        } else if (sortType.equals(AppConstants.tabType3)) {
            img_time_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_asc_selected);
            img_letter_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_desc_unselected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(true);
            tv_letter_desc.setSelected(false);
        } else {
            img_time_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_asc_unselected);
            img_time_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_time_desc_unselected);
            img_letter_asc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_asc_unselected);
            img_letter_desc.setImageResource(com.quarinor.phicloud.R.drawable.ic_sort_letter_desc_selected);
            tv_time_asc.setSelected(false);
            tv_time_desc.setSelected(false);
            tv_letter_asc.setSelected(false);
            tv_letter_desc.setSelected(true);
        }
    }

    /**
     * Wraps what in a recycled Message and posts it to handler, so the work runs on the handler's
     * looper whichever thread calls this.
     */
    public void sendMessage(int what) {
        Message m = Message.obtain();
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Scans the disk instead of the database: it disables the list and shows progress first, fills
     * wxFiles on a worker thread, and then posts what=0 so the handler gives the list to the
     * adapter unsorted.
     */
    class ScanFilesTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            listView.setEnabled(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Any exception from the walk is printed and swallowed, so a partial list may
                // still be delivered.
                scanWxDirectories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reached through onPostExecute on the main thread, which is why it can dismiss the
         * progress dialog directly.
         */
        protected void onScanDone(Integer result) {
            super.onPostExecute(result);
            sendMessage(0);
            dismissProgressDialog();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onScanDone(result);
        }
    }

    /**
     * Loads from the database through loadWxFiles on a worker thread. On the first run onLoadDone
     * creates the adapter and registers this fragment for check callbacks; later runs only give
     * the existing adapter the new list.
     */
    class LoadFilesTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Exceptions from loadWxFiles are printed and swallowed, so the adapter step still
                // runs with whatever wxFiles holds.
                loadWxFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onLoadDone(Integer result) {
            super.onPostExecute(result);
            if (adapter == null) {
                adapter = new WxFileAdapter(context, wxFiles);
                adapter.setOnCheckListener(LocalWXImageFragment.this);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(wxFiles);
            }
            dismissProgressDialog();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadDone(result);
        }
    }

    /**
     * Raw Comparator over WXFileItem: tabType1 orders by modified time ascending, tabType2 by
     * modified time descending, tabType3 by name ascending and tabType4 by name descending. Name
     * order comes from String.compareTo, which is case-sensitive and compares UTF-16 code units.
     */
    private class SortComparator implements Comparator {

        private String sort;

        public SortComparator(String sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The result stays 1 for an unrecognized sort value, or when a cast or a null name
            // throws; in that case the stack trace is printed.
            int ret = 1;
            try {
                WXFileItem item1 = (WXFileItem) lhs;
                WXFileItem item2 = (WXFileItem) rhs;
                long value1 = item1.getmTime();
                long value2 = item2.getmTime();
                if (sort.equals(AppConstants.tabType1)) {
                    if (value1 > value2) {
                        ret = 1;
                    } else if (value1 == value2) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                } else if (sort.equals(AppConstants.tabType2)) {
                    // The reversed signs put the newest first: comparing mTime 200 with 100
                    // returns -1, so the item with 200 sorts first.
                    if (value1 > value2) {
                        ret = -1;
                    } else if (value1 == value2) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                } else if (sort.equals(AppConstants.tabType3)) {
                    ret = item1.getName().compareTo(item2.getName());
                } else if (sort.equals(AppConstants.tabType4)) {
                    ret = item2.getName().compareTo(item1.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * The refresh layout is released only if initViews has run and set it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshLayout != null)
            refreshLayout.release();
    }
}
