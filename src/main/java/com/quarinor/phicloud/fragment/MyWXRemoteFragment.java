/*
 * Shows the cloud-side WeChat folder as a paged, pull-to-refresh list and runs open, download,
 * rename and delete actions on its entries. onCreateView builds the views and pushes the WeChat
 * root onto pathStack. onStart, onRefresh and onLoadMore then call loadFiles, which fetches one
 * page through ApiManager, stores it through FileItemManager and replaces or extends the adapter's
 * items. Item clicks and arrow menus open folders in MyFileActivity, preview images, queue
 * downloads, or rename and delete through FileOperationPresenter. The presenter's callbacks update
 * the adapter and post messages to the handler for dialog and title changes. The top of pathStack
 * is the current folder that every cloud path and request is built from, and titleBar must be set
 * through setTitleBar before onCreateView runs.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.SearchActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.WXBackupSetting;
import com.quarinor.phicloud.adapter.FileAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseBroadcastFrag;
import com.quarinor.phicloud.bean.FileAttributes;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.view2.RenameListener;
import com.quarinor.phicloud.db.FileItemManager;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.listener.ProgressCallback;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.media.KeyboardUtil;
import com.quarinor.phicloud.transfer.FileOperationPresenter;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.EditTextUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.BottomMenuDialog;
import com.quarinor.phicloud.view.BottomShowView;
import com.quarinor.phicloud.view.CustomTitle;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;

/**
 * Handles row arrows, the rename dialog and pull gestures itself, and receives the "image_delete"
 * broadcast and the presenter's start, delete and rename results through the overridden methods
 * further down.
 */
