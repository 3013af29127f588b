/*
 * Shows finished transfers grouped by day, read from the transfer database on worker threads and
 * applied on the Handler's thread: code 1 for a normal load, code 2 for a pull-to-refresh that
 * also ends the refresh animation. buildHistoryList turns the flat record list into date-header
 * and item rows; tapping an item row opens a preview, and a row's arrow opens a dialog to drop the
 * record or delete the file. Remote deletion goes through DeleteFilesPresenter, whose success
 * callback removes the record, reloads and notifies a static TransferDeleteListener. Record
 * changes are followed by loadHistoryAsync, except clearHistory, which empties the adapter
 * directly.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.TransferHistoryAdapter;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.view2.FileDeleteListener;
import com.quarinor.phicloud.listener.ArrowClickListener;
import com.quarinor.phicloud.listener.TransferDeleteListener;
import com.quarinor.phicloud.media.BrowseFileByTypeTools;
import com.quarinor.phicloud.transfer.DeleteFilesPresenter;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements ArrowClickListener, FileDeleteListener,
        PullToRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance shares it and it outlives any one fragment; set through
     * setTransferCallback and used only in deleteFilesSuccess.
     */
    private static TransferDeleteListener transferCallback;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private TransferHistoryAdapter adapter;
    private DeleteFilesPresenter presenter;
    /**
     * Header and item rows from buildHistoryList; the adapter gets this instance, so it is
     * refilled in place rather than reassigned.
     */
    private ArrayList<HistoryTransferItem> historyList = new ArrayList<>();
    /**
     * Filled by the synchronous reload methods; the async loaders use their own local list.
     */
    private ArrayList<TransferItem> transferItems = new ArrayList<>();
    private BrowseFileByTypeTools previewHelper;
    private Dialog dialog;
    private View emptyView;

    /**
     * Both codes carry a row list from buildHistoryList; code 2 comes from refreshHistoryAsync and
     * also ends the pull-to-refresh state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ArrayList<HistoryTransferItem> items = (ArrayList<HistoryTransferItem>) msg.obj;
                    updateHistoryList(items);
                    break;
                case 2:
                    ArrayList<HistoryTransferItem> items2 = (ArrayList<HistoryTransferItem>) msg.obj;
                    updateHistoryList(items2);
                    refreshLayout.finishLoading(0);
                    break;
                default:
                    break;
            }
        }
    };

    public static void setTransferCallback(TransferDeleteListener onTransferCallback) {
        transferCallback = onTransferCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        listView = view.findViewById(R.id.uploading_listView);
        emptyView = view.findViewById(R.id.empty_view);
        TextView empty_text = view.findViewById(R.id.empty_error_text);
        empty_text.setText(getString(R.string.empty_content_info));
        listView.setEnablePullUp(false);
        // Pull-down is enabled here, so a pull reaches onRefresh and reloads without the progress
        // dialog.
        listView.setEnablePullDown(true);
        refreshLayout.setOnRefreshListener(this);
        adapter = new TransferHistoryAdapter(container.getContext(), historyList);
        // Called before the first load, so an empty list shows the empty view until
        // loadHistoryAsync posts rows.
        updateEmptyView();
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadHistoryAsync();
        previewHelper = new BrowseFileByTypeTools(getActivity());
        presenter = new DeleteFilesPresenter(this);
        return view;
    }

    private void updateEmptyView() {
        if (historyList != null) {
            if (historyList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadHistoryAsync();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        if (historyList != null) {
            // Rows with a date are day headers; only item rows open a preview
            String date = historyList.get(i).getDate();
            if (!TextUtils.isEmpty(date)) {
                return;
            }
            TransferItem item = historyList.get(i).getItem();
            // Rows without a MIME type do nothing; a date that fails to parse leaves the creation
            // time unset instead of stopping the preview.
            String type = item.getMime();
            if (!TextUtils.isEmpty(type)) {
                FileItem finalItem = new FileItem();
                finalItem.setName(item.getName());
                finalItem.setKey(item.getKey());
                try {
                    finalItem.setCtime(DateUtils.parseDateTimeMillis(item.getDate()));
                } catch (Exception e) {
                }
                finalItem.setMime(item.getMime());
                finalItem.setSize(item.getSize());
                // Images whose local path ends in .wbmp open the image previewer with a fixed
                // remote thumbnail and the local file as the large image; other images open the
                // photo pager, and non-images go to browseHistoryListFile.
                if (type.contains("image/")) {
                    if (item.getLocalpath().endsWith(".wbmp")) {
                        if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                            finalItem.setThumbnail("http://img5.imgtn.bdimg.com/it/u=4267222417," +
                                    "1017407570&fm=200&gp=0.jpg");
                            finalItem.setThumbnail_big("file://" + item.getLocalpath());
                        } else {
                            finalItem.setThumbnail("http://img5.imgtn.bdimg.com/it/u=4267222417," +
                                    "1017407570&fm=200&gp=0.jpg");
                            finalItem.setThumbnail_big("file://" + item.getLocalpath());
                        }
                        ArrayList<FileItem> tempList = new ArrayList<>();
                        tempList.add(finalItem);
                        previewHelper.showImagePreviewWithTitle(finalItem.getKey(), "", tempList, false);
                    } else {
                        previewImage(finalItem, item.getLocalpath());
                    }
                } else {
                    if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                        previewHelper.browseHistoryListFile(item.getLocalpath(), finalItem);
                    } else {
                        previewHelper.browseHistoryListFile(item.getLocalpath(), finalItem);
                    }
                }
            }
        }
    }

    /**
     * Opens a one-image pager at position 0 on the local path; a size that is not a number, such
     * as "abc", throws NumberFormatException and the info panel gets null.
     */
    public void previewImage(FileItem item, String filename) {
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(filename);
        int position = 0;
        PhotoInfoBean photoInfo;
        try {
            photoInfo = new PhotoInfoBean(item.getName(), FileUtils.formatByteSize(Long.valueOf(item.getSize())),
                    item.getMime(), "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            photoInfo = null;
        }

        new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(imageUrls)
                .setSavaImage(false)
                .setPhotoInfoBean(photoInfo)
                .setPosition(position)
                .build();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshHistoryAsync();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(2);
    }

    @Override
    public void onArrowClick(Object obj, int pos, int actionId) {
        showItemDialog((TransferItem) obj);
    }

    /**
     * tv1 removes only the database record; tv2 also deletes the local file for completed
     * downloads and hands other items to deleteItem; each click ends with the dialog dismissed.
     */
    private void showItemDialog(final TransferItem transferItem) {
        dialog = DialogUtils.createDeleteRecordDialog(context, transferItem,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.tv1) {
                            TransferItemManager.getInstance().deleteById(transferItem.getId());
                            loadHistoryAsync();

                        } else if (id == R.id.tv2) {

                            if (transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                                boolean result = FileUtils.deleteFile(transferItem.getLocalpath());
                                TransferItemManager.getInstance().deleteById(transferItem.getId());
                                loadHistoryAsync();
                                // The record is deleted whatever the file result; the toast
                                // reports whether the local file went too.
                                if (result) {
                                    ToastUtils.showShortToast("已删除");
                                } else {
                                    ToastUtils.showShortToast("本地文件删除失败");
                                }
                            } else {
                                deleteItem(transferItem);
                            }
                        } else if (id == R.id.tv_cancel) {
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Synchronous counterpart of loadHistoryAsync: the query and row building run on the calling
     * thread between showing and dismissing the text dialog.
     */
    public void reloadAllHistory() {
        showProgressTextDialog("努力加载中");
        hideEmptyView();
        transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().loadCompletedTransfers();
        historyList.clear();
        historyList.addAll(buildHistoryList(transferItems));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        dismissTextProgressDialog();
    }

    /**
     * Same steps using the upload-completed query.
     */
    public void reloadCompletedHistory() {
        showProgressTextDialog("努力加载中");
        hideEmptyView();
        transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().loadUploadCompleted();
        historyList.clear();
        historyList.addAll(buildHistoryList(transferItems));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        dismissTextProgressDialog();
    }

    /**
     * Same steps using the download-completed query.
     */
    public void reloadFailedHistory() {
        showProgressTextDialog("努力加载中");
        hideEmptyView();
        transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().loadDownloadCompleted();
        historyList.clear();
        historyList.addAll(buildHistoryList(transferItems));
        adapter.notifyDataSetChanged();
        updateEmptyView();
        dismissTextProgressDialog();
    }

    /**
     * Does nothing when there are no rows; otherwise asks for confirmation before clearHistory.
     */
    public void confirmClearHistory() {
        if (historyList == null || historyList.size() == 0) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(view);
        TextView cancelView = view.findViewById(R.id.dialog_cancel_tv);
        TextView okView = view.findViewById(R.id.dialog_ok_tv);
        TextView titleView = view.findViewById(R.id.dialog_title);
        titleView.setText("确定清空全部历史记录？");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the current rows to insertHistoryItems and clears the adapter; no reload follows.
     */
    private void clearHistory() {
        if (historyList != null) {
            TransferItemManager.getInstance().insertHistoryItems(historyList);
            adapter.clearItems();
        }
        updateEmptyView();
    }


    /**
     * Only adjacent records are compared, so each run of the same day gets one header row followed
     * by its item rows; for records dated A, A, B the result is header A, item, item, header B,
     * item, and a day that reappears later gets a second header. A header row carries the same
     * record as the item after it. Records with no date are stamped with the current time and
     * saved, which also happens on the worker threads that call this.
     */
    public ArrayList<HistoryTransferItem> buildHistoryList(ArrayList<TransferItem> transferItems) {
        String dataStr = "";
        ArrayList<HistoryTransferItem> tempList = new ArrayList<>();
        if (transferItems != null) {
            for (int i = 0; i < transferItems.size(); i++) {
                TransferItem transferItem = transferItems.get(i);
                if (TextUtils.isEmpty(transferItem.getDate())) {
                    transferItem.setDate(DateUtils.getCurrentDateTime());
                    TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                }
                // Keeps only the calendar date, so two times on the same day compare equal.
                String date = DateUtils.formatDate(DateUtils.parseDateTimeMillis(transferItem.getDate()),
                        "yyyy年MM月dd日");
                if (dataStr.equals(date)) {
                    HistoryTransferItem historyItem2 = new HistoryTransferItem();
                    historyItem2.setDate("");
                    historyItem2.setItem(transferItem);
                    tempList.add(historyItem2);
                } else {
                    // First item of a new day: add a date header row before it
                    HistoryTransferItem historyItem1 = new HistoryTransferItem();
                    historyItem1.setDate(date);
                    historyItem1.setItem(transferItem);
                    tempList.add(historyItem1);

                    HistoryTransferItem historyItem2 = new HistoryTransferItem();
                    historyItem2.setDate("");
                    historyItem2.setItem(transferItem);
                    tempList.add(historyItem2);
                    dataStr = date;
                }
            }
        }
        return tempList;
    }

    @Override
    public void onDestroy() {
        // Clears both lists and drops handler messages still queued, so a load already queued is
        // not applied after destruction.
        transferItems.clear();
        historyList.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Records with no remote key are only removed locally and reloaded; otherwise the record for
     * the key is removed and a one-file delete request goes to the presenter, whose result arrives
     * in deleteFilesSuccess or deleteFilesFail.
     */
    private void deleteItem(TransferItem item) {
        String currentPath = item.getRemotepath();
        String currentParentkey = item.getParentkey();
        if (item.getKey() == null || TextUtils.isEmpty(item.getKey())) {
            TransferItemManager.getInstance().deleteById(item.getId());
            loadHistoryAsync();
        } else {
            TransferItemManager.getInstance().deleteFileItem(item.getKey());
            ArrayList<MoveFileBean> moveFiles = new ArrayList<>();
            MoveFileBean moveFileBean = new MoveFileBean(item.getKey());
            moveFiles.add(moveFileBean);
            presenter.deleteFiles(currentParentkey, currentPath, "1", moveFiles);
        }
    }

    @Override
    public void doStart(String prompt) {
    }

    @Override
    public void deleteFilesSuccess(final ArrayList<MoveFileBean> deleteItems, String currentPath,
                                   String parentKey, String newKey) {
        // Only the first key is used; deleteItem sends a list with a single entry.
        TransferItemManager.getInstance().deleteFileItem(deleteItems.get(0).getKey());
        loadHistoryAsync();
        if (transferCallback != null) {
            transferCallback.deleteInTransferSuccess(parentKey);
        }
        ToastUtils.showShortToast("删除成功");
    }

    /**
     * The progress dialog shown here is dismissed by updateHistoryList when code 1 arrives.
     */
    public void loadHistoryAsync() {
        showProgressDialog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> transferItems = (ArrayList<TransferItem>)
                        TransferItemManager.getInstance().loadCompletedTransfers();
                sendObjectMessage(1, buildHistoryList(transferItems));
            }
        });
        thread.start();
    }

    /**
     * Shows no dialog; the pull-to-refresh indicator is the only feedback until code 2 arrives.
     */
    public void refreshHistoryAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> transferItems = (ArrayList<TransferItem>)
                        TransferItemManager.getInstance().loadCompletedTransfers();
                sendObjectMessage(2, buildHistoryList(transferItems));
            }
        });
        thread.start();
    }

    private void sendObjectMessage(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    /**
     * Dismisses the progress dialog even on the refresh path, where none was shown.
     */
    public void updateHistoryList(ArrayList<HistoryTransferItem> items) {
        dismissProgressDialog();
        historyList.clear();
        historyList.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    @Override
    public void deleteFilesFail(String result) {
        // A result containing the prompt to choose files to delete just reloads the list; any
        // other text is shown as a toast.
        if (result.contains("请选择待删除的文件或文件夹")) {
            loadHistoryAsync();
        } else {
            ToastUtils.showShortToast(result);
        }
    }

}
