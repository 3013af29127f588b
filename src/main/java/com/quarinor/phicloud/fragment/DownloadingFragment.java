/*
 * Shows the downloads that are still active, read from the transfer database on a worker thread
 * and applied on the Handler's thread, where each message code drives one UI change. The fragment
 * registers with the shared FileOperateAction instance in onCreateView and unregisters in
 * onDestroy; observer callbacks either update one row's progress or drop finished rows. Each row
 * has a swipe menu whose first item deletes and whose second pauses or resumes, with the second
 * title switched when a swipe begins. Bulk deletion runs on its own thread, and the deleting flag
 * keeps the deleting dialog up if the fragment is shown again before it finishes.
 */
package com.quarinor.phicloud.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.adapter.TransferListAdapter;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.view2.LoadingView2;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.transfer.TransferPresenter;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.NetworkCheck;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class DownloadingFragment extends BaseFragment implements TransferObserver, LoadingView2,
        PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "DownloadingFragment";
    private PullableListView listView;
    private TransferListAdapter adapter;
    /**
     * The adapter gets this instance in onCreateView, so it is refilled in place with clear/addAll
     * and never reassigned.
     */
    private ArrayList<TransferItem> downloadingList = new ArrayList<>();
    private TransferPresenter presenter;
    private PullToRefreshLayout refreshLayout;
    private FileOperateAction downloadManager;
    private View emptyView;
    /**
     * Set by deleteAllDownloads and cleared when the worker finds nothing to delete or when
     * MSG_DELETE_DONE is handled; onHiddenChanged reads it to choose between re-showing the
     * progress text and reloading.
     */
    private boolean deleting = false;
    /**
     * Worker threads post these codes so that dialogs, toasts and adapter changes run on the
     * thread the Handler was created on.
     */
    private static final int MSG_SHOW_MESSAGE = 0;
    private static final int MSG_DELETE_DONE = 1;
    private static final int MSG_NOTIFY_CHANGED = 2;
    private static final int MSG_NO_NETWORK = 3;
    private static final int MSG_LOAD_LIST = 4;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_MESSAGE:
                    String message = (String) msg.obj;
                    showProgressTextDialog(message);
                    break;
                // Posted after the worker removed each active download's file and record; live
                // transfers are then stopped, the rows cleared, and deleting reset so later
                // showings reload normally.
                case MSG_DELETE_DONE:
                    downloadManager.cancelAllDownloads();
                    dismissTextProgressDialog();
                    downloadingList.clear();
                    ToastUtils.showShortToast("删除完成");
                    deleting = false;
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case MSG_NOTIFY_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_NO_NETWORK:
                    ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
                    break;
                // A null list or a missing adapter leaves the current rows untouched, but the
                // empty view and the progress dialog shown by loadDownloadingList are handled
                // either way.
                case MSG_LOAD_LIST:
                    ArrayList<TransferItem> items = (ArrayList<TransferItem>) msg.obj;
                    if (adapter != null && items != null) {
                        downloadingList.clear();
                        downloadingList.addAll(items);
                        Log.i(TAG, "downloadingList:::" + downloadingList.size());
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the container's context, so container must be non-null here.
        context = container.getContext();
        downloadManager = FileOperateAction.getInstance(getActivity());
        // Paired with removeObserver in onDestroy; from here on observerUpData receives download
        // and network-change events.
        downloadManager.addObserver(this);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        presenter = new TransferPresenter(context, this);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = view.findViewById(R.id.uploading_listView);
        emptyView = view.findViewById(R.id.empty_view);
        TextView empty_text = view.findViewById(R.id.empty_error_text);
        empty_text.setText(getString(R.string.empty_content_info));
        // Pulling is switched off on the list, and the refresh callbacks below only end the
        // loading state.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(false);
        adapter = new TransferListAdapter(getContext(), downloadingList, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list fills later, when the worker posts MSG_LOAD_LIST.
        loadDownloadingList();
        setupSwipeMenu();
        return view;
    }

    /**
     * Item order matters: onMenuItemClick treats index 0 as delete and index 1 as pause/resume.
     */
    public void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(BasePhiboxApp.getApplication());
                item.setBackground(R.drawable.list_view_delete);
                item.setWidth(dpToPx(100));
                item.setTitle("删除");
                item.setTitleSize(18);
                item.setTitleColor(0xffffffff);
                menu.addMenuItem(item);

                item = new SwipeMenuItem(BasePhiboxApp.getApplication());
                item.setBackground(R.drawable.bule_1);
                item.setWidth(dpToPx(100));
                item.setTitle("暂停");
                item.setTitleSize(18);
                item.setTitleColor(0xffffffff);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(creator);
        SwipeMenuListView.OnSwipeListener swipeListener = new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                TransferItem item = downloadingList.get(position);
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE || item.getStatus() ==
                        TransferItem.STATUS_DOWNLOAD_FAIL) {
                    listView.updateMenuTitle(position, "继续");
                } else {
                    listView.updateMenuTitle(position, "暂停");
                }
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        };

        listView.setOnSwipeListener(swipeListener);
        SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                try {
                    TransferItem item = downloadingList.get(position);
                    switch (index) {
                        case 0:
                            // The local file is removed first, then the download record, then the
                            // row, followed by an empty-view check.
                            FileUtils.deleteFile(item.getLocalpath());
                            downloadManager.deleteDownload(item);
                            adapter.removeItem(item);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            break;
                        case 1:
                            // iscancel is set to true by pauseDownload, so it picks resume for
                            // paused items and pause otherwise.
                            if (item.getIscancel()) {
                                startDownload(position, item);
                            } else {
                                pauseDownload(position, item);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
        listView.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public void observerUpData(TransferItem transferItem, String state) {
        if (state == "net_change") {
            sendStateMessage(MSG_NOTIFY_CHANGED);
        } else if (state == "download") {
            if (transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                for (int i = 0; i < downloadingList.size(); i++) {
                    if (downloadingList.get(i).getFileId().equals(transferItem.getFileId())) {
                        if (adapter != null) {
                            adapter.removeItem(downloadingList.get(i));
                        }
                    }
                }
                updateEmptyView();
            } else {
                for (int i = 0; i < downloadingList.size(); i++) {
                    if (downloadingList.get(i).getFileId().equals(transferItem.getFileId())) {
                        TransferItem item = downloadingList.get(i);
                        item.setPercent(transferItem.getPercent());
                        TransferItemManager dbHelper = TransferItemManager.getInstance();
                        dbHelper.updateIfNotDeleted(item);
                        if (adapter != null) {
                            adapter.updateItemViewByKey(item, listView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (deleting) {
                sendTextMessage(MSG_SHOW_MESSAGE, "删除中");
            } else {
                loadDownloadingList();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(2);
    }

    /**
     * Converts with the display density and truncates; for example 100 dp at density 2.0 gives 200
     * px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileOperateAction.getInstance(context).removeObserver(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Decides from the adapter's own items; before the adapter exists nothing changes.
     */
    private void updateEmptyView() {
        if (adapter != null) {
            if (adapter.getItems2().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Items already downloading are ignored; when shouldShowNetworkTip returns false only a
     * no-network toast is posted.
     */
    public void startDownload(int position, TransferItem item) {
        Log.i(TAG, "开始下载");
        if (item.getStatus() != TransferItem.STATUS_DOWNLOADING) {
            if (!NetworkCheck.shouldShowNetworkTip()) {
                sendStateMessage(MSG_NO_NETWORK);
            } else {
                downloadManager.prepareDownload(item);
            }
        }
    }

    /**
     * The item is marked paused and cancelled, saved and redrawn before cancelDownloadCall stops
     * the transfer.
     */
    private void pauseDownload(int position, TransferItem item) {
        Log.i(TAG, "暂停下载");
        item.setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
        item.setIscancel(true);
        TransferItemManager dbHelper = TransferItemManager.getInstance();
        dbHelper.updateIfNotDeleted(item);
        adapter.updateItemViewByKey(item, listView);
        downloadManager.cancelDownloadCall(item);
    }

    /**
     * Both polling hooks forward to the presenter and do nothing before onCreateView creates it.
     */
    public void resumePolling() {
        if (presenter != null) {
            presenter.refreshTransfers();
        }
    }

    public void pausePolling() {
        if (presenter != null) {
            presenter.startTransfers();
        }
    }

    /**
     * The worker loads the active downloads, flags each as ready for deletion, deletes its local
     * file and record, then posts MSG_DELETE_DONE; with no items it only clears deleting and posts
     * nothing.
     */
    public void deleteAllDownloads() {
        deleting = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> transferItems = TransferItemManager.getInstance().loadActiveDownloads();
                if (transferItems != null && transferItems.size() > 0) {
                    sendTextMessage(MSG_SHOW_MESSAGE, "删除中");
                    for (int i = 0; i < transferItems.size(); ++i) {
                        TransferItem item = transferItems.get(i);
                        item.setStatus(TransferItem.STATUS_DOWNLOAD_READY_DELETE);
                        FileUtils.deleteFile(item.getLocalpath());
                        TransferItemManager.getInstance().delete(item);
                    }
                    sendStateMessage(MSG_DELETE_DONE);
                } else {
                    deleting = false;
                }
            }
        });
        thread.start();
    }

    /**
     * The send helpers each build a fresh Message: what selects the handleMessage branch and obj
     * carries any payload.
     */
    private void sendStateMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void sendTextMessage(int what, String msgText) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = msgText;
        handler.sendMessage(msg);
    }

    private void sendObjectMessage(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    @Override
    public void setLoadingState(int loadingType, int loadingState) {
        adapter.notifyDataSetChanged();
        dismissTextProgressDialog();
    }

    @Override
    public void showMessage(String msg) {
        showProgressTextDialog("请等待");
    }

    /**
     * The progress dialog opened here is closed by the MSG_LOAD_LIST branch once the worker's
     * query result arrives.
     */
    public void loadDownloadingList() {
        showProgressDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> downloads = (ArrayList<TransferItem>) TransferItemManager.getInstance().loadDownloadActive();
                Log.i(TAG, "downloadingList---" + downloads.size());
                sendObjectMessage(MSG_LOAD_LIST, downloads);
            }
        });
        thread.start();
    }

}