public class MyWXRemoteFragment extends BaseBroadcastFrag
        implements ArrowClickListener, RenameListener, PullToRefreshLayout.OnRefreshListener {
    public static final int MODE_DEFAULT = 0;
    /**
     * Request code for MyFileActivity, started from openFile; onActivityResult matches it to
     * switch the broadcast receiver off again.
     */
    public static final int REQUEST_CODE_MY_FILE = 11;
    private static final String TAG = "MyWXRemoteFragment";
    private static final int MSG_TRANSFER_ICON_NORMAL = 1;
    private static final int MSG_SELECT_MODE = 2;
    private BottomShowView bottomView;
    /**
     * Sort field sent with every loadFiles call; onCreateView sets it to AppConstants.tabType2
     * before onStart first uses it.
     */
    private String orderBy;
    private FileOperationPresenter fileOperator;
    public FileAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private Context hostContext;
    private SearchEditText searchEditText;
    private FrameLayout copyMoveLayout;
    private Button createFolderButton;
    private Button copyMoveButton;
    private ImageView fabButton;
    private TextView pathTextView;
    private CustomTitle titleBar;
    private BrowseFileByTypeTools fileOpenHelper;
    private ImageView lockImage;
    /**
     * Read only in loadFiles' success path, where true puts the screen into paste mode
     * (setMode(1)) ahead of select or browse mode.
     */
    private Boolean pasteMode = false;
    /**
     * Page of the current folder: set back to 1 by onStart and onRefresh, raised by onLoadMore,
     * and lowered again when a load-more request fails or a non-load-more response carries no
     * data.
     */
    private int pageNumber = 1;
    /**
     * Visited folders, with the last entry as the current one; getCurrentAttributes reads that
     * entry for every path, key and title built here.
     */
    private ArrayList<FileAttributes> pathStack = new ArrayList<>();
    /**
     * List handed to FileAdapter when it is created in initViews; later loads go through
     * adapter.replaceAll and addAll.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    private BottomMenuDialog folderDialog;
    private BottomMenuDialog arrowMenuDialog;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment, which lets the delete worker thread and the presenter callbacks post UI work.
     * Codes 0 and 1 swap the transfer icon, 5 ends a delete, 6 reports a failed delete with
     * msg.obj as its text, and 7 opens a progress dialog with msg.obj as its text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    titleBar.rightImage.setImageResource(R.drawable.ic_transfer_cloud_half_tran_new);
                    break;
                case 1:
                    titleBar.rightImage.setImageResource(R.drawable.ic_transfer_cloud_half_tran);
                    break;
                // Reached from deleteFilesSuccess and from the "image_delete" broadcast: closes
                // the progress dialog, returns to browse mode and puts the adapter back into
                // whitelist mode 1 before showing the toast.
                case 5:
                    dismissTextProgressDialog();
                    setMode(0);
                    adapter.setWhiteListMode(1);
                    ToastUtils.showShortToast("删除成功");
                    break;
                // Failure path from deleteFilesFail: the selection is cleared again here, and the
                // server's message, carried in msg.obj, is shown as the toast.
                case 6:
                    dismissTextProgressDialog();
                    setMode(0);
                    adapter.deselectAll();
                    ToastUtils.showShortToast((String) msg.obj);
                    break;
                // Posted by doStart, which passes the key of the file being worked on as the
                // dialog text.
                case 7:
                    String path = (String) msg.obj;
                    showProgressTextDialog(path);
                    break;

            }
        }

    };
    /**
     * Cleared in onDestroyView; setMode checks it in every branch, and loadFiles checks it before
     * updateTitle, so network callbacks that arrive after the view is gone skip the view updates.
     */
    private boolean isAlive = true;

    /**
     * Arguments are attached only when non-null; otherwise the fragment has no arguments bundle.
     */
    public static MyWXRemoteFragment newInstance(Bundle arguments) {
        MyWXRemoteFragment myFragment = new MyWXRemoteFragment();
        if (arguments != null) {
            myFragment.setArguments(arguments);
        }
        return myFragment;
    }

    /**
     * Must be called before the fragment's view is created, because initViews registers a click
     * listener on titleBar.rightText, and setMode, updateTitle and the handler all write to the
     * title bar.
     */
    public void setTitleBar(CustomTitle title) {
        this.titleBar = title;
    }

    @Override
    protected String[] getActions() {
        // "image_delete" is the only action this fragment subscribes to; onBroadcastReceived
        // handles it.
        return new String[]{"image_delete"};
    }

    @Override
    protected int getBroadcastFlags() {
        return 999;
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // A delete reported by another screen posts message 5, which resets this list to browse
        // mode and shows the delete toast.
        switch (intent.getAction()) {
            case "image_delete":
                sendMessageWhat(5);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("fcr", "onCreateView ffgff");
        // Captured before initViews because FileAdapter and the click handlers use hostContext.
        hostContext = getContext();
        View lay = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_wx_remote, null);
        // Presenter is built with this fragment so its start, delete and rename callbacks arrive
        // here; deleteSingleFile, deleteSelected and the rename dialog all go through it.
        fileOperator = new FileOperationPresenter(this);
        initViews(lay);
        orderBy = AppConstants.tabType2;
        String wxRootPath = CloudPaths.getWechatPath();
        fileOpenHelper = new BrowseFileByTypeTools(getActivity());
        // Puts the WeChat root on pathStack before any request, so getCurrentAttributes already
        // returns a folder when the first response arrives.
        pushPath(wxRootPath, "root/file/微信");
        return lay;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null) {

        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Each start reloads the WeChat root as a first load, so a success pushes the root onto
        // pathStack again. The top entry stays the root. It starts again from page 1.
        pageNumber = 1;
        loadFiles(CloudPaths.getWechatPath(), "root/file/微信", false, false, orderBy, AppConstants.sortType0, pageNumber);

        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MyFileActivity results matter here.
        switch (requestCode) {
            case REQUEST_CODE_MY_FILE:
                // openFile turned the receiver on just before starting MyFileActivity, so
                // "image_delete" broadcasts are handled only while that child folder screen is
                // open.
                setReceiverEnabled(false);
                break;
        }
    }

    /*
    *   Binds the views of the inflated layout.
    * */
    public void initViews(View view) {

        // Needs hostContext and titleBar already set, since the adapter and the title bar's click
        // listener use them; clicks on the registered views are routed to onClick.
        searchEditText = (SearchEditText) view.findViewById(R.id.et_serch);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.myfile_listView);
        // The adapter starts over the shared fileItems list in MODE_SELECT position with arrows
        // hidden; setMode(0), run after each successful load in browse mode, turns the arrows on.
        adapter = new FileAdapter(hostContext, fileItems);
        listView.setAdapter(adapter);
        adapter.setShowArrow(false);
        adapter.setPosition(FileAdapter.MODE_SELECT);
        adapter.setArrowListener(this);
        fabButton = (ImageView) view.findViewById(R.id.fab);
        lockImage = (ImageView) view.findViewById(R.id.img_lock);
        fabButton.setOnClickListener(this);
        // Floating button and path line stay hidden; only paste mode shows the path line.
        fabButton.setVisibility(View.GONE);
        pathTextView = (TextView) view.findViewById(R.id.tv_path);
        pathTextView.setVisibility(View.GONE);
        copyMoveLayout = (FrameLayout) view.findViewById(R.id.copy_move_layout);
        createFolderButton = (Button) view.findViewById(R.id.pop_create_newfolder);
        copyMoveButton = (Button) view.findViewById(R.id.copy_move);
        createFolderButton.setOnClickListener(this);
        copyMoveButton.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        // rightText is the "取消" button of select and paste modes; onClick resets the screen to
        // browse mode when it is tapped.
        titleBar.rightText.setOnClickListener(this);
        view.findViewById(R.id.rl_auto_setting).setOnClickListener(this);

    }

    /**
     * Wraps a string payload in a Message so that callers on any thread reach the handler with UI
     * work.
     */
    private void sendMessageWithObj(int what, String path) {
        Message message = new Message();
        message.what = what;
        message.obj = path;
        handler.sendMessage(message);
    }

    /**
     * Same as sendMessageWithObj with no payload, for handler codes that need only msg.what.
     */
    private void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * @param key          key of the folder
     * @param folderPath   path of the folder
     * @param isRefresh    request made by pull to refresh
     * @param loadMore     request made by load more
     * @param orderBy      sort field
     * @param sortTypeASC0 sort order
     * @param pageNumTmp   page number
     */
    private void loadFiles(String key, final String folderPath, final boolean isRefresh, final boolean loadMore, String orderBy, final String sortTypeASC0, int pageNumTmp) {
        // Parameter order is key first, then folder path; the two flags pick one of three paths:
        // first load (both false), pull to refresh (isRefresh) or load more (loadMore).
        Log.i("fcr", "request page:::" + pageNumber + "folderPath::::" + folderPath + ",key:::" + key);
        ApiManager.getInstance().getFolder(key, folderPath, orderBy, sortTypeASC0, pageNumTmp, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int tag) {
            }

            @Override
            public void onSuccess(String data, MetadataBean metadataBean, String message) {
                if (folderPath.equals("root/file/微信")) {
                    titleBar.rightImage2.setVisibility(View.GONE);
                } else {
                    titleBar.rightImage2.setVisibility(View.GONE);
                }

                // The mode is chosen again after every successful response: paste mode wins, then
                // select mode if the adapter is selecting, else browse mode, which also rebinds
                // the item click listener.
                if (pasteMode) {
                    setMode(1);
                } else {
                    if (adapter != null)
                        if (adapter.getSelectMode())
                            setMode(2);
                        else
                            setMode(0);
                }
                if (data != null) {
                    // Server data is parsed into FileItem objects before any of the three branches
                    // use it.
                    ArrayList<FileItem> items = (ArrayList<FileItem>) JsonUtils2.fromJsonArray(FileItem.class, data);

                    // On a first load the folder is pushed onto pathStack, its items are saved to
                    // the database, and the list is replaced only while the top of pathStack still
                    // names folderPath.
                    if (!loadMore && !isRefresh) {  //first load files
                        if (folderPath != "root/file") {
                            pushPath(key, folderPath);
                        }
                        pasteFiles(items, key, folderPath);
                        if (getCurrentAttributes().getPath().equals(folderPath)) {
                            adapter.replaceAll(items);
                        }
                    } else if (!loadMore && isRefresh) {
                        // A refresh keeps pathStack as it is, saves the items and replaces the
                        // list under the same top-of-stack check, then ends the pull with state 0.
                        pasteFiles(items, key, folderPath);
                        if (getCurrentAttributes().getPath().equals(folderPath)) {
                            adapter.replaceAll(items);
                        }
                        refreshLayout.finishLoading(0);
                    } else if (loadMore && !isRefresh) { //load more files
                        if (items != null && items.size() > 0) {
                            adapter.addAll(items);
                            if (adapter.enabled) {
                                adapter.selectAll();
                            }
                            refreshLayout.finishLoading(0);
                        } else {
                            refreshLayout.finishLoading(2);
                        }
                    }

                } else {
                    // No data: load more ends with state 2; otherwise the page is stepped back,
                    // e.g. onStart sets 1, an empty response leaves 0, and the next onLoadMore
                    // asks for page 1 again.
                    if (loadMore)
                        refreshLayout.finishLoading(2);
                    else {
                        pageNumber--;
                        refreshLayout.finishLoading(0);
                    }
                }
                // updateTitle touches pathTextView and the title bar, so it is skipped once the
                // view has been destroyed.
                if (isAlive) {
                    updateTitle();
                }
            }

            @Override
            public void onFailure(String data, MetadataBean metadataBean, String errorMsg) {

                // Ends any pull in progress with failure state 1.
                if (refreshLayout != null) {
                    refreshLayout.finishLoading(1);
                }
                // Only load more steps the page back, so the next pull asks for the same page:
                // after onLoadMore raises 2 to 3, a failure returns to 2 and the next pull
                // requests 3 again.
                if (loadMore) {
                    pageNumber--;
                }

                ToastUtils.showShortToast( errorMsg);

            }
        }));
    }

    @Override
    public void onClick(View view) {
        // Runs the base click handling first, then dispatches on the view id.
        super.onClick(view);
        int vid = view.getId();
        if (vid == R.id.title_left_img) {
            // the back button has no action here
        } else if (vid == R.id.title_right_img) {
            startActivity(new Intent(hostContext, TransferListActivity.class));
        } else if (vid == R.id.title_right_img2) {
            startActivity(new Intent(hostContext, WXBackupSetting.class));
        } else if (vid == R.id.title_right_text) {
            // Leaves select or paste mode: clears the selection and restores the browse title bar.
            adapter.deselectAll();
            setMode(0);
        } else if (vid == R.id.rl_auto_setting) {
            // Opens the backup screen with type "wx".
            startActivity(new Intent(hostContext, MobileBackupActivity.class).putExtra("type", "wx"));

        } else if (vid == R.id.et_serch) {
            // Search starts from the folder at the top of pathStack.
            Intent intent = new Intent();
            intent.putExtra("path", getCurrentAttributes().getPath());
            intent.setClass(hostContext, SearchActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Dialog whose OK button opens WXBackupSetting and then closes; cancel only closes it.
     */
    private void showClearDialog() {
        View enterView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
        dialog.setContentView(enterView);
        TextView cancelView = (TextView) enterView.findViewById(R.id.dialog_cancel_tv);
        TextView okView = (TextView) enterView.findViewById(R.id.dialog_ok_tv);
        TextView titleView = (TextView) enterView.findViewById(R.id.dialog_title);
        titleView.setText(R.string.wx_dialog_tip);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(hostContext, WXBackupSetting.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Does nothing until pathStack has an entry.
        if (pathStack.size() > 0) {
            if (adapter.getSelectMode()) {
                // While selecting, the pull ends at once without a request, so the current
                // selection is kept.
                pullToRefreshLayout.finishLoading(0);
            } else {
                // A refresh always starts again from page 1 of the current folder.
                pageNumber = 1;
                FileAttributes attributes = getCurrentAttributes();
                loadFiles(attributes.getKey(), attributes.getPath(), true, false, orderBy, AppConstants.sortType0, pageNumber);
            }
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (pathStack.size() > 0) {
            // The page is raised before the request goes out; onFailure lowers it again.
            pageNumber++;
            FileAttributes attributes = getCurrentAttributes();
            loadFiles(attributes.getKey(), attributes.getPath(), false, true, orderBy, AppConstants.sortType0, pageNumber);
        }
    }


    /*
    * Switches the title bar and the list between browse (0), paste (1) and select (2) mode.
    * */
    public void setMode(int mode) {
        // Mode 0 casts the host to MyWXActivity to hide its after-select popup, so the host must
        // be that activity; every branch is skipped once isAlive is false.
        switch (mode) {
            case 0:
                if (isAlive) {
                    ((MyWXActivity) getActivity()).hideAfterSelectPopwindow();
                    adapter.setShowArrow(true);
                    pathTextView.setVisibility(View.GONE);
                    adapter.setSelectMode(false);
                    titleBar.rightImage2.setVisibility(View.GONE);
                    // A new listener is made on each switch to browse mode, holding the list the
                    // adapter returns at that moment, so clicks index into the rows currently
                    // shown.
                    listView.setOnItemClickListener(new ItemClickListener((ArrayList<FileItem>) adapter.getItems()));
                    searchEditText.setVisibility(View.VISIBLE);
                    copyMoveLayout.setVisibility(View.GONE);

                    titleBar.rightText.setVisibility(View.GONE);

                    titleBar.rightImage.setVisibility(View.VISIBLE);
                    titleBar.leftImage.setVisibility(View.VISIBLE);
                    titleBar.leftText.setVisibility(View.GONE);
                    titleBar.leftImage.setImageResource(R.drawable.back);
                    // The icon variant follows AppSettings.isTransferImg, which downloadFile sets
                    // to true.
                    if (AppSettings.isTransferImg()) {
                        titleBar.rightImage.setImageResource(R.drawable.ic_transfer_cloud_half_tran_new);
                    } else {
                        titleBar.rightImage.setImageResource(R.drawable.ic_transfer_cloud_half_tran);
                    }

                    pathTextView.setText(getCurrentAttributes().getPath());

                    // "root/file" gets the my_file title and every other path the wx_file title;
                    // updateTitle applies the same rule.
                    if (getCurrentAttributes().getPath().equals("root/file")) {
                        titleBar.setCenterText(getString(R.string.my_file));
                    } else {
                        titleBar.setCenterText(getString(R.string.wx_file));
                    }


                    adapter.notifyDataSetChanged();
                }
                break;
            // Paste mode shows the current path and the copy/move bar and turns the right title
            // button into cancel.
            case 1:
                if (isAlive) {
                    adapter.setShowArrow(false);
                    pathTextView.setVisibility(View.VISIBLE);
                    pathTextView.setText(getCurrentAttributes().getPath());
                    searchEditText.setVisibility(View.GONE);
                    copyMoveLayout.setVisibility(View.VISIBLE);
                    fabButton.setVisibility(View.GONE);
                    titleBar.setCenterText("选择粘贴目录");
                    titleBar.setRightImag(View.GONE);
                    titleBar.setRightText("取消");
                    pathTextView.setText(getCurrentAttributes().getPath());
                    adapter.notifyDataSetChanged();
                }
                break;
            // Select mode swaps the title bar to cancel and select-all.
            case 2:
                if (isAlive) {
                    titleBar.rightImage.setVisibility(View.GONE);
                    titleBar.rightText.setVisibility(View.VISIBLE);
                    titleBar.rightImage2.setVisibility(View.GONE);
                    titleBar.rightText.setText("取消");
                    titleBar.leftImage.setVisibility(View.GONE);
                    titleBar.leftText.setVisibility(View.VISIBLE);
                    titleBar.leftText.setText("全选");
                    titleBar.leftText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting enabled before selectAll lets loadFiles select pages that
                            // arrive later too.
                            adapter.enabled = true;
                            adapter.selectAll();
                        }
                    });
                    adapter.setShowArrow(false);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();
                }

                break;
        }

    }

    /**
     * Refreshes only the path text and the centre title, using the same root check as setMode(0),
     * without changing any other view.
     */
    public void updateTitle() {

        pathTextView.setText(getCurrentAttributes().getPath());
        if (getCurrentAttributes().getPath().equals("root/file")) {
            titleBar.setCenterText(getString(R.string.my_file));
        } else {
            titleBar.setCenterText(getString(R.string.wx_file));
        }
    }

    /*
    * Pushes a cloud folder onto pathStack.
    * */
    public void pushPath(String key, String path) {
        // The folder name is the last path segment, e.g. "root/x/y" gives "y".
        FileAttributes attributes = new FileAttributes(key, path);
        attributes.setFolderName(new File(path).getName());
        pathStack.add(attributes);
    }

    /**
     * Returns the top of pathStack, or a new FileAttributes when the stack is empty; that case is
     * only logged.
     */
    public FileAttributes getCurrentAttributes() {
        FileAttributes attributes;
        if (pathStack.size() > 0)
            attributes = pathStack.get(pathStack.size() - 1);
        else {
            attributes = new FileAttributes();
            Log.i(TAG, "current fileAttribute is null");
        }
        return attributes;
    }


    /**
     * Maps a tapped row to the list captured in setMode(0); taps on a null or empty list are
     * ignored, and openFile itself does nothing in select mode.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        ArrayList<FileItem> items;

        ItemClickListener(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (items != null && items.size() > 0) {

                FileItem item = items.get(position);

                openFile(item);
            }
        }
    }

    @Override
    public void onArrowClick(final Object item, int position, int type) {
        // An empty mime string marks a folder, both here and in openFile and downloadFile.
        final FileItem fileItem = (FileItem) item;
        // Type 0 opens folders only; taps of this type on files have no effect.
        if (type == 0) {
            String filePath = getCurrentAttributes().getPath() + "/" + fileItem.getName();
            String fileKey = fileItem.getKey();
            if (fileItem.getMime().equals("")) {
                openFile(fileItem);
            }

        } else {
            if (fileItem.getMime().equals("")) {
                // Menu variant 3 is built for folders and 4 for files; the callback below checks
                // the mime again before acting.
                arrowMenuDialog = new BottomMenuDialog(hostContext, 3);

            } else {
                arrowMenuDialog = new BottomMenuDialog(hostContext, 4);
            }
            arrowMenuDialog.setListener(new ProgressCallback() {
                @Override
                public void onProgress(int which) {
                    arrowMenuDialog.dismiss();
                    // Menu choices: 1 downloads a file, 2 renames, 3 deletes this entry alone, and
                    // 5 checks this row and enters select mode.
                    switch (which) {
                        case 1:
                            // folders can't be downloaded
                            if (!fileItem.getMime().equals("")) {
                                downloadFile(fileItem);
                            }
                            break;
                        case 2:
                            if (fileItem.getMime().equals("")) {
                                // Folders pass stateRunning and files stateDone; the dialog's OK
                                // handler compares against stateRunning to call renameFolder or
                                // renameFile.
                                showRenameDialog("重命名文件夹", AppConstants.stateRunning, fileItem);
                            } else {
                                showRenameDialog("重命名文件", AppConstants.stateDone, fileItem);
                            }
                            break;
                        case 3:
                            deleteSingleFile(fileItem.getKey());
                            break;

                        case 5:
                            ((FileItem) item).setChecked(true);
                            setMode(2);
                            ((MyWXActivity) getActivity()).createAfterSelectPopwindow();
                            break;
                    }
                }
            });
            arrowMenuDialog.show();
        }
    }


    public void downloadFile(FileItem item) {
        // Set before posting message 0 so that later switches to browse mode also show the
        // transfer icon variant with the new marker.
        AppSettings.setTransferImg(true);
        String cloudPath = getCurrentAttributes().getPath() + "/" + item.getName();
        Log.i("download", "downloadPath----" + cloudPath);
        sendMessageWhat(0);
        // The download task is queued under the cloud path made of the current folder and the
        // item's name, then startDownloadTasks runs the queue.
        FileOperateAction.getInstance(hostContext).addDownloadTask(cloudPath, item.getKey(), item.getSize(), item.getThumbnail(), item.getMime());
        if (AppSettings.isTransferImg()) {
            sendMessageWhat(0);// refresh the transfer icon
        }
        FileOperateAction.getInstance(hostContext).startDownloadTasks();
    }

    public void openFile(FileItem item) {
        // Nothing opens while the list is in select mode.
        if (!adapter.getSelectMode()) {
            setMode(0);// change titlebar
            FileAttributes attributes = getCurrentAttributes();
            // Folders open in MyFileActivity with their key and full path; the receiver is turned
            // on first so deletes made there reach this fragment.
            if (item.getMime().equals("")) {
                Intent intent = new Intent();
                String key = item.getKey();
                String folderPath = getCurrentAttributes().getPath() + "/" + item.getName();
                intent.putExtra("key", key);
                intent.putExtra("path", folderPath);
                intent.putExtra("from", FileAdapter.MODE_SELECT);
                intent.setClass(getContext(), MyFileActivity.class);
                setReceiverEnabled(true);
                startActivityForResult(intent, REQUEST_CODE_MY_FILE);
            } else if (item.getMime().contains("image/")) {
                // The image preview gets every image row now in the adapter, in list order,
                // together with the tapped item's key.
                ArrayList<FileItem> list = new ArrayList<>();
                ArrayList<FileItem> itemList = (ArrayList<FileItem>) adapter.getItems();
                for (int i = 0; i < itemList.size(); i++) {
                    if ((itemList.get(i)).getMime().contains("image/")) {
                        list.add(itemList.get(i));
                    }
                }
                fileOpenHelper.showImagePreview(item.getKey(), attributes.getPath(), list);
            } else {

                // Other files open through BrowseFileByTypeTools using the current folder path.
                fileOpenHelper.browseFile(getCurrentAttributes().getPath(), item);
            }

        }

    }

    private void deleteSingleFile(String key) {
        ArrayList<MoveFileBean> list = new ArrayList<MoveFileBean>();
        MoveFileBean bean = new MoveFileBean(key);
        list.add(bean);
        Log.i("fcr", "deleteSingleFile ----" + key);
        // Sends a one-key list with whitelist value "1", so handleDeleteResult removes rows by the
        // keys sent rather than by the checked rows.
        fileOperator.deleteFiles(getCurrentAttributes().getKey(), getCurrentAttributes().getPath(), "1", list);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, setMode and the post-load title update skip their view work.
        isAlive = false;
    }

    @Override
    public void onStop() {
        if (refreshLayout != null) {
            // Releases the pull-to-refresh layout whenever the fragment stops.
            refreshLayout.release();
        }
        super.onStop();
    }

    private void showRenameDialog(final String state, final  int stateDone, final FileItem item ) {

        // An open folder dialog is closed before the rename dialog is built.
        if (folderDialog != null && folderDialog.isShowing())
            folderDialog.dismiss();
        View view = LayoutInflater.from(hostContext).inflate(R.layout.dialog_create_newfolder, null);
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getContext()).setView(view).create();
        final EditText edit = (EditText) view.findViewById(R.id.edit_create_newfolder);
        KeyboardUtil.showKeyboard(edit);
        EditTextUtils.addLengthFilter(edit);

        // The field starts with the item's current name.
        EditTextUtils.setTrimmedText(edit, item.getName());
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(state);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok_tv);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = edit.getText().toString();
                // Empty names and names longer than 50 characters only show a toast and keep the
                // dialog open.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showShortToast("文件名不能为空");
                } else if (newName.length() > 50) {
                    ToastUtils.showShortToast("字符不能超过50个");
                } else {
                    mAlertDialog.dismiss();
                    FileAttributes fileAttributes = getCurrentAttributes();
                    // Both paths sit in the current folder, e.g. folder "root/x", item "a.jpg",
                    // new name "b.jpg" gives "root/x/a.jpg" and "root/x/b.jpg".
                    String oldPath = fileAttributes.getPath() + "/" + item.getName();
                    String newPath = fileAttributes.getPath() + "/" + newName;
                    String fileKey = item.getKey();
                    String currentKey = fileAttributes.getKey();

                    if (stateDone ==AppConstants.stateRunning) {
                        fileOperator.renameFolder(item, newName, fileKey, oldPath, newPath, currentKey);
                    } else {
                        fileOperator.renameFile(item, newName, fileKey, oldPath, newPath, currentKey);
                    }

                }
            }
        });
        mAlertDialog.show();
    }


    /*Stores the loaded files of a folder in the local database.
    * */
    private void pasteFiles(final ArrayList<FileItem> items, String key, final String path) {
        // Database errors are only logged, so loadFiles still goes on to update the adapter.
        try {
            FileItemManager.getInstance().updateListInDb(items, key, path);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("fcr", "eeee::" + e.toString());
        }
    }

    public void deleteSelected() {
        // With whitelist mode 1 an empty selection stops at a toast; in any other mode the request
        // is sent even with no rows selected.
        final ArrayList<FileItem> items = adapter.getSelectedItems();
        final ArrayList<MoveFileBean> datas = new ArrayList<MoveFileBean>();
        if (adapter.getWhiteListMode() == 1 &&
                items.size() == 0) {
            ToastUtils.showShortToast("请选择文件");
        } else {
            // Keys are collected and the presenter is called on a new thread; results return
            // through deleteFilesSuccess or deleteFilesFail, which post to the handler.
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        FileItem item = items.get(i);
                        MoveFileBean bean = new MoveFileBean(item.getKey());
                        datas.add(bean);
                    }
                    fileOperator.deleteFiles(getCurrentAttributes().getKey(),
                            getCurrentAttributes().getPath(),
                            adapter.getWhiteListMode() + "", datas);
                }
            }).start();
        }
    }

    /*
    * After the files were deleted on the server, removes them from the list and the local database.
    * */
    private void handleDeleteResult(final ArrayList<MoveFileBean> datas, String whiteList, String key, String path) {
        // Whitelist "0" removes the checked rows and calls deleteBlackList; any other value
        // removes each row whose key was sent and calls deleteWhiteList. Both end with the adapter
        // back in whitelist mode 1.
        if (whiteList.equals("0")) {
            ArrayList<FileItem> items = adapter.getCheckedItems();
            adapter.removeChecked();
            FileItemManager.getInstance().deleteBlackList(items, key);
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < datas.size(); i++) {
                adapter.removeByKey(datas.get(i).getKey());
            }
            FileItemManager.getInstance().deleteWhiteList(datas, key);
        }
        adapter.setWhiteListMode(1);
    }

    /**
     * 开始操作文件，可以显示加载中的UI
     */
    @Override
    public void doStart(String key) {
        // Posts message 7 so the progress dialog opens on the handler's thread, with the key as
        // its text.
        sendMessageWithObj(7, key);
    }

    @Override
    public void deleteFilesSuccess(ArrayList<MoveFileBean> datas, String whiteList, String key, String path) {

        // The rows are removed before message 5 is posted, so the setMode(0) it runs binds the
        // click listener to the trimmed list.
        handleDeleteResult(datas, whiteList, key, path);
        Log.i("fcr", "deleteFilesSuccess");
        sendMessageWhat(5);

    }

    @Override
    public void deleteFilesFail(String message) {
        // The selection is cleared here and again by handler case 6, which also shows the message.
        adapter.deselectAll();
        Log.i("fcr", "deleteFilesFail" + message);
        sendMessageWithObj(6, message);
    }

    @Override
    public void renameFileSuccess(FileItem items, String message) {
        // refreshItem redraws the renamed item within listView, then the progress dialog is
        // closed.
        adapter.refreshItem(items, listView);
        ToastUtils.showShortToast(message);
        dismissTextProgressDialog();
    }

    @Override
    public void renameFileFail(String message) {
        // Shows the failure text and closes the progress dialog; the list is left unchanged.
        ToastUtils.showShortToast(message);
        dismissTextProgressDialog();
    }

    @Override
    public void renameFolderSuccess(FileItem items, String message, String success) {
        // For folders the toast shows the success argument, not message.
        ToastUtils.showShortToast(success);
        adapter.refreshItem(items, listView);
        dismissTextProgressDialog();
    }

    @Override
    public void renameFolderFail(String message) {
        // Same handling as renameFileFail: toast and close the progress dialog.
        ToastUtils.showShortToast(message);
        dismissTextProgressDialog();
    }


}
