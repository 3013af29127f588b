/*
 * Lets the user browse a cloud folder tree, transfer files and change folders. The user can
 * create, rename, delete, move, copy, upload and download items. `pathStack` holds the visited
 * folders, and its last entry is the current folder. Opening a folder first asks the server for a
 * folder timestamp (`requestFolderStamp`), compares it with a stored one (`checkUpdateStamp`), and
 * then fills the list from the local `FileItem` database or fetches pages from the server
 * (`loadFileList`). The notes path "root/file/微信/笔记" takes a separate branch: `loadWxNotes` loads
 * it and `WxNoteAdapter` displays it. `switchMode` sets the view state, and
 * `FileOperationPresenter` reports results back through the `FileOperationListener` callbacks,
 * many of which post to `MessageHandler`.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selleria.photo.photopick.controller.PhotoPickConfig;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileAdapter;
import com.quarinor.phicloud.adapter.WxNoteAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseBroadcastAty;
import com.quarinor.phicloud.bean.FileAttributes;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WxNoteBean;
import com.quarinor.phicloud.view2.FileOperationListener;
import com.quarinor.phicloud.db.FileItemManager;
import com.quarinor.phicloud.db.FolderTempManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.fragment.HistoryFragment;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.listener.ProgressCallback;
import com.quarinor.phicloud.listener.TransferDeleteListener;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.media.KeyboardUtil;
import com.quarinor.phicloud.transfer.FileOperationPresenter;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.EditTextUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.Validator;
import com.quarinor.phicloud.view.BottomMenuDialog;
import com.quarinor.phicloud.view.BottomShowView;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Request;

public class MyFileActivity extends BaseBroadcastAty implements TransferDeleteListener, ArrowClickListener, TransferObserver, FileOperationListener, PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "MyFileActivity";
    /**
     * True while the user is choosing a paste destination. `setupCopyMoveButton` sets it and
     * `switchMode(0)` clears it. While it is set, a reply to `loadFileList` keeps the screen in
     * mode 1, and `enterNextPage` refuses to open the notes folder.
     */
    private boolean inMultiSelect = false;
    /**
     * Set at the start of `loadFileList` and `loadWxNotes`, and cleared in their callbacks. The
     * retry click in `onClick` does nothing while it is true, so a second request cannot start
     * over a pending one.
     */
    private boolean loading = false;
    /**
     * One-based page number of the current listing. Fresh loads reset it to 1 and `onLoadMore`
     * raises it before requesting. Failure paths lower it again, so the next pull asks for the
     * same page.
     */
    private int pageIndex = 1;
    /**
     * Stack of visited folders. The last element is the current folder, as read by
     * `getCurrentFileAttribute`. `pushPathStack` adds entries and `backView` removes the top one.
     */
    private ArrayList<FileAttributes> pathStack = new ArrayList<>();
    /**
     * Backing list passed to `FileAdapter` in `initView`. Later changes go through the adapter's
     * `replaceAll`, `addAll` and `remove` calls.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    private BottomShowView bottomView;
    private Context context;
    private PullableListView listView;
    private SearchEditText searchEditText;
    private ImageView fab;
    private PullToRefreshLayout refreshLayout;
    private FileAdapter fileAdapter;
    private WxNoteAdapter wxNoteAdapter;
    private TextView pathText;
    private FileOperateAction transferManager;
    private FrameLayout copyMoveLayout;
    private FrameLayout bottomLayout;
    private Button copyMoveButton;
    private RelativeLayout wxTipLayout;
    /**
     * Start folder for this screen. It comes from the intent extras or from the root values set in
     * `onCreate`.
     */
    private String defaultPath;
    private String defaultKey;
    private BottomMenuDialog fabPopup;
    private BottomMenuDialog itemPopup;
    private MessageHandler messageHandler;
    private String sortType;
    /**
     * Stays 0 unless the intent carries "from". It is compared with `FileAdapter.MODE_NORMAL` and
     * `MODE_SELECT` to choose fab visibility, the bottom bar layout and the item popup layouts.
     */
    private int fromType = 0;
    private View emptyView;
    private Dialog sortDialog;
    private ImageView errorImage;
    private TextView errorText;
    private View errorView;
    private BrowseFileByTypeTools previewHelper;
    private FileOperationPresenter fileOperator;
    /**
     * Set when `backView` leaves the notes folder. `loadLocalOrRemote` then goes to the network,
     * and `switchMode(0)` puts `fileAdapter` and its swipe listener back in place of the note
     * adapter, then clears the flag.
     */
    private boolean needReloadAdapter;
    /**
     * Set first in `onDestroy`. The callbacks of `loadFileList` and `requestFolderStamp` test it
     * before touching views that belong to a finished screen.
     */
    private boolean destroyed = false;
    /**
     * Result of the timestamp comparison. `checkUpdateStamp` writes it (`requestFolderStamp` sets
     * it false on failure), and `loadLocalOrRemote` reads it to choose between the server and the
     * local database.
     */
    private boolean needNetworkUpdate = false;

    @Override
    protected int getBroadcastFlags() {
        return 1000;
    }

    @Override
    protected String[] getActions() {
        // The two broadcast actions handled in `onBroadcastReceived`.
        return new String[]{"image_delete", "image_closed"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // "image_delete" deletes one item: it builds a one-key list and runs `removeFiles` in mode
        // "1", which removes just that key from the adapter and the database under the parent key,
        // and then message 5 returns to normal mode with a toast. "image_closed" scrolls the list
        // to the row whose key matches.
        switch (intent.getAction()) {
            case "image_delete":
                String fileKey = intent.getStringExtra("file_key");
                String parentKey = intent.getStringExtra("key");
                ArrayList<MoveFileBean> keyList = new ArrayList<>();
                keyList.add(new MoveFileBean(fileKey));
                removeFiles(keyList, "1", parentKey);
                sendMessage(5);
                break;
            case "image_closed":
                String key = intent.getStringExtra("file_key");
                int position = fileAdapter.indexOfKey(key);
                listView.setSelection(position);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The observer, handler, transfer callback and presenter exist before
        // any load starts, and `context` is assigned before `initView` because `initView` passes
        // it to `FileAdapter`.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_main);
        transferManager = FileOperateAction.getInstance(getApplicationContext());
        transferManager.addObserver(this);
        messageHandler = new MessageHandler(this);
        HistoryFragment.setTransferCallback(this);
        previewHelper = new BrowseFileByTypeTools(this);
        fileOperator = new FileOperationPresenter(this);

        // 初始化上级传递过来的数据
        if (getIntent() != null && getIntent().hasExtra("key") && getIntent().hasExtra("path") && getIntent().hasExtra("from")) {
            // With all three extras the start folder and `fromType` come from the caller. Nothing
            // is pushed here: the first load pushes the folder, in `loadLocalOrRemote` for
            // non-root paths or in `loadWxNotes` for the notes path.
            defaultKey = getIntent().getStringExtra("key");
            defaultPath = getIntent().getStringExtra("path");
            fromType = getIntent().getIntExtra("from", -1);

        } else {
            // Without extras `fromType` is still 0, which is compared with `MODE_NORMAL` to choose
            // the root folder. The root is pushed here directly because `loadLocalOrRemote` skips
            // pushing "root/file".
            if (fromType == FileAdapter.MODE_NORMAL) {
                defaultKey = CloudPaths.getRootFilePath();
                defaultPath = "root/file";
            }
            // 入栈
            pushPathStack(defaultKey, defaultPath);
            FileItem fileItem = new FileItem();
            fileItem.setKey(defaultKey);
            fileItem.setPath(defaultPath);
            // Stores the root folder as a `FileItem` row in the local database.
            FileItemManager.getInstance().saveOrUpdate(fileItem);

        }
        Log.i(TAG, "defaultKey---" + defaultKey + ",defaultPath---" + defaultPath + "intentFrom====" + fromType);
        context = MyFileActivity.this;
        initView();
        // Default ordering: the same value that the lt_time_desc option in the sort dialog
        // selects.
        sortType = AppConstants.tabType2;
        // The notes folder bypasses the timestamp check and loads through `loadWxNotes`. Every
        // other start folder goes through `requestFolderStamp` as a first load, with both flags
        // false.
        if (defaultPath.equals("root/file/微信/笔记")) {
            loadWxNotes(pageIndex, false, false);
        } else {
            requestFolderStamp(defaultKey, defaultPath, false, false);
        }

    }

    /**
     * Builds the title bar and list widgets. `customTitle` belongs to the base activity. The sort
     * icon (`rightImage`) is hidden and `rightImage2` opens the transfer list. The left "关闭" text
     * starts hidden, and `switchMode` later shows it or gives it a different listener.
     */
    public void initView() {

        customTitle.setRightImag2(R.drawable.ic_transfer_cloud_half_tran_new);
        customTitle.setRightImag(R.drawable.ic_sort);
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setLeftText("关闭");
        customTitle.leftText.setVisibility(View.GONE);
        customTitle.leftText.setTextColor(this.getResources().getColor(R.color.white));
        customTitle.rightImage2.setVisibility(View.VISIBLE);
        customTitle.rightImage.setVisibility(View.GONE);
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightImage.setOnClickListener(this);
        customTitle.rightImage2.setOnClickListener(this);
        customTitle.rightText.setOnClickListener(this);
        customTitle.leftText.setOnClickListener(MyFileActivity.this);

        searchEditText = (SearchEditText) findViewById(R.id.et_serch);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(MyFileActivity.this);
        listView = (PullableListView) findViewById(R.id.myfile_listView);
        // The adapter wraps `fileItems`. Later loads replace or extend its contents instead of
        // creating a new adapter.
        fileAdapter = new FileAdapter(context, fileItems);
        listView.setAdapter(fileAdapter);
        fileAdapter.setArrowListener(this);
        fab = (ImageView) findViewById(R.id.fab);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyErrorText = (TextView) emptyView.findViewById(R.id.empty_error_text);
        emptyErrorText.setText(getString(R.string.empty_content_info));

        // Only `fromType` 0 shows the floating button that opens the create/upload menu.
        if (fromType == 0) {
            fab.setVisibility(View.VISIBLE);
            fileAdapter.setShowArrow(true);
        } else {
            fab.setVisibility(View.GONE);
        }

        // Passes `fromType` to the adapter. `switchMode(0)` repeats this call.
        fileAdapter.setPosition(fromType);

        fab.setOnClickListener(MyFileActivity.this);
        pathText = (TextView) findViewById(R.id.tv_path);
        pathText.setVisibility(View.GONE);
        copyMoveLayout = (FrameLayout) findViewById(R.id.copy_move_layout);
        bottomLayout = (FrameLayout) findViewById(R.id.dsdmLayout);
        wxTipLayout = (RelativeLayout) findViewById(R.id.rl_wxtip);
        Button createNewFolderButton = (Button) findViewById(R.id.pop_create_newfolder);
        copyMoveButton = (Button) findViewById(R.id.copy_move);
        createNewFolderButton.setOnClickListener(this);
        wxTipLayout.setOnClickListener(this);
        copyMoveButton.setOnClickListener(this);
        // Normal row taps. `switchMode(0)` installs this listener again because mode 2 replaces it
        // with a note-specific one.
        listView.setOnItemClickListener(new ItemClickListener());

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The search screen receives the current folder path as its scope.
                intent.putExtra("path", getCurrentFileAttribute().getPath());
                intent.setClass(MyFileActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // Called last because it needs `listView` to be assigned.
        initSwipeList();
    }

    /**
     * 获取文件夹列表
     */
    private void loadFileList(final String parentKey, final String parentPath, final boolean isRefresh, final boolean loadMore, final String sortField, final String sortOrder, int pageIndex) {
        // Fetches one page of a folder from the server in one of three modes. With neither flag,
        // it replaces the list and saves the page to the database. With `isRefresh`, it replaces
        // the list and ends the pull. With `loadMore`, it appends the page. `loading` is cleared
        // in both callbacks.
        loading = true;
        ApiManager.getInstance().getFolder(parentKey, parentPath, sortField, sortOrder, pageIndex, new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {

            }

            @Override
            public void onSuccess(String jsonStr, MetadataBean metadata, String message) {
                if (!destroyed) {
                    hideErrorView();
                    dismissProgressDialog();
                    // Restores the mode the user was in before the request: paste-target picking
                    // stays in mode 1, multi-select stays in mode 3, and anything else returns to
                    // normal mode 0.
                    if (inMultiSelect) {
                        switchMode(1);
                    } else if (fileAdapter.getSelectMode()) {
                        switchMode(3);
                    } else {
                        switchMode(0);
                    }
                    if (jsonStr != null) {
                        // Parses the JSON array body into `FileItem` rows.
                        ArrayList<FileItem> newFileItems = (ArrayList<FileItem>) JsonUtils2.fromJsonArray(FileItem.class, jsonStr);
                        if (!isRefresh && !loadMore) {
                            // An empty first page shows the empty view and calls
                            // `loadCacheForPath`, which resets the backup status of matching
                            // folders. The empty list is still written to the database so stale
                            // rows for this parent are replaced.
                            if (newFileItems.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                loadCacheForPath(parentPath);
                                FileItemManager.getInstance().updateListInBackground(newFileItems, parentKey, parentPath);
                            } else {
                                hideErrorView();
                                FileItemManager.getInstance().updateListInBackground(newFileItems, parentKey, parentPath);
                            }

                            // Guards against a late reply. The list is replaced only if the user
                            // is still in the folder that was requested. Example: the user opens
                            // folder A, presses back before the reply arrives, and A's rows are
                            // not shown in the parent folder.
                            if (getCurrentFileAttribute().getPath().equals(parentPath)) {
                                fileAdapter.replaceAll(newFileItems);
                                listView.setAdapter(fileAdapter);
                            }

                        } else if (isRefresh && !loadMore) {
                            if (newFileItems.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                hideErrorView();
                            }
                            // A refresh writes the page to the database whether or not it is
                            // empty, then replaces the adapter contents if the folder is still
                            // current.
                            FileItemManager.getInstance().updateListInBackground(newFileItems, parentKey, parentPath);
                            if (getCurrentFileAttribute().getPath().equals(parentPath)) {
                                fileAdapter.replaceAll(newFileItems);
                                // The value passed to `finishLoading` tells the pull layout how
                                // the load ended. In this file, 0 follows a success, 1 a failure,
                                // and 2 an empty load-more page.
                                refreshLayout.finishLoading(0);
                            }
                        } else if (loadMore && !isRefresh) {
                            final int loadSize = newFileItems.size();
                            if (newFileItems != null && newFileItems.size() > 0) {
                                // Appends the page and records its parent key and path in the
                                // database. If select-all is active (`enabled`, set by the "全选"
                                // listener in mode 3), the new rows are selected as well.
                                fileAdapter.addAll(newFileItems);
                                FileItemManager.getInstance().updateListParentAndPath(newFileItems, parentKey, parentPath);
                                if (fileAdapter.enabled) {
                                    fileAdapter.selectAll();
                                }
                                refreshLayout.finishLoading(0);
                                // Posted so that it runs after the list has laid out the new rows.
                                // `contentHeight` is the number of visible rows minus one.
                                // Example: 20 rows, then a page of 30 arrives with about 10 rows
                                // visible; 30 is more than 10, so the selection is 50 - 30 = 20,
                                // the first new row. With a page of 5, the selection is 24, the
                                // last row.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int contentHeight = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                                        if (loadSize > contentHeight) {
                                            listView.setSelection(fileAdapter.getCount() - loadSize);
                                        } else {
                                            listView.setSelection(fileAdapter.getCount() - 1);
                                        }
                                    }
                                });

                            } else {
                                // An empty load-more page signals that there is nothing more and
                                // keeps the list at its last row.
                                refreshLayout.finishLoading(2);
                                listView.setSelection(fileAdapter.getCount() - 1);
                            }
                        }
                    } else {
                        // A reply with no body shows the empty view. On a load-more request it
                        // ends the pull as "no more". Otherwise it lowers `pageIndex` and ends the
                        // pull as a success.
                        emptyView.setVisibility(View.VISIBLE);
                        if (loadMore) {
                            refreshLayout.finishLoading(2);
                        } else {
                            MyFileActivity.this.pageIndex--;
                            refreshLayout.finishLoading(0);
                        }
                    }
                    // Keeps the title and path text in step with the top of `pathStack` after any
                    // reply.
                    updateTitleAndPath();
                    loading = false;
                }

            }

            @Override
            public void onFailure(String jsonStr, MetadataBean metadata, String errorMessage) {
                if (!destroyed) {
                    // Shows the server's message. The empty view appears only if the adapter holds
                    // no rows, so a failed refresh keeps rows that were already shown.
                    dismissProgressDialog();
                    ToastUtils.showShortToast(errorMessage);
                    if (fileAdapter.getItems().size() == 0) {
                        hideErrorView();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (loadMore) {
                        // Undoes the increment from `onLoadMore`. Example: page 3 fails,
                        // `pageIndex` goes back to 2, and the next pull asks for page 3 again.
                        MyFileActivity.this.pageIndex--;
                    }
                    refreshLayout.finishLoading(1);
                    loading = false;
                }

            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 3, 103 and 104 return one Uri to upload. Code 200 returns from
        // `FileManagerActivity`, started by the fab menu. Code 1002 returns a video key to drop
        // from the list. Code 10507 returns a list of local paths.
        switch (requestCode) {
            case 3:
            case 103:
            case 104:
                if (resultCode == RESULT_OK) {
                    if (fabPopup != null) {
                        fabPopup.dismiss();
                    }
                    if (intent != null) {
                        Uri iuri = intent.getData();
                        String path;
                        try {
                            // If resolving the Uri to a file path throws, the exception is logged
                            // and nothing is queued.
                            path = FileUtils.getRealPathFromUri(context, iuri);
                            uploadFile(path);
                        } catch (Exception e) {
                            Log.i(TAG, "e----" + e.toString());
                        }
                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    if (fabPopup != null) {
                        fabPopup.dismiss();
                    }
                    // Items were already chosen in `FileManagerActivity`. This call starts the
                    // pending upload tasks and switches the transfer icon when the setting asks
                    // for it.
                    FileOperateAction.getInstance(getApplicationContext()).startUploadTasks();
                    if (AppSettings.isTransferImg()) {
                        sendMessage(0);
                    }
                }
                break;

            case 1002:

                if (intent != null) {
                    String fileKey = intent.getStringExtra("video_file_key");
                    fileAdapter.removeByKey(fileKey);
                }

                break;

            case 10507:
                // Returns before the super call when the result is cancelled or carries no data.
                if (resultCode != RESULT_OK || intent == null) {
                    return;
                }

                final ArrayList<String> paths = intent.getStringArrayListExtra("extra_string_array_list");
                if (paths == null || paths.isEmpty()) {
                    break;
                }

                if (fabPopup != null) {
                    fabPopup.dismiss();
                }

                // Runs on a worker thread. Each path that exists on disk is queued through
                // `uploadFile`, and the upload tasks start once after the loop. `uploadFile` posts
                // through the handler, so the icon change still happens on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < paths.size(); i++) {
                            File file = new File(paths.get(i));
                            if (file.exists()) {
                                String filepath = file.getPath();
                                uploadFile(filepath);
                            }
                        }
                        FileOperateAction.getInstance(getApplicationContext()).startUploadTasks();
                    }
                }).start();

                break;
            default:
                break;
        }
        // Reached for every request code except the early return for 10507.
        super.onActivityResult(requestCode, resultCode, intent);

    }

    private void sendMessage(int what, String obj) {
        // Message codes are read by `MessageHandler`. `obj` carries text for codes 6 and 7. The
        // handler is created in `onCreate` on the main thread, so messages sent from worker
        // threads are handled there.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    private void sendMessage(int what) {
        // Codes sent with this overload ignore `obj`, so an empty string is sent.
        sendMessage(what, "");
    }

    public void upload(String filepath, String checksum) {
        String remotePath;
        String parentKey;
        try {
            // Uploads go to the current folder, the top of `pathStack`. If the stack is empty,
            // `get(-1)` throws, the exception is only logged and the file is not queued.
            FileAttributes currentFileAttribute = pathStack.get(pathStack.size() - 1);
            remotePath = currentFileAttribute.getPath();
            parentKey = currentFileAttribute.getKey();
            FileOperateAction.getInstance(getApplicationContext()).insertUploadItem(parentKey, filepath, remotePath, checksum);
        } catch (Exception e) {
            Log.i(TAG, "e----" + e.toString());
        }

        // Shows the "new transfer" icon through message 0 when `AppSettings.isTransferImg()`
        // allows it.
        if (AppSettings.isTransferImg()) {
            sendMessage(0);
        }
    }

    private void uploadFile(String filepath) {
        // Uploads queued from this screen carry an empty checksum.
        upload(filepath, "");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        // The back arrow goes up one level. The "关闭" text closes the screen, except in mode 3,
        // where `switchMode` wires that text to select-all instead.
        if (i == R.id.title_left_img) {
            backView();
        } else if (i == R.id.title_left_text) {
            finish();
        } else if (i == R.id.title_right_img) {
            // No action for the sort icon.

        } else if (i == R.id.title_right_img2) {
            startActivity(new Intent(context, TransferListActivity.class));

        } else if (i == R.id.fab) {
            createFabPopwindow();

        } else if (i == R.id.title_right_text) {
            // The right text reads "取消" in modes 1 and 3. It clears the selection and returns to
            // normal mode, which also ends paste-target picking.
            fileAdapter.deselectAll();
            switchMode(0);

        } else if (i == R.id.pop_create_newfolder) {
            showCreateFolderDialog();

        } else if (i == R.id.rl_wxtip) {
            // The tip dialog appears only when all three automatic backup settings (file, photo
            // and video) are off.
            if (!AppSettings.isAutoWxFile() && !AppSettings.isAutoWxPhoto() && !AppSettings.isAutoWxVideo()) {
                showWxTipDialog();
            }

        } else if (i == R.id.empty_error_img || i == R.id.empty_error_text) {
            // Retry from the error view. It is ignored while a request is running and acts only
            // when the text is the retry label set by `showRetryView`. It reloads page 1 of the
            // current folder, through `loadWxNotes` for the notes path and straight from the
            // server otherwise.
            if (!loading) {
                refreshLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
                if (errorText.getText().equals("点击重新加载")) {
                    pageIndex = 1;
                    FileAttributes fileAttribute = getCurrentFileAttribute();
                    String key = fileAttribute.getKey();
                    String path = fileAttribute.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        if (path.equals("root/file/微信/笔记")) {
                            loadWxNotes(pageIndex, false, false);
                        } else {
                            loadFileList(key, path, false, false, sortType, AppConstants.sortType0, pageIndex);

                        }
                    }

                }

            }

        } else if (i == R.id.lt_time_asc) {
            // The four sort options come from the dialog built in `showSortDialog`. Each one
            // stores its type in `sortType`, closes the dialog and reloads page 1 with that
            // ordering.
            if (!sortType.equals(AppConstants.tabType1)) {
                sortType = AppConstants.tabType1;
            }
            if (sortDialog != null) {
                sortDialog.dismiss();
            }
            sortFileList(sortType);

        } else if (i == R.id.lt_time_desc) {
            if (!sortType.equals(AppConstants.tabType2)) {
                sortType = AppConstants.tabType2;
            }
            if (sortDialog != null) {
                sortDialog.dismiss();
            }
            sortFileList(sortType);
        } else if (i == R.id.lt_letter_asc) {
            if (!sortType.equals(AppConstants.tabType3)) {
                sortType = AppConstants.tabType3;
            }
            if (sortDialog != null) {
                sortDialog.dismiss();
            }
            sortFileList(sortType);
        } else if (i == R.id.lt_letter_desc) {
            if (!sortType.equals(AppConstants.tabType4)) {
                sortType = AppConstants.tabType4;
            }
            if (sortDialog != null) {
                sortDialog.dismiss();
            }
            sortFileList(sortType);
        } else if (i == R.id.tv_cancel) {
            sortDialog.dismiss();
        }
    }

    public void sortFileList(String tabType) {
        // Reloads page 1 of the current folder as a first load, with `tabType` as the sort field
        // and `sortType0` as the order. Later refreshes and pages reuse `sortType`.
        pageIndex = 1;
        FileAttributes fileAttribute = getCurrentFileAttribute();
        loadFileList(fileAttribute.getKey(), fileAttribute.getPath(), false, false, tabType, AppConstants.sortType0, pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the transfer icon on each return to the screen, since the setting may have
        // changed elsewhere.
        refreshTransferIcon();
    }

    private void refreshTransferIcon() {
        // Uses the same two drawables that messages 0 and 1 set from other threads.
        if (AppSettings.isTransferImg()) {
            customTitle.rightImage2.setImageResource(R.drawable.ic_transfer_cloud_half_tran_new);
        } else {
            customTitle.rightImage2.setImageResource(R.drawable.ic_transfer_cloud_half_tran);
        }
    }

    /**
     * Confirming the dialog opens the backup settings screen, and cancelling only closes it.
     */
    private void showWxTipDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View shareView = inflater.inflate(R.layout.dialog_clear, null);
        final Dialog mydialog = new Dialog(MyFileActivity.this, R.style.my_dialog);
        mydialog.setContentView(shareView);
        TextView tvCancel = (TextView) shareView.findViewById(R.id.dialog_cancel_tv);
        TextView tvOk = (TextView) shareView.findViewById(R.id.dialog_ok_tv);
        TextView tvTitle = (TextView) shareView.findViewById(R.id.dialog_title);
        tvTitle.setText(R.string.wx_dialog_tip);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mydialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WXBackupSetting.class));
                mydialog.dismiss();
            }
        });
        mydialog.show();
    }

    public void createFabPopwindow() {
        // The grid positions map to actions. 0 creates a folder. 1 builds a multi-pick photo
        // picker: up to 4000 items, no camera, no clipping, 3 columns. 2, 3 and 4 open
        // `FileManagerActivity` with types 1, 2 and 0, passing the current folder's path and key
        // and expecting result code 200.
        fabPopup = new BottomMenuDialog(this, 0);
        fabPopup.show();
        fabPopup.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fabPopup.dismiss();
                switch (position) {
                    case 0:
                        showCreateFolderDialog();
                        break;

                    case 1: {
                        new PhotoPickConfig.Builder(MyFileActivity.this)
                                .pickMode(PhotoPickConfig.MODE_MULTIP_PICK)
                                .maxPickSize(4000)
                                .showCamera(false)
                                .clipPhoto(false)
                                .spanCount(3)
                                .build();
                    }
                    break;

                    case 2:
                        Intent intent1 = new Intent(MyFileActivity.this, FileManagerActivity.class);
                        intent1.putExtra("type", 1);
                        intent1.putExtra("remote_folder_path", getCurrentFileAttribute().getPath());
                        intent1.putExtra("remote_folder_key", getCurrentFileAttribute().getKey());
                        startActivityForResult(intent1, 200);

                        break;
                    case 3:
                        Intent intent2 = new Intent(MyFileActivity.this, FileManagerActivity.class);
                        intent2.putExtra("type", 2);
                        intent2.putExtra("remote_folder_path", getCurrentFileAttribute().getPath());
                        intent2.putExtra("remote_folder_key", getCurrentFileAttribute().getKey());
                        startActivityForResult(intent2, 200);

                        break;
                    case 4:
                        Intent intent3 = new Intent(MyFileActivity.this, FileManagerActivity.class);
                        intent3.putExtra("type", 0);
                        intent3.putExtra("remote_folder_path", getCurrentFileAttribute().getPath());
                        intent3.putExtra("remote_folder_key", getCurrentFileAttribute().getKey());
                        startActivityForResult(intent3, 200);

                        break;

                    default:
                        break;

                }
            }
        });
    }

    public void createAfterSelectPopwindow() {
        // The bottom action bar for multi-select uses layout 0 in normal mode and layout 1 in
        // select mode. Its positions are 0 download, 1 delete, 2 move and 3 copy.
        if (fromType == FileAdapter.MODE_NORMAL) {
            bottomView = new BottomShowView(this, 0);
        } else if (fromType == FileAdapter.MODE_SELECT) {
            bottomView = new BottomShowView(this, 1);

        }
        bottomLayout.addView(bottomView);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomView.setGridViewClickListener(new ProgressCallback() {

            @Override
            public void onProgress(int index) {
                switch (index) {
                    case 0:
                        downloadFiles(index);
                        break;
                    case 1:
                        deleteFiles(index);
                        break;
                    case 2:
                        moveFiles(index);
                        break;
                    case 3:
                        copyFiles(index);
                        break;

                    default:
                        break;

                }

            }

            private void downloadFiles(final int index) {
                // Downloads the checked rows on a worker thread. Folders (empty mime) are skipped
                // with toast message 2. Each file is queued under the current folder path plus its
                // name and then unchecked. The download tasks start once after the loop.
                ArrayList<FileItem> selectedList = fileAdapter.getCheckedItems();
                if (selectedList.size() == 0) {
                    ToastUtils.showShortToast("请选择文件");
                } else {
                    switchMode(0);
                    final ArrayList<FileItem> selectDownloadList = selectedList;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("fcr", "selectDownloadList:::" + selectDownloadList.size());
                            String path = getCurrentFileAttribute().getPath();
                            for (int i = 0; i < selectDownloadList.size(); i++) {
                                if (!selectDownloadList.get(i).getMime().equals("")) {
                                    String downloadPath = path + "/" + selectDownloadList.get(i).getName();
                                    Log.i("download", "downloadPath----" + downloadPath);
                                    FileOperateAction.getInstance(getApplicationContext()).addDownloadTask(downloadPath, selectDownloadList.get(i).getKey(), selectDownloadList.get(i).getSize(), selectDownloadList.get(i).getThumbnail(), selectDownloadList.get(i).getMime());
                                    if (AppSettings.isTransferImg()) {
                                        sendMessage(0);
                                    }
                                } else {
                                    sendMessage(2);
                                }
                                selectDownloadList.get(i).setChecked(false);
                            }
                            transferManager.startDownloadTasks();
                        }
                    }).start();

                }

            }

            private void deleteFiles(int index) {
                // The current white-list mode is sent to the presenter as text. In mode 1 an empty
                // selection is refused. `removeFiles` later handles the reply differently for "0"
                // and "1". The key list is built on a worker thread before `deleteFiles` is
                // called.
                ArrayList<FileItem> selectedList = fileAdapter.getSelectedItems();
                ArrayList<MoveFileBean> deleteList = new ArrayList<>();
                if (fileAdapter.getWhiteListMode() == 1 && selectedList.size() == 0) {
                    ToastUtils.showShortToast("请选择文件");
                } else {
                    switchMode(0);
                    final ArrayList<FileItem> selectDeleteList = selectedList;
                    final ArrayList<MoveFileBean> selectMoveList = deleteList;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < selectDeleteList.size(); i++) {
                                FileItem fileItem = selectDeleteList.get(i);
                                selectMoveList.add(new MoveFileBean(fileItem.getKey()));
                            }
                            fileOperator.deleteFiles(getCurrentFileAttribute().getKey(), getCurrentFileAttribute().getPath(), "" + fileAdapter.getWhiteListMode(), selectMoveList);

                        }
                    }).start();
                }

            }

            private void moveFiles(int index) {
                // Records the selected rows, clears every row's check mark, and starts
                // paste-target picking with copy mode 3. The white-list mode is passed along as
                // text.
                ArrayList<FileItem> selectedList = fileAdapter.getSelectedItems();
                String moveMode = "" + fileAdapter.getWhiteListMode();
                if (fileAdapter.getWhiteListMode() == 1 && selectedList.size() == 0) {
                    ToastUtils.showShortToast("请选择文件");
                } else {
                    switchMode(0);
                    for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                        fileAdapter.getItems().get(i).setChecked(false);
                    }
                    setupCopyMoveButton(selectedList, 3, moveMode);
                }

            }

            private void copyFiles(int index) {
                // Like move, but it uses the checked rows and copy mode 4, so the button later
                // issues copy requests instead of a move.
                ArrayList<FileItem> selectedList = fileAdapter.getCheckedItems();
                String moveMode = "" + fileAdapter.getWhiteListMode();
                for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                    fileAdapter.getItems().get(i).setChecked(false);
                }
                setupCopyMoveButton(selectedList, 4, moveMode);
            }

        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullView) {
        // In selection mode a pull only ends the refresh indicator. Otherwise page 1 of the
        // current folder reloads straight from the server, skipping the timestamp check.
        if (pathStack.size() > 0) {
            if (fileAdapter.getSelectMode()) {
                pullView.finishLoading(0);
            } else {
                pageIndex = 1;
                FileAttributes fileAttribute = getCurrentFileAttribute();
                String key = fileAttribute.getKey();
                String path = fileAttribute.getPath();
                if (path.equals("root/file/微信/笔记")) {
                    loadWxNotes(pageIndex, true, false);
                } else {
                    loadFileList(key, path, true, false, sortType, AppConstants.sortType0, pageIndex);
                }
            }
        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullView) {
        // `pageIndex` rises before the request. The failure paths in the loaders lower it again if
        // the page does not arrive.
        if (pathStack.size() > 0) {
            pageIndex++;
            FileAttributes fileAttribute = getCurrentFileAttribute();
            String key = fileAttribute.getKey();
            String path = fileAttribute.getPath();
            if (path.equals("root/file/微信/笔记")) {
                loadWxNotes(pageIndex, false, true);
            } else {
                loadFileList(key, path, false, true, sortType, AppConstants.sortType0, pageIndex);
            }
        }
    }

    @Override
    public void onArrowClick(Object data, int index, int from) {
        final FileItem file = (FileItem) data;
        // `from` 0 is the row arrow. It opens folders only, since files have a non-empty mime.
        if (from == 0) {
            // 箭头点击事件
            String nextPath = getCurrentFileAttribute().getPath() + "/" + file.getName();
            String nextKey = file.getKey();
            if (file.getMime().equals("")) {
                enterNextPage(nextPath, nextKey);
            }

        } else {
            // Other taps open an item menu. Folders use layout 2 in normal mode and 3 in select
            // mode, files use 1 and 4. A null mime returns before any menu is built.
            if (fromType == FileAdapter.MODE_NORMAL) {
                if (file.getMime() == null) {
                    return;
                }
                if (file.getMime().equals("")) {
                    itemPopup = new BottomMenuDialog(MyFileActivity.this, 2);
                } else {
                    itemPopup = new BottomMenuDialog(MyFileActivity.this, 1);
                }
            } else if (fromType == FileAdapter.MODE_SELECT) {
                if (file.getMime() == null) {
                    return;
                }
                if (file.getMime().equals("")) {
                    itemPopup = new BottomMenuDialog(MyFileActivity.this, 3);
                } else {
                    itemPopup = new BottomMenuDialog(MyFileActivity.this, 4);
                }
            }
            itemPopup.setListener(new ProgressCallback() {

                @Override
                public void onProgress(int index) {
                    itemPopup.dismiss();
                    // Menu index 1 downloads a file. 2 renames. 3 deletes this item alone. 4 moves
                    // this item together with any selected rows, using copy mode 2 and white-list
                    // "1". 5 enters multi-select with this row checked and shows the bottom bar.
                    switch (index) {
                        case 1:
                            if (!file.getMime().equals("")) {
                                downloadFile(file);
                            }
                            break;

                        case 2:
                            if (file.getMime().equals("")) {
                                // `stateRunning` marks a folder rename and `stateDone` a file
                                // rename. `showRenameDialog` uses the flag to call `renameFolder`
                                // or `renameFile`.
                                showRenameDialog("重命名文件夹", AppConstants.stateRunning, file);
                            } else {
                                showRenameDialog("重命名文件", AppConstants.stateDone, file);

                            }
                            break;

                        case 3:
                            final String key = file.getKey();
                            deleteSingleFile(key);
                            break;

                        case 4:
                            ArrayList<FileItem> copyList = fileAdapter.getSelectedItems();
                            copyList.add(file);
                            setupCopyMoveButton(copyList, 2, "1");
                            break;

                        case 5:
                            ((FileItem) data).setChecked(true);
                            switchMode(3);
                            createAfterSelectPopwindow();
                            break;

                        default:
                            break;

                    }
                }

            });
            itemPopup.show();
        }
    }

    private void downloadFile(FileItem fileItem) {
        // The download path joins the current folder and the item name. Example: "root/file/docs"
        // and "a.pdf" give "root/file/docs/a.pdf". The single task is queued and downloads start
        // at once.
        String downloadPath = getCurrentFileAttribute().getPath() + "/" + fileItem.getName();
        Log.i("download", "downloadPath----" + downloadPath);
        FileOperateAction.getInstance(getApplicationContext()).addDownloadTask(downloadPath, fileItem.getKey(), fileItem.getSize(), fileItem.getThumbnail(), fileItem.getMime());
        if (AppSettings.isTransferImg()) {
            sendMessage(0);
        }
        FileOperateAction.getInstance(getApplicationContext()).startDownloadTasks();
    }

    /**
     * Switches to target picking (mode 1) and records the folder the items come from. The user
     * then navigates to the destination and presses the button. Copy modes 2 and 3 attach a move
     * and mode 4 a copy. moveMode, the white-list mode as text, is passed into the listener's
     * targetKey slot.
     */
    private void setupCopyMoveButton(Object data, final int copyMode, String moveMode) {
        // Sets `inMultiSelect` so that folder loads keep mode 1 while the user navigates and the
        // notes folder is refused. The source folder is captured now, before the user moves away.
        // Example: picking in "root/file/a" stores the base "root/file/a/". Mode 4 keeps the
        // button's current label.
        switchMode(1);
        inMultiSelect = true;
        if (copyMode == 2 || copyMode == 3) {
            copyMoveButton.setText("移动到这里");
        }

        final FileAttributes currentFileAttribute = getCurrentFileAttribute();
        // Copy modes other than 2, 3 and 4 keep the button's earlier listener, which is the
        // activity, and its `onClick` has no branch for this button.
        if (copyMode == 3 || copyMode == 2 || copyMode == 4) {
            String base = currentFileAttribute.getPath() + "/";
            copyMoveButton.setOnClickListener(new CopyMoveClickListener(copyMode, (ArrayList<FileItem>) data, base, currentFileAttribute.getKey(), moveMode));
        }

    }

    /**
     * Carries a pending move or copy. `parentKey` and `basePath` describe the source folder,
     * `targetKey` carries the white-list mode text, and `currentKey` is filled with the
     * destination key when the button is pressed.
     */
    private class CopyMoveClickListener implements View.OnClickListener {
        private ArrayList<FileItem> selectedItems;
        private String basePath;
        private String parentKey;
        private String targetKey;
        private int copyMode;
        private String currentKey;
        private String srcPathA;
        private String srcNameA;
        private String srcPathB;
        private String srcNameB;

        public CopyMoveClickListener(int copyMode, final ArrayList<FileItem> selectedItems, String base, String parentKey, String targetKey) {
            this.copyMode = copyMode;
            this.selectedItems = selectedItems;
            this.basePath = base;
            this.parentKey = parentKey;
            this.targetKey = targetKey;
        }

        @Override
        public void onClick(View v) {
            // Hides the paste bar before the request starts.
            copyMoveLayout.setVisibility(View.GONE);
            if (v.getId() == R.id.copy_move) {
                // The destination is whatever folder is on top of the stack when the button is
                // pressed.
                final FileAttributes currentFileAttribute = getCurrentFileAttribute();
                if (copyMode == 3 || copyMode == 2) {
                    final ArrayList<MoveFileBean> keysArray = new ArrayList<>();
                    final ArrayList<String> currentKeys = new ArrayList<>();
                    currentKey = currentFileAttribute.getKey();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Collects the keys of the rows to move, off the main thread.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                FileItem fileItem = selectedItems.get(i);
                                keysArray.add(new MoveFileBean(fileItem.getKey()));
                                currentKeys.add(fileItem.getKey());
                            }

                            // With mode text "0", if the destination lies under the source path
                            // and is not itself selected, the destination folder's key is added to
                            // the list. Example: base "root/file/a/" and destination
                            // "root/file/a/b".
                            if (targetKey.equals("0") && currentFileAttribute.getPath().contains(basePath) && !currentKeys.contains(currentFileAttribute.getKey())) {
                                keysArray.add(new MoveFileBean(currentFileAttribute.getKey()));
                            }
                            // Sends the source key, destination key, destination path, mode text
                            // and key list to the presenter, which reports back through
                            // `moveFilesSuccess` or `moveFilesFail`.
                            fileOperator.moveFiles(parentKey, currentKey, currentFileAttribute.getPath(), targetKey, keysArray);

                        }
                    }).start();

                } else if (copyMode == 4) {
                    // Copy sends one request per item, with the item's key, its source path (base
                    // plus name), and the destination key and path.
                    currentKey = currentFileAttribute.getKey();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        FileItem fileItem = selectedItems.get(i);
                        // Each file is copied on its own; a reply ends as a move's does.
                        ApiManager.getInstance().copyFile(fileItem.getKey(), basePath + fileItem.getName(), currentKey, currentFileAttribute.getPath(), new JsonCallback(new ApiCallback() {
                            @Override
                            public void onRequestStart(Request request, int id) {
                            }

                            @Override
                            public void onSuccess(String result, MetadataBean metadataBean, String msg) {
                                // Each successful copy calls `moveFilesSuccess` with an empty key
                                // list. Copying three files therefore sends message 3 three times
                                // and reloads page 1 of the destination three times, and no cached
                                // timestamps are deleted.
                                moveFilesSuccess(currentKey, currentFileAttribute.getPath(), new ArrayList<MoveFileBean>());
                            }

                            @Override
                            public void onFailure(String result, MetadataBean metadataBean, String msg) {
                                moveFilesFail(msg);
                            }
                        }));
                    }
                }
            }
        }

    }

    @Override
    public void observerUpData(TransferItem object, String status) {
        // Transfer updates with status "net_change" are ignored. A completed upload reloads page 1
        // of the current folder when the upload's parent path matches it. Example:
        // "root/file/docs/a.pdf" cut at its last slash gives "root/file/docs".
        if (!status.equals("net_change")) {
            if (object.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                Log.i("fcr", "rem:::" + object.getRemotepath());
                if (object.getRemotepath().substring(0, object.getRemotepath().lastIndexOf("/")).equals(getCurrentFileAttribute().getPath())) {
                    pageIndex = 1;
                    FileAttributes fileAttribute = getCurrentFileAttribute();
                    String key = fileAttribute.getKey();
                    String path = fileAttribute.getPath();
                    if (path.equals("root/file/微信/笔记")) {
                        loadWxNotes(pageIndex, true, false);
                    } else {
                        loadFileList(key, path, true, false, sortType, AppConstants.sortType0, pageIndex);
                    }
                }
            }
        }
    }

    public void enterNextPage(String nextPath, String nextKey) {
        // Opens a child folder from page 1. The notes folder is refused while a paste target is
        // being picked. Other folders go through the timestamp check as first loads, which pushes
        // them onto the stack.
        pageIndex = 1;
        if (nextPath.equals("root/file/微信/笔记")) {
            if (inMultiSelect) {
                ToastUtils.showShortToast("不能复制或移动到该文件夹");
            } else {
                loadWxNotes(pageIndex, false, false);
            }

        } else {
            requestFolderStamp(nextKey, nextPath, false, false);
        }

    }


    /**
     * 返回上一级目录，到达顶层时关闭页面
     */
    public void backView() {
        // The checks run in order. Selection mode is left before anything else. An empty stack or
        // the root closes the screen. In select mode, one of the five 微信 subfolders closes it. A
        // single stack entry, the start folder, also closes it. Otherwise the top entry is dropped
        // and the new top is loaded.
        pageIndex = 1;
        if (fileAdapter != null && fileAdapter.getSelectMode()) {
            fileAdapter.deselectAll();
            switchMode(0);
        } else {
            if (pathStack.size() == 0) {
                finish();
            } else {
                FileAttributes currentFileAttribute = getCurrentFileAttribute();
                if (currentFileAttribute.getPath().equals("root/file")) {
                    finish();
                } else {
                    if (fromType == FileAdapter.MODE_SELECT) {
                        if (currentFileAttribute.getPath().equals("root/file/微信/笔记") || currentFileAttribute.getPath().equals("root/file/微信/图片") || currentFileAttribute.getPath().equals("root/file/微信/视频") || currentFileAttribute.getPath().equals("root/file/微信/语音") || currentFileAttribute.getPath().equals("root/file/微信/文件")) {
                            finish();
                            return;
                        } else {
                            if (pathStack.size() == 1) {
                                finish();
                                return;
                            }
                        }

                    } else {
                        if (pathStack.size() == 1) {
                            finish();
                            return;
                        }
                    }

                    if (currentFileAttribute.getPath().equals("root/file/微信/笔记")) {
                        // Leaving the notes folder forces a server load and makes `switchMode(0)`
                        // put `fileAdapter` back on the list.
                        needReloadAdapter = true;
                    }

                    pathStack.remove(currentFileAttribute);
                    FileAttributes nextFileAttribute = getCurrentFileAttribute();
                    // `isRefresh` true keeps `loadLocalOrRemote` from pushing the folder again and
                    // keeps `onRequestStart` from showing the progress dialog.
                    requestFolderStamp(nextFileAttribute.getKey(), nextFileAttribute.getPath(), true, false);
                }
            }

        }
    }

    /**
     * 点击返回键返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through `backView`, so it goes up a level instead of closing
        // the screen. Other keys return false without calling the superclass.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backView();
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    private void showCreateFolderDialog() {
        // Closes the fab menu first if it is still open.
        if (fabPopup != null) {
            if (fabPopup.isShowing()) {
                fabPopup.dismiss();
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_create_newfolder, null);
        final AlertDialog newFolderDialog = new AlertDialog.Builder(this).setView(view).create();
        final EditText editText = (EditText) view.findViewById(R.id.edit_create_newfolder);

        KeyboardUtil.showKeyboard(editText);
        EditTextUtils.addLengthFilter(editText);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_ok_tv);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFolderDialog.dismiss();

            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, then checked in order: empty, illegal characters, more than
                // 50 characters. Each check stops with a toast. The new path is the current folder
                // plus the name, for example "root/file" and "docs" give "root/file/docs". On
                // success `createNewFolderSuccess` reloads page 1.
                String folderName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtils.showShortToast("文件名不能为空");
                } else {
                    if (Validator.containsIllegalFileChars(folderName.toString())) {
                        ToastUtils.showShortToast("文件名不能含有特殊字符");
                    } else if (folderName.length() > 50) {
                        ToastUtils.showShortToast("字符不能超过50个");
                    } else {
                        newFolderDialog.dismiss();
                        String parentKey = getCurrentFileAttribute().getKey();
                        String newPath = getCurrentFileAttribute().getPath() + "/" + folderName;

                        fileOperator.createNewFolder(parentKey, newPath);
                    }

                }
            }
        });
        newFolderDialog.show();
    }

    private void showRenameDialog(String mode, final int state, final FileItem fileItem) {
        if (fabPopup != null) {
            if (fabPopup.isShowing()) {
                fabPopup.dismiss();
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_create_newfolder, null);
        final FileItem item = fileItem;
        final AlertDialog newFolderDialog = new AlertDialog.Builder(this).setView(view).create();

        final EditText editText = (EditText) view.findViewById(R.id.edit_create_newfolder);
        editText.requestFocus();
        EditTextUtils.addLengthFilter(editText);
        // The field starts with the item's current name.
        EditTextUtils.setTrimmedText(editText, fileItem.getName());

        KeyboardUtil.showKeyboard(editText);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvTitle.setText(mode);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView tvOk = (TextView) view.findViewById(R.id.dialog_ok_tv);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFolderDialog.dismiss();

            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as folder creation. Both the old and new paths are built under the
                // current folder, and `state` chooses the folder or file rename in the presenter.
                String folderName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtils.showShortToast("文件名不能为空");
                } else {
                    if (Validator.containsIllegalFileChars(folderName.toString())) {
                        ToastUtils.showShortToast("文件名不能含有特殊字符");
                    } else if (folderName.length() > 50) {
                        ToastUtils.showShortToast("字符不能超过50个");
                    } else {
                        newFolderDialog.dismiss();

                        FileAttributes fileAttribute = getCurrentFileAttribute();
                        String oldPath = fileAttribute.getPath() + "/" + fileItem.getName();
                        String newPath = fileAttribute.getPath() + "/" + folderName;
                        String key = item.getKey();
                        String parentKey = fileAttribute.getKey();
                        if (state == AppConstants.stateRunning) {
                            fileOperator.renameFolder(item, folderName, key, oldPath, newPath, parentKey);
                        } else {
                            Log.i("fcr", "重名文件 oldPath:::" + oldPath + ",newPath::::" + newPath);
                            fileOperator.renameFile(item, folderName, key, oldPath, newPath, parentKey);

                        }
                    }
                }
            }
        });
        newFolderDialog.show();

    }

    /**
     * 初始化滑动菜单，删除时使用
     */
    public void initSwipeList() {
        // Each row gets one red "删除" swipe item, 100 dp wide, with 18 sp white text.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.list_view_delete);
                // set item width
                deleteItem.setWidth(FileUtils.dpToPx(MyFileActivity.this.context, 100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuItemListener());

    }

    /**
     * There is a single swipe item, so `index` is not examined. The row's key is deleted in
     * white-list mode "1". On the notes path nothing happens here, since mode 2 installs its own
     * swipe listener.
     */
    private class SwipeMenuItemListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            FileAttributes fileAttribute = getCurrentFileAttribute();
            if (!fileAttribute.getPath().equals("root/file/微信/笔记")) {
                String key = fileAdapter.getItems().get(position).getKey();
                deleteSingleFile(key);
            }
            return false;
        }
    }

    public FileAttributes getCurrentFileAttribute() {
        // Returns the top of `pathStack`, or a new `FileAttributes` that is not added to the stack
        // when the stack is empty.
        FileAttributes fileAttribute = null;
        if (pathStack.size() > 0) {
            fileAttribute = pathStack.get(pathStack.size() - 1);
        } else {
            fileAttribute = new FileAttributes();
            Log.i(TAG, "current fileAttribute is null");
        }
        return fileAttribute;
    }

    private void updateTitleAndPath() {
        // The title is the `my_file` string for the root, "笔记" for the notes folder, and otherwise
        // the folder name stored by `pushPathStack`.
        pathText.setText(getCurrentFileAttribute().getPath());
        if (getCurrentFileAttribute().getPath().equals("root/file")) {
            customTitle.setCenterText(getString(R.string.my_file));
        } else if (getCurrentFileAttribute().getPath().equals("root/file/微信/笔记")) {
            customTitle.setCenterText("笔记");
        } else {
            customTitle.setCenterText(getCurrentFileAttribute().getFolderName());
        }

    }

    private void switchMode(int mode) {
        // Mode 0 is normal browsing, 1 is choosing a paste destination, 2 is the notes list and 3
        // is multi-select. Callers pick the mode after loads and operations so that the list,
        // title bar and bottom bars match the state.
        switch (mode) {
            case 0:
                inMultiSelect = false;
                fileAdapter.setSelectMode(false);
                fileAdapter.setShowArrow(false);
                // Replaces the note adapter and its swipe listener with the file versions after
                // the user leaves the notes folder.
                if (needReloadAdapter) {
                    listView.setAdapter(fileAdapter);
                    listView.setOnMenuItemClickListener(new SwipeMenuItemListener());
                    needReloadAdapter = false;
                }

                if (fileAdapter.getItems().size() == 0) {
                    if (!emptyView.isShown()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Installed again because mode 2 replaces the row listener.
                listView.setOnItemClickListener(new ItemClickListener());
                searchEditText.setVisibility(View.VISIBLE);
                copyMoveLayout.setVisibility(View.GONE);
                updateMultiUI(false);
                bottomLayout.setVisibility(View.GONE);
                // The fab shows only in normal mode. Arrows are shown in both cases.
                if (fromType == FileAdapter.MODE_NORMAL) {
                    fab.setVisibility(View.VISIBLE);
                    fileAdapter.setShowArrow(true);
                } else {
                    fab.setVisibility(View.GONE);
                    fileAdapter.setShowArrow(true);
                }

                fileAdapter.setPosition(fromType);
                customTitle.rightText.setVisibility(View.GONE);
                customTitle.rightImage2.setVisibility(View.VISIBLE);
                refreshTransferIcon();
                customTitle.leftImage.setVisibility(View.VISIBLE);
                // Restores the left text label and its close action, which mode 3 replaced with
                // select-all.
                customTitle.leftText.setText("关闭");
                customTitle.leftText.setOnClickListener(MyFileActivity.this);
                customTitle.leftImage.setImageResource(R.drawable.back);
                pathText.setVisibility(View.GONE);
                fileAdapter.notifyDataSetChanged();
                break;

            case 1:
                // Shows the path so the user sees the destination. `inMultiSelect` is not set
                // here; `setupCopyMoveButton` sets it. The "取消" text returns to mode 0 through
                // `onClick`.
                fileAdapter.setSelectMode(false);
                fileAdapter.setShowArrow(false);
                pathText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                copyMoveLayout.setVisibility(View.VISIBLE);
                updateMultiUI(true);
                fab.setVisibility(View.GONE);
                customTitle.setCenterText("选择粘贴目录");
                customTitle.rightImage2.setVisibility(View.GONE);
                customTitle.setRightText("取消");
                fileAdapter.notifyDataSetChanged();
                break;

            case 2:
                customTitle.rightImage2.setVisibility(View.GONE);
                wxTipLayout.setVisibility(View.GONE);
                pathText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);

                // Puts `wxNoteAdapter` on the list. `needReloadAdapter` later makes mode 0 undo
                // this.
                listView.setAdapter(wxNoteAdapter);
                listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        WxNoteBean selectedItem = wxNoteAdapter.getItems().get(position);

                        switch (index) {
                            case 0:
                                // A swipe deletes the note by key. `deleteWxNoteSuccess` then
                                // reloads the notes if they are still shown.
                                fileOperator.deleteWxNote(selectedItem.getKey());
                                break;
                            default:
                                break;

                        }

                        return false;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A note with a URL opens it through `ACTION_VIEW`. A note with location
                        // data only logs. Other notes open `WxNoteDetailActivity` with their
                        // description text.
                        if (wxNoteAdapter.getItems() != null && wxNoteAdapter.getItems().size() > 0) {
                            String url = wxNoteAdapter.getItems().get(position).getUrl();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);

                            } else if (!TextUtils.isEmpty(wxNoteAdapter.getItems().get(position).getLocation_x())) {
                                Log.i("fcr", "位置信息");

                            } else {
                                Intent intent = new Intent(context, WxNoteDetailActivity.class);
                                intent.putExtra("wx_note", wxNoteAdapter.getItems().get(position).getDescription());
                                startActivity(intent);
                            }
                        }
                    }
                });
                copyMoveLayout.setVisibility(View.GONE);
                updateMultiUI(false);
                fab.setVisibility(View.GONE);
                customTitle.rightImage2.setVisibility(View.GONE);
                customTitle.rightText.setVisibility(View.GONE);
                break;

            case 3:
                // Multi-select hides the transfer icon and back arrow, shows "取消" on the right and
                // "全选" on the left.
                customTitle.rightImage2.setVisibility(View.GONE);
                customTitle.rightImage2.setVisibility(View.GONE);
                customTitle.rightText.setVisibility(View.VISIBLE);
                customTitle.rightText.setText("取消");
                customTitle.leftImage.setVisibility(View.GONE);
                customTitle.leftText.setVisibility(View.VISIBLE);
                customTitle.leftText.setText("全选");
                fileAdapter.setSelectMode(true);
                customTitle.leftText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Select-all also sets `enabled`, so pages appended later in
                        // `loadFileList` are selected as they arrive.
                        fileAdapter.enabled = true;
                        fileAdapter.selectAll();

                    }
                });

                fab.setVisibility(View.GONE);
                fileAdapter.setShowArrow(false);
                // Adds the bottom margin for the action bar and turns off pull-down while
                // selecting.
                updateMultiUI(true);
                fileAdapter.notifyDataSetChanged();
            default:
                break;
        }

    }

    private void loadWxNotes(final int pageIndex, final boolean isRefresh, final boolean loadMore) {
        // Loads notes page by page. A first load pushes the notes entry with an empty key and
        // creates a new `WxNoteAdapter`. A refresh replaces its items and a load-more appends
        // them. Each reply with a body ends in mode 2.
        loading = true;
        ApiManager.getInstance().getNoteFolder(pageIndex + "", new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
                // Unlike `requestFolderStamp`, the progress dialog appears for refreshes and
                // load-more requests too.
                showProgressDialog();
            }

            @Override
            public void onSuccess(String jsonStr, MetadataBean metadata, String message) {
                dismissProgressDialog();
                emptyView.setVisibility(View.GONE);
                loading = false;
                if (jsonStr != null) {
                    ArrayList<WxNoteBean> wxNoteBeen = (ArrayList<WxNoteBean>) JsonUtils2.fromJsonArray(WxNoteBean.class, jsonStr);
                    Log.i("fcr", ":wxNoteBeen::::::::::" + wxNoteBeen);
                    if (!isRefresh && !loadMore) {
                        // 入栈
                        pushPathStack("", "root/file/微信/笔记");

                        if (wxNoteBeen.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        wxNoteAdapter = new WxNoteAdapter(context, wxNoteBeen);

                    } else if (isRefresh && !loadMore) {
                        if (wxNoteBeen.size() == 0) {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            hideErrorView();
                        }
                        // A refresh reuses the adapter created by the first load.
                        wxNoteAdapter.replaceItems(wxNoteBeen);
                        refreshLayout.finishLoading(0);

                    } else if (!isRefresh && loadMore) {
                        if (wxNoteBeen != null && wxNoteBeen.size() > 0) {
                            wxNoteAdapter.addItems(wxNoteBeen);
                            refreshLayout.finishLoading(0);
                        } else {
                            // An empty load-more page ends the pull as "no more".
                            refreshLayout.finishLoading(2);
                        }
                    }

                    switchMode(2);
                } else {
                    // A reply with no body shows the retry view. On load-more, the page number is
                    // lowered again.
                    showRetryView();
                    if (loadMore) {
                        MyFileActivity.this.pageIndex--;
                        refreshLayout.finishLoading(0);
                    }

                }
                updateTitleAndPath();

            }

            @Override
            public void onFailure(String jsonStr, MetadataBean metadata, String errorMessage) {
                // The retry view lets the user reload through the retry branch of `onClick`.
                showRetryView();
                refreshLayout.finishLoading(1);
                dismissProgressDialog();
                loading = false;

            }
        }));
    }


    @Override
    protected void onDestroy() {
        // `destroyed` is set before anything else so late network callbacks skip their UI work.
        // The observer and transfer callback are removed, and queued handler messages are dropped
        // so none reach the finished screen.
        destroyed = true;
        dismissProgressDialog();
        dismissTextProgressDialog();
        FileOperateAction.getInstance(getApplicationContext()).removeObserver(this);
        messageHandler.removeCallbacksAndMessages(null);
        HistoryFragment.setTransferCallback(null);
        super.onDestroy();
    }

    private void pushPathStack(String key, String path) {
        // `File` is used only to take the last path segment as the folder name. Example:
        // "root/file/docs/work" gives "work", and the root gets "全部文件".
        FileAttributes fileAttribute = new FileAttributes(key, path);
        File file = new File(path);
        if (path.equals("root/file")) {
            fileAttribute.setFolderName("全部文件");
        } else {
            fileAttribute.setFolderName(file.getName());
        }
        pathStack.add(fileAttribute);
    }

    /**
     * Handles taps in file mode. A folder (empty mime) opens unless selection mode is on. An image
     * opens a preview of every image row in the current list. Another file is passed to
     * `browseFile`.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        ArrayList<FileItem> currentItems;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fileAdapter != null) {
                currentItems = (ArrayList<FileItem>) fileAdapter.getItems();
                if (currentItems != null && currentItems.size() > 0) {
                    FileItem fileItem = currentItems.get(position);
                    if (fileItem != null) {
                        FileAttributes fileAttribute = getCurrentFileAttribute();
                        String nextPath = fileAttribute.getPath() + "/" + fileItem.getName();
                        String nextKey = fileItem.getKey();
                        if (fileItem.getMime().equals("")) {
                            if (!fileAdapter.getSelectMode()) {
                                enterNextPage(nextPath, nextKey);
                            }

                        } else {
                            // The `contains("image/")` check alone covers the PNG and JPEG
                            // comparisons. TIFF is refused with a toast.
                            if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg") || fileItem.getMime().contains("image/")) {
                                if (fileItem.getMime().equals("image/tiff")) {
                                    ToastUtils.showShortToast("不支持查看的图片格式");
                                } else {
                                    ArrayList<FileItem> imageList = new ArrayList<FileItem>();
                                    ArrayList<FileItem> fileList = (ArrayList<FileItem>) fileAdapter.getItems();
                                    if (fileList.size() > 0) {
                                        // The preview list keeps rows whose mime contains
                                        // "image/", so the tapped image is included and the
                                        // preview can page through the folder's images.
                                        for (int i = 0; i < fileList.size(); i++) {
                                            if (!TextUtils.isEmpty(fileList.get(i).getMime())) {
                                                if (fileList.get(i).getMime().contains("image/")) {
                                                    imageList.add(fileList.get(i));
                                                }
                                            }
                                        }
                                        previewHelper.showImagePreview(nextKey, fileAttribute.getPath(), imageList);
                                    }


                                }
                            } else {
                                previewHelper.browseFile(fileAttribute.getPath(), fileItem);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Runs UI work for code posted from worker threads. The weak reference keeps pending messages
     * from holding the activity. Codes: 0 sets the "new" transfer icon, 1 the plain icon, 2 shows
     * the folder-download toast, 3 ends a move or copy, 5 reports a delete, 6 reports a delete
     * failure with its text, and 7 shows a text progress dialog.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MyFileActivity> activityRef;

        public MessageHandler(MyFileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            super.handleMessage(msg);
            MyFileActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.customTitle.rightImage2.setImageResource(R.drawable.ic_transfer_cloud_half_tran_new);
                    break;
                case 1:
                    activity.customTitle.rightImage2.setImageResource(R.drawable.ic_transfer_cloud_half_tran);
                    break;
                case 2:
                    ToastUtils.showShortToast("亲，文件夹不支持下载");
                    break;
                case 3:
                    // Sent after a move or copy: clears the selection, returns to normal mode and
                    // closes the text progress dialog.
                    activity.fileAdapter.deselectAll();
                    activity.switchMode(0);
                    activity.dismissTextProgressDialog();

                    break;

                case 5:

                    activity.dismissTextProgressDialog();
                    activity.switchMode(0);
                    // Deletes finish by resetting the adapter's white-list mode to 1, the value
                    // that `removeFiles` also leaves.
                    activity.fileAdapter.setWhiteListMode(1);
                    ToastUtils.showShortToast("删除成功");
                    break;

                case 6:
                    activity.dismissTextProgressDialog();
                    activity.switchMode(0);
                    activity.fileAdapter.setWhiteListMode(1);

                    ToastUtils.showShortToast((String) msg.obj);
                    break;

                case 7:
                    activity.showProgressTextDialog((String) msg.obj);
                    break;
            }

        }

    }

    private void showSortDialog() {
        // A bottom-anchored dialog as wide as the screen in pixels, with wrapped height. Touching
        // outside cancels it. Its options call back into the activity's `onClick`.
        sortDialog = new Dialog(context, R.style.my_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_wx_sort, null);
        bindSortOptions(v);

        Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(v);
        // 获取window布局参数
        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(lp);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    private void bindSortOptions(View v) {
        v.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        v.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        v.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        v.findViewById(R.id.lt_letter_desc).setOnClickListener(this);

        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView TvTimeAsc = (TextView) v.findViewById(R.id.tv_time_asc);
        TextView TvTimeDesc = (TextView) v.findViewById(R.id.tv_time_desc);
        TextView tvLetterAsc = (TextView) v.findViewById(R.id.tv_letter_asc);
        TextView tvletterDesc = (TextView) v.findViewById(R.id.tv_letter_desc);
        ImageView imgTimeAsc = (ImageView) v.findViewById(R.id.img_time_asc);
        ImageView imgTimeDesc = (ImageView) v.findViewById(R.id.img_time_desc);
        ImageView imgLetterAsc = (ImageView) v.findViewById(R.id.img_letter_asc);
        ImageView imgLetterDesc = (ImageView) v.findViewById(R.id.img_letter_desc);
        // Highlights the option matching `sortType`. A value other than `tabType1` to `tabType3`
        // highlights the letter-descending option.
        if (sortType.equals(AppConstants.tabType1) ) {
            imgTimeAsc.setImageResource(R.drawable.ic_sort_time_asc_selected);
            imgTimeDesc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            TvTimeAsc.setSelected(true);
            TvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(false);
            tvletterDesc.setSelected(false);

        } else if (sortType.equals(AppConstants.tabType2)) {
            imgTimeAsc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.drawable.ic_sort_time_desc_selected);
            imgLetterAsc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            TvTimeAsc.setSelected(false);
            TvTimeDesc.setSelected(true);
            tvLetterAsc.setSelected(false);
            tvletterDesc.setSelected(false);

        } else if (sortType.equals(AppConstants.tabType3)) {
            imgTimeAsc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.drawable.ic_sort_letter_asc_selected);
            imgLetterDesc.setImageResource(R.drawable.ic_sort_letter_desc_unselected);
            TvTimeAsc.setSelected(false);
            TvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(true);
            tvletterDesc.setSelected(false);
        } else {
            imgTimeAsc.setImageResource(R.drawable.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.drawable.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.drawable.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.drawable.ic_sort_letter_desc_selected);
            TvTimeAsc.setSelected(false);
            TvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(false);
            tvletterDesc.setSelected(true);
        }

    }

    @Override
    public void doStart(String fileItem) {
        sendMessage(7, fileItem);
    }

    @Override
    public void renameFileSuccess(FileItem fileItem, String msg) {
        // Redraws the renamed row in place instead of reloading the folder.
        fileAdapter.refreshItem(fileItem, listView);
        ToastUtils.showShortToast(msg);
        dismissTextProgressDialog();
    }

    @Override
    public void renameFileFail(String msg) {
        ToastUtils.showShortToast(msg);
        dismissTextProgressDialog();
    }

    @Override
    public void createNewFolderSuccess() {
        // Reloads page 1 of the current folder from the server as a refresh, so the new folder
        // appears.
        pageIndex = 1;
        FileAttributes fileAttribute = getCurrentFileAttribute();
        loadFileList(fileAttribute.getKey(), fileAttribute.getPath(), true, false, sortType, AppConstants.sortType0, pageIndex);
    }

    @Override
    public void createNewFolderFail(String msg) {
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void renameFolderSuccess(FileItem fileItem, String oldPath, String msg) {
        // Saves the renamed folder to the database and redraws its row. Cached timestamps for
        // paths containing the old path are deleted. The next visit then finds no timestamp row in
        // `checkUpdateStamp`, inserts one and loads from the server.
        FileItemManager.getInstance().saveOrUpdate(fileItem);
        fileAdapter.refreshItem(fileItem, listView);
        FolderTempManager.getInstance().deleteByPathContaining(oldPath);
        dismissTextProgressDialog();
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void renameFolderFail(String msg) {
        dismissTextProgressDialog();
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void deleteFilesSuccess(ArrayList<MoveFileBean> resultList, String mode, String parentKey, String parentPath) {
        // `removeFiles` updates the adapter and database, then message 5 resets the mode and shows
        // the toast.
        removeFiles(resultList, mode, parentKey);
        sendMessage(5);
    }

    @Override
    public void deleteFilesFail(String msg) {
        // Clears the selection before message 6 shows the error and resets the mode.
        fileAdapter.deselectAll();
        sendMessage(6, msg);
    }

    @Override
    public void moveFilesSuccess(String parentKey, String parentPath, ArrayList<MoveFileBean> keysArray) {
        // Deletes cached timestamps for the moved keys so those folders are fetched again next
        // time. It then ends the move through message 3 and reloads page 1 of the destination as a
        // refresh.
        FolderTempManager.getInstance().deleteByKeys(keysArray);
        sendMessage(3);
        pageIndex = 1;
        loadFileList(parentKey, parentPath, true, false, sortType, AppConstants.sortType0, pageIndex);

    }

    @Override
    public void moveFilesFail(String msg) {
        Log.e("fcr", "moveFilesFail msg:::" + msg);
        ToastUtils.showShortToast(msg);
        sendMessage(3);

    }

    @Override
    public void deleteWxNoteSuccess(String msg) {
        ToastUtils.showShortToast(msg);
        pageIndex = 1;
        // Reloads only if the notes folder is still on screen when the reply arrives.
        if (getCurrentFileAttribute().getPath().equals("root/file/微信/笔记")) {
            loadWxNotes(pageIndex, true, false);
        }
    }

    @Override
    public void deleteWxNoteFail(String msg) {
        ToastUtils.showShortToast(msg);
    }

    /**
     * 查询正在下载列表删除完成后回调
     */
    @Override
    public void deleteInTransferSuccess(String parentKey) {
        // Reloads page 1 when the affected folder is the current one. This is a first load with
        // neither flag set, and it does not push onto the stack, since only `loadLocalOrRemote`
        // pushes.
        if (getCurrentFileAttribute().getKey().equals(parentKey)) {
            loadFileList(getCurrentFileAttribute().getKey(), getCurrentFileAttribute().getPath(), false, false, sortType, AppConstants.sortType0, 1);

        }
    }

    private boolean checkUpdateStamp(long lastStamp, String currentKey, String currentPath) {
        Log.i("fcr_myfile", "获取到的更新时间：：" + lastStamp);
        // A zero stamp means the server gave none, so the server is used. With no local row, the
        // stamp is stored and the server is used. Equal stamps mean the local database is current.
        // Example: server 1500 and local 1500 give false; server 1600 gives true and the local row
        // becomes 1600. Callers read the field instead of the return value.
        if (lastStamp == 0) {
            needNetworkUpdate = true;
        } else {
            FolderTempBean folderTempBean = FolderTempManager.getInstance().getByKey(currentKey);
            if (folderTempBean == null) {
                // 表中无当前 key 数据，新建并设置标志位
                FolderTempBean folderTemp = new FolderTempBean();
                folderTemp.setKey(currentKey);
                folderTemp.setUpdatetemp(lastStamp);
                folderTemp.setPath(currentPath);
                Log.i("fcr_myfile", "insert：：" + folderTemp.toString());
                FolderTempManager.getInstance().insert(folderTemp);
                needNetworkUpdate = true;
            } else {
                // 比较本地保存的时间与获取到的时间，不同则需要更新
                long localLastStamp = folderTempBean.getUpdatetemp();
                Log.i("fcr_myfile", "本地的更新时间：：" + localLastStamp);
                if (lastStamp == localLastStamp) {
                    needNetworkUpdate = false;
                } else {
                    needNetworkUpdate = true;
                    folderTempBean.setUpdatetemp(lastStamp);
                    FolderTempManager.getInstance().upsert(folderTempBean);
                }
            }
        }
        return needNetworkUpdate;
    }

    /**
     * 获取当前文件夹最后更新时间
     */
    private void requestFolderStamp(final String currentKey, final String currentPath, final boolean isRefresh, final boolean loadMore) {
        Log.i("fcr_myfile", "parentKey:::" + currentKey + ",parentPath:::" + currentPath);
        // The adapter is cleared before the request so the previous folder's rows do not stay on
        // screen. The progress dialog appears only for first loads.
        hideErrorView();
        fileAdapter.clear();
        ApiManager.getInstance().getFolderStamp(currentKey, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
                if (!isRefresh && !loadMore) {
                    showProgressDialog();
                }
            }

            @Override
            public void onSuccess(String jsonStr, MetadataBean metadata, String message) {
                if (!destroyed) {
                    if (jsonStr != null) {
                        // A missing or empty `last_stamp`, or a reply with no body, counts as
                        // stamp 0 and forces a server load.
                        String last_stamp = JsonUtils2.getJsonString("last_stamp", jsonStr);
                        if (!TextUtils.isEmpty(last_stamp)) {
                            long stamp = Long.valueOf(last_stamp);
                            checkUpdateStamp(stamp, currentKey, currentPath);
                        } else {
                            checkUpdateStamp(0, currentKey, currentPath);
                        }
                    } else {
                        checkUpdateStamp(0, currentKey, currentPath);
                    }
                    // Runs after the stamp decision because it reads `needNetworkUpdate`.
                    loadLocalOrRemote(currentKey, currentPath, isRefresh, loadMore);


                }
            }

            @Override
            public void onFailure(String jsonStr, MetadataBean metadata, String errorMessage) {
                Log.i(TAG, "获取文件夹时间戳失败");
                // 失败也加载数据
                needNetworkUpdate = false;
                loadLocalOrRemote(currentKey, currentPath, isRefresh, loadMore);

            }
        }));
    }

    /**
     * 加载本地数据或网络获取数据
     */
    private void loadLocalOrRemote(String currentKey, String currentPath, boolean isRefresh, boolean loadMore) {
        // 以currentKey 查询本地数据，需要更新时请求网络，否则加载本地数据
        ArrayList<FileItem> newFileItems = (ArrayList<FileItem>) FileItemManager.getInstance().queryMyFileByParent(currentKey, currentPath);

        // Only first loads push the folder, and the root is skipped because `onCreate` pushes it.
        // Refreshes and pops reuse the existing top entry.
        if (!loadMore && !isRefresh) {
            if (!currentPath.equals("root/file")) {
                pushPathStack(currentKey, currentPath);
            }
        }
        updateTitleAndPath();
        // The database rows are used when neither flag asks for fresh data. If the folder on top
        // is no longer `currentPath`, nothing is shown. A server load requests page 1 with the
        // current ordering.
        if (!needReloadAdapter && !needNetworkUpdate) {
            // 获取该目录下文件数据
            if (getCurrentFileAttribute().getPath().equals(currentPath)) {
                dismissProgressDialog();
                Log.i("fcr_myfile", "数据库中有数据:::" + newFileItems.size());
                // No cached rows shows the empty view and leaves the adapter empty, as
                // `requestFolderStamp` cleared it.
                if (newFileItems != null && newFileItems.size() > 0) {
                    fileAdapter.replaceAll(newFileItems);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            Log.i("fcr_myfile", "网络获取数据");
            loadFileList(currentKey, currentPath, isRefresh, loadMore, sortType, AppConstants.sortType0, 1);
        }

    }

    private void deleteSingleFile(final String key) {
        // One key in white-list mode "1", so `removeFiles` later removes just that key.
        ArrayList<MoveFileBean> keyList = new ArrayList<>();
        keyList.add(new MoveFileBean(key));
        Log.i("fcr", "deleteSingleFile ----" + key);
        fileOperator.deleteFiles(getCurrentFileAttribute().getKey(), getCurrentFileAttribute().getPath(), "1", keyList);
    }

    private void removeFiles(ArrayList<MoveFileBean> resultList, String mode, String currentKey) {
        // Mode "0" removes the adapter's checked rows and deletes them through `deleteBlackList`.
        // Any other mode removes the keys returned by the server from the adapter and through
        // `deleteWhiteList`. Both paths reset the white-list mode to 1.
        if (mode.equals("0")) {
            // 黑名单模式
            ArrayList<FileItem> checkedItems = fileAdapter.getCheckedItems();
            // 从当前适配器的数据中删除
            fileAdapter.removeChecked();
            // 从数据库中删除
            FileItemManager.getInstance().deleteBlackList(checkedItems, currentKey);
            // Redraws after `removeChecked` and the database delete.
            fileAdapter.notifyDataSetChanged();

        } else {
            // 白名单模式：删除返回的文件
            for (int i = 0; i < resultList.size(); i++) {
                fileAdapter.removeByKey(resultList.get(i).getKey());
            }
            FileItemManager.getInstance().deleteWhiteList(resultList, currentKey);

        }
        fileAdapter.setWhiteListMode(1);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears any pull or load-more state when the screen stops, so it does not resume part-way
        // through a load.
        if (refreshLayout != null) {
            refreshLayout.reset();
        }
    }

    private void showErrorView() {
        // The views are looked up and wired on each call. `errorText` is used by the retry check
        // in `onClick`, so it exists only after this runs. The list and fab are hidden behind the
        // error view.
        errorView = findViewById(R.id.error_view);
        errorImage = (ImageView) errorView.findViewById(R.id.empty_error_img);
        errorText = (TextView) errorView.findViewById(R.id.empty_error_text);

        errorView.setVisibility(View.VISIBLE);
        errorImage.setOnClickListener(MyFileActivity.this);
        errorText.setOnClickListener(MyFileActivity.this);
        refreshLayout.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.GONE);

    }

    private void showRetryView() {
        showErrorView();
        errorImage.setImageResource(R.drawable.error_img);
        // `onClick` compares against this exact text to decide whether to retry.
        errorText.setText("点击重新加载");
    }

    /**
     * 微信目录列表为空时，重置对应类型的备份状态
     */
    private void loadCacheForPath(String path) {
        // Called after an empty first page. The image, video and file subfolders each reset their
        // own backup type on a worker thread, and other paths do nothing.
        if (path.equals("root/file/微信/图片")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXFileItemManager.getInstance().resetBackupStatus("image");
                }
            }).start();

        } else if (path.equals("root/file/微信/视频")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXFileItemManager.getInstance().resetBackupStatus("video");

                }
            }).start();

        } else if (path.equals("root/file/微信/文件")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXFileItemManager.getInstance().resetBackupStatus("other");
                }
            }).start();

        }

    }

    public void hideErrorView() {
        // `errorView` stays null until `showErrorView` first runs, hence the check. The list is
        // made visible again in both cases.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void updateMultiUI(boolean isMulti) {
        // In modes 1 and 3, a bottom margin of 54 dp keeps the bottom bar from covering the last
        // rows, and pull-down is turned off. Example: at density 3.0 the margin is 162 px. Leaving
        // those modes removes the margin and turns pull-down back on.
        if (isMulti) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54 , getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(false);

        } else {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(layoutParams);
            listView.setEnablePullDown(true);
        }

    }
}
