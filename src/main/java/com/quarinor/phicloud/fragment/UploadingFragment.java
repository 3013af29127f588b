/*
 * Shows the active upload list and lets the user pause, resume or delete each row by swiping it.
 * The list holds two kinds of rows: ordinary file uploads, driven through FileOperateAction, and
 * category rows whose file id is one of "WX/image", "WX/video", "WX/other", "PV/image" or
 * "PV/video". Category rows are driven through the BackupService uploaders, the AppSettings flags
 * and local broadcasts. Progress reports arrive through observerUpData and are merged into the
 * transferItems list that the adapter draws. Background threads post their results to
 * messageHandler, and the observers registered in onCreateView are removed again in onDestroy.
 */
package com.quarinor.phicloud.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.TransferListAdapter;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.view2.LoadingView2;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.transfer.TransferController;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.NetworkCheck;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

/**
 * Serves as the list click listener, as an upload observer for both the file manager and the
 * backup uploaders, as the loading view passed to TransferController, and as the pull-to-refresh
 * listener.
 */
public class UploadingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        TransferObserver, LoadingView2, PullToRefreshLayout.OnRefreshListener {
    private static final String TAG = "UploadingFragment";
    /**
     * Private code kept after the public codes 0 to 7 so it cannot clash with them; it carries the
     * list loaded by the loadLocalList worker thread in obj.
     */
    private static final int MSG_LIST_LOADED = 8;
    /**
     * Message codes handled by messageHandler; messageHandler is also handed to
     * TransferController. The ON and OFF codes expect the item in obj and its row position in
     * arg1.
     */
    public static final int MSG_UPDATE_ITEM_ON = 0;
    public static final int MSG_UPDATE_ITEM_OFF = 1;
    public static final int MSG_REMOVE_ITEM = 2;
    public static final int MSG_SHOW_DELETING = 3;
    public static final int MSG_NOTIFY_DATA = 4;
    public static final int MSG_DELETE_DONE = 5;
    public static final int MSG_NET_CHANGED = 6;
    public static final int MSG_NO_NETWORK = 7;
    //上传列表
    private PullableListView listView;
    /**
     * Released in onDestroy; its refresh callbacks only finish loading, because the list disables
     * pulling in both directions.
     */
    private PullToRefreshLayout refreshLayout;
    /**
     * Built over transferItems in onCreateView and null before that, which is why several
     * callbacks check it before use.
     */
    private TransferListAdapter adapter;
    //为空时的布局
    private View emptyView;
    //上传文件数据
    private ArrayList<TransferItem> transferItems = new ArrayList<>();
    //上传下载控制器
    private FileOperateAction uploadManager;
    /**
     * Created in onCreateView with mode 1 and messageHandler; pauseTransfers and resumeTransfers
     * delegate to it and do nothing while it is null.
     */
    private TransferController transferHelper;
    //正在删除
    private boolean isDeleting = false;
    //微信,影像 handler
    Handler messageHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that creates the fragment, so
        // every case below runs on that thread and may touch views and the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // "ON" turns the pause on: applyBackupPause with true moves the row to paused, and
                // OFF below resumes it.
                case MSG_UPDATE_ITEM_ON:
                    TransferItem item = (TransferItem) msg.obj;
                    int position = msg.arg1;
                    applyBackupPause(item, position, true);
                    break;

                case MSG_UPDATE_ITEM_OFF:
                    item = (TransferItem) msg.obj;
                    position = msg.arg1;
                    applyBackupPause(item, position, false);
                    break;

                // Passes false so that removing each category row during a bulk delete shows no
                // per-item toast; arg1 is not read here.
                case MSG_REMOVE_ITEM:
                    item = (TransferItem) msg.obj;
                    stopAutoBackup(item, false);
                    break;

                case MSG_SHOW_DELETING:
                    String msgStr = (String) msg.obj;
                    showProgressTextDialog(msgStr);
                    break;

                case MSG_NOTIFY_DATA:
                    adapter.notifyDataSetChanged();
                    break;

                // Runs after the bulk delete thread has handled every queued row; it clears the
                // in-memory list, ends the deleting state and closes the text dialog opened by
                // MSG_SHOW_DELETING.
                case MSG_DELETE_DONE:
                    transferItems.clear();
                    isDeleting = false;
                    dismissTextProgressDialog();
                    ToastUtils.showShortToast("删除完成");
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case MSG_NET_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_NO_NETWORK:
                    ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
                    break;
                // Replaces the list contents with the freshly loaded rows. When the adapter or the
                // result is null, the old contents stay, but the empty view and the progress
                // dialog from loadLocalList are still handled, so the dialog does not stay open.
                case MSG_LIST_LOADED:
                    ArrayList<TransferItem> items = (ArrayList<TransferItem>) msg.obj;
                    if (adapter != null && items != null) {
                        transferItems.clear();
                        transferItems.addAll(items);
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


    /**
     * The order of the steps matters: the backup observers are registered before the adapter
     * exists, and the adapter is set on the list before loadLocalList posts its result to the
     * handler.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle bundle) {
        // Inflates with the fragment's context field and no parent, ignoring the inflater and
        // container passed in.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        // 为空布局 设置  文本提示
        emptyView = view.findViewById(R.id.empty_view);
        TextView textView = (TextView) view.findViewById(R.id.empty_error_text);
        textView.setText(getString(R.string.empty_content_info));
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        //上传  ListView
        listView = (PullableListView) view.findViewById(R.id.uploading_listView);
        // Both pull directions are off, so onRefresh and onLoadMore are not reached through
        // pulling.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(false);
        // 监听 影像 ，微信
        registerBackupObservers();
        //启动 影像，微信 控制器
        transferHelper = new TransferController(getActivity(), this, 1, messageHandler);
        // Shared upload manager; startUpload resumes ordinary rows through it, and onDestroy
        // removes this observer again.
        uploadManager = FileOperateAction.getInstance(getActivity());
        uploadManager.addObserver(this);//添加上传观察者
        //给 listView 添加数据
        adapter = new TransferListAdapter(getContext(), transferItems, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //获取上传文件列表
        loadLocalList();
        //item拖动删除
        initSwipeMenu();
        return view;
    }

    //注册微信上传观察者
    private void registerBackupObservers() {
        // Each uploader is null-checked and this runs only from onCreateView, so an uploader that
        // is still null at this point is never observed by this fragment.
        if (BackupService.getWxPhotoUploader() != null) {
            BackupService.getWxPhotoUploader().addObserver(this);
        }
        if (BackupService.getWxVideoUploader() != null) {
            BackupService.getWxVideoUploader().addObserver(this);
        }
        if (BackupService.getWxFileUploader() != null) {
            BackupService.getWxFileUploader().addObserver(this);
        }
        // 监听影像上传
        if (BackupService.getPvImageUploader() != null) {
            BackupService.getPvImageUploader().addObserver(this);
        }
        if (BackupService.getPvVideoUploader() != null) {
            BackupService.getPvVideoUploader().addObserver(this);
        }
    }

    //-------------------------------------------拖动删除 start----------------------------------------
    public void initSwipeMenu() {
        // Menu item order sets the index seen in onMenuItemClick: delete is added first and gets
        // 0, pause/resume is added second and gets 1. Each item is dpToPx(100) wide, for example
        // 200 px at a density of 2.0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "删除" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        BasePhiboxApp.getApplication());
                // set item background
                deleteItem.setBackground(R.color.list_view_delete);
                // set item width
                deleteItem.setWidth(dpToPx(100));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

                // create "暂停" item
                // 影像，微信暂停，开始有区别
                SwipeMenuItem punchItem = new SwipeMenuItem(
                        BasePhiboxApp.getApplication());
                // set item background
                punchItem.setBackground(R.color.bule_1);
                // set item width
                punchItem.setWidth(dpToPx(100));
                // set item title
                punchItem.setTitle("暂停");
                // set item title fontsize
                punchItem.setTitleSize(18);
                // set item title font color
                punchItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(punchItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // Before a row's menu opens, the pause/resume title is set to match the current state,
        // because the same created menu serves every row.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

                // The swipe position indexes transferItems directly, so it must match the
                // adapter's order.
                final TransferItem item = transferItems.get(position);
                // 微信，影像暂停 开始需要特殊处理
                if (item.getFileId().equals("WX/image")) {
                    //正在备份就显示暂停
                    if (BackupService.isWxPhotoRunning()) {
                        // Category rows take their label from whether the matching BackupService
                        // backup is running, not from the row's stored status.
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        //没有备份就是继续
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("WX/video")) {
                    if (BackupService.isWxVideoRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }

                } else if (item.getFileId().equals("WX/other")) {
                    if (BackupService.isWxFileRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("PV/image")) {
                    if (BackupService.isPvImageRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("PV/video")) {
                    if (BackupService.isPvVideoRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else {
                    //正常item
                    //显示 暂停 还是 继续
                    if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                        // Ordinary rows: a paused or failed row offers resume, and a row in any
                        // other status offers pause.
                        listView.updateMenuTitle(position, "继续");
                    } else {
                        listView.updateMenuTitle(position, "暂停");
                    }
                }
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // set MenuListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            // Index 0 deletes the row and index 1 toggles pause and resume, matching the order in
            // which the creator adds the items.
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                     int index) {
                final TransferItem item = transferItems.get(position);
                switch (index) {
                    case 0:
                        //微信和影像点击删除处理
                        if (item.getFileId().startsWith("WX/") || item.getFileId().startsWith("PV/")) {
                            // Category rows turn their automatic backup off, show a toast and
                            // delete their database row.
                            stopAutoBackup(item, true);
                        } else {
                            //标记删除本地数据库
                            item.setIscancel(true);
                            // Paused, waiting or failed rows are deleted from the database
                            // outright; rows in any other status are only marked READY_DELETE and
                            // saved with update.
                            if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE ||
                                    item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                                TransferItemManager.getInstance().deleteById(item.getId());
                            } else {
                                //标记删除
                                item.setStatus(TransferItem.STATUS_UPLOAD_READY_DELETE);
                                //更新数据库
                                TransferItemManager.getInstance().update(item);
                            }
                        }
                        // The row is removed from the adapter by position in every delete case,
                        // and the empty view is refreshed afterwards.
                        adapter.removeItemAt(position);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        break;
                    case 1:
                        // 影像，微信 点击暂停，区别处理
                        if (item.getFileId().startsWith("WX/") ||
                                item.getFileId().startsWith("PV/")) {
                            // Category rows follow the live backup state and the settings flags;
                            // see toggleItemBackup.
                            toggleItemBackup(item, position);
                        } else {
                            //暂停 ，开始
                            if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE ||
                                    item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                                // Paused and failed ordinary rows resume; rows in any other status
                                // are paused.
                                startUpload(position, item);
                            } else {
                                pauseUpload(position, item);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * 根据不同item做不一样的关闭操作
     *
     * @param item
     */
    private void stopAutoBackup(TransferItem item, boolean flag) {

        // 点击删除时 执行 备份开关处理
        if (item.getFileId().equals("WX/image")) {
            //发广播告诉,发关闭 微信图片备份
            sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
            //设置自动备份微信图片为false
            AppSettings.setAutoWxPhoto(false);
            // The flag only controls the toast: swipe delete passes true and the bulk delete
            // passes false.
            if (flag) ToastUtils.showShortToast("微信图片自动备份已关闭");
        } else if (item.getFileId().equals("WX/video")) {
            //发广播告诉,发关闭 微信视频备份
            sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
            //设置自动备份微信视频为false
            AppSettings.setAutoWxVideo(false);
            if (flag) ToastUtils.showShortToast("微信视频自动备份已关闭");
        } else if (item.getFileId().equals("WX/other")) {
            //发广播告诉,发关闭 微信文件备份
            sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
            //设置自动备份微信文件为false
            AppSettings.setAutoWxFile(false);
            if (flag) ToastUtils.showShortToast("微信文件自动备份已关闭");
        } else if (item.getFileId().equals("PV/image")) {
            // A PV row that is still waiting on its data load also gets the extra stop-load
            // broadcast before the backup stop broadcast.
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
                //发广播关闭 影像数据表更新
                sendLocalBroadcast(new Intent("stop_load_photo_backup_db_action"));
            }

            //发广播告诉,发关闭 移动影像备份
            sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
            //设置自动备份影像为false
            AppSettings.setAutoBackupPhoto(false);
            if (flag) ToastUtils.showShortToast("影像相册自动备份已关闭");

        } else if (item.getFileId().equals("PV/video")) {
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
                //发广播关闭 影像数据表更新
                sendLocalBroadcast(new Intent("stop_load_video_backup_db_action"));
            }
            //发广播告诉,发关闭 移动影像备份
            sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
            //设置自动备份影像为false
            AppSettings.setAutoBackupVideo(false);
            if (flag) ToastUtils.showShortToast("影像视频自动备份已关闭");
        }
        // The database row is deleted for every item passed in, whatever its file id, including
        // ids that match none of the branches above.
        TransferItemManager.getInstance().deleteById(item.getId());
    }

    /**
     * 设置手动备份微信
     *
     * @param item
     * @param position
     */
    private void toggleItemBackup(TransferItem item, int position) {
        //验证微信影像读取中ing
        if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
            // While a category row is still reading its data, the tap only shows a toast and
            // changes nothing, not even the row view.
            ToastUtils.showShortToast("读取数据中，稍后点击");
            return;
        }
        // 微信，影像备份开始暂停切换状态
        if (item.getFileId().equals("WX/image")) {
            //判断当前是否打开手动备份微信图片
            if (!AppSettings.isWxBackupOnlyInWifi()) {
                // Each category is first gated on its AppSettings flag; when the flag is off, the
                // row is left unchanged and not redrawn.
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信图片");
                return;
            }

            //已开启手动备份微信图片,则切换被分开始或暂停
            //如果当前正在备份微信图片则切换到暂停
            if (BackupService.isWxPhotoRunning()) {
                // The pause path saves the row as manually paused with a zero speed, broadcasts
                // the stop and then marks the uploader paused. The resume path clears the pause
                // flag before it broadcasts the start.
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setManualPause(true);
                item.setSpeed("0KB/S");
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信图文
                sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                BackupService.getWxPhotoUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxPhotoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_image_backup_action"));
            }

            // Redraws only this row, using the same action tag that observerUpData uses for
            // single-file completion updates.
            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/video")) {
            //判断当前是否打开手动备份微信视频
            if (!AppSettings.isAutoWxVideo()) {
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信视频");
                return;
            }
            //已开启手动备份微信视频,则切换被分开始或暂停
            //如果当前正在备份微信视频则切换到暂停
            if (BackupService.isWxVideoRunning()) {
                // The same pause and resume pattern as the image branch, keyed on the video
                // running state and the video settings flag.
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信视频
                sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                BackupService.getWxVideoUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxVideoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_video_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/other")) {
            //判断当前是否打开手动备份微信文件
            if (!AppSettings.isAutoWxFile()) {
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信文件");
                return;
            }
            //已开启手动备份微信文件,则切换被分开始或暂停
            //如果当前正在备份微信文件则切换到暂停
            if (BackupService.isWxFileRunning()) {
                // The same pattern for the "WX/other" row, keyed on the file running state and the
                // file settings flag.
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信文件
                sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                BackupService.getWxFileUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxFileUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_file_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/image")) {
            //判断当前是否打开手动备份 影像相册
            if (!AppSettings.isAutoBackupPhoto()) {
                ToastUtils.showShortToast("影像设置中已关闭自动备份相册");
                return;
            }
            //已开启手动备份影像相册,则切换被分开始或暂停
            //如果当前正在备份影像相册则切换到暂停
            if (BackupService.isPvImageRunning()) {
                // PV rows add one more case: while BackupService.scanning is set, resume is
                // refused with a toast, but the row is still redrawn below.
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //发广播关闭图文备份
                sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
                BackupService.getPvImageUploader().setPaused(true);
            } else if (BackupService.scanning) {
                //校验影像照片是否正在扫描
                ToastUtils.showShortToast("正在读取新目录中，请稍后");
            } else {
                //切换到影像备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getPvImageUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_image_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/video")) {
            //判断当前是否打开手动备份 影像视频
            if (!AppSettings.isAutoBackupVideo()) {
                ToastUtils.showShortToast("影像设置中已关闭自动备份视频");
                return;
            }
            //已开启手动备份影像视频,则切换被分开始或暂停
            //如果当前正在备份影像视频则切换到暂停
            if (BackupService.isPvVideoRunning()) {
                // The same three-way choice for the PV video row: pause when running, refuse while
                // scanning, and otherwise resume.
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //影像发广播关闭视频备份
                sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
                BackupService.getPvVideoUploader().setPaused(true);
            } else if (BackupService.scanning) {
                //校验影像视频是否正在扫描
                ToastUtils.showShortToast("正在读取新目录中，请稍后");
            } else {
                //切换到影像备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getPvVideoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_video_backup_action"));
            }

            // Rows whose file id matches none of the five values fall through without any change
            // or redraw.
            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        }
    }

    /**
     * 校验开启和关闭备份
     *
     * @param item
     * @param position
     * @param isOn
     */
    private void applyBackupPause(TransferItem item, int position, boolean isOn) {
        // 微信，影像备份开始暂停切换状态
        if (item.getFileId().equals("WX/image")) {
            //判断当前是否打开手动备份微信图片
            if (!AppSettings.isWxBackupOnlyInWifi()) {
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信图片");
                return;
            }

            // Unlike toggleItemBackup, the direction comes from isOn and not from the running
            // state, and neither the waiting-status check nor the scanning check applies here.
            if (isOn) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setManualPause(true);
                item.setSpeed("0KB/S");
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信图文
                sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                BackupService.getWxPhotoUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxPhotoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_image_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/video")) {
            //判断当前是否打开手动备份微信视频
            if (!AppSettings.isAutoWxVideo()) {
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信视频");
                return;
            }
            // isOn true pauses and saves the row as manually paused; false resumes it and clears
            // the flag.
            if (isOn) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信视频
                sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                BackupService.getWxVideoUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxVideoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_video_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/other")) {
            //判断当前是否打开手动备份微信文件
            if (!AppSettings.isAutoWxFile()) {
                ToastUtils.showShortToast("微信设置中已关闭自动备份微信文件");
                return;
            }
            // The same settings gate and isOn switch for the "WX/other" row.
            if (isOn) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //微信发广播关闭微信文件
                sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                BackupService.getWxFileUploader().setPaused(true);
            } else {
                //切换到微信备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getWxFileUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_wx_file_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/image")) {
            //判断当前是否打开手动备份 影像相册
            if (!AppSettings.isAutoBackupPhoto()) {
                ToastUtils.showShortToast("影像设置中已关闭自动备份相册");
                return;
            }
            // The settings gate for the PV image row is isAutoBackupPhoto; here the scanning flag
            // is not checked before resuming.
            if (isOn) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //发广播关闭图文备份
                sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
                BackupService.getPvImageUploader().setPaused(true);
            } else {
                //切换到影像备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getPvImageUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_image_backup_action"));
            }

            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/video")) {
            //判断当前是否打开手动备份 影像视频
            if (!AppSettings.isAutoBackupVideo()) {
                ToastUtils.showShortToast("影像设置中已关闭自动备份视频");
                return;
            }
            // The same pattern for the PV video row, gated on isAutoBackupVideo.
            if (isOn) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                //影像发广播关闭视频备份
                sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
                BackupService.getPvVideoUploader().setPaused(true);
            } else {
                //切换到影像备份
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
                BackupService.getPvVideoUploader().setPaused(false);
                sendLocalBroadcast(new Intent().setAction("start_video_backup_action"));
            }

            // A row that does not match, or that fails its settings gate, is not redrawn.
            adapter.updateWeixinItemAt(item, listView, "wx_single_complete_upload", position);
        }
    }


    /**
     * When the fragment becomes visible again, a running bulk delete shows its dialog again
     * instead of reloading, so a reload cannot repopulate rows that are being deleted.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isDeleting) {
                sendMessage(MSG_SHOW_DELETING, "删除中");
            } else {
                loadLocalList();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Finishes at once with the given code and loads nothing.
        pullToRefreshLayout.finishLoading(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Finishes at once with its own code and loads nothing.
        pullToRefreshLayout.finishLoading(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the click to BaseFragment and adds nothing of its own.
        super.onItemClick(parent, view, position, id);
    }


    //上传下载的 listView 刷新
    @Override
    public void observerUpData(TransferItem item, String action) {
        // A null action throws NullPointerException here, because Java switch on a String
        // dereferences it; an unmatched action is ignored.
        switch (action) {
            case "net_change":
                //网络变化
                Log.i(TAG, "UPLOAD OBSERVER_NET_CHANGE");
                // Network changes only trigger a redraw, posted through the handler so that it
                // runs on the handler's thread.
                sendWhat(MSG_NET_CHANGED);
                break;
            // A completed upload removes every row with the same file id from the adapter. Any
            // other status copies the percent into the matching row, saves it and redraws that
            // row's view.
            case "upload":
                //文件上传
                if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                    //上传完成
                    for (int i = 0; i < transferItems.size(); i++) {
                        // Rows are matched by file id, not by database id, so every row sharing a
                        // file id receives the same update.
                        TransferItem tmpTransferItem = transferItems.get(i);
                        if (tmpTransferItem.getFileId().equals(item.getFileId())) {
                            TransferItem transferItem = transferItems.get(i);
                            if (adapter != null)
                                adapter.removeItem(transferItem);
                        }
                    }
                    updateEmptyView();
                } else {
                    //上传中
                    for (int i = 0; i < transferItems.size(); i++) {
                        TransferItem tmpTransferItem = transferItems.get(i);
                        if (tmpTransferItem.getFileId().equals(item.getFileId())) {
                            TransferItem transferItem = transferItems.get(i);
                            transferItem.setPercent(item.getPercent());
                            TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                            if (adapter != null)
                                adapter.updateItemView(transferItem, listView);
                        }
                    }
                }
                break;
            // Speed reports copy the speed, local path, percent and size into the row and redraw
            // it at index i, but do not save anything to the database.
            case "wx_detail_speed_info_upload":
                //微信速度
                for (int i = 0; i < transferItems.size(); i++) {
                    TransferItem tmpTransferItem = transferItems.get(i);
                    if (tmpTransferItem.getFileId().equals(item.getFileId())) {
                        TransferItem transferItem = transferItems.get(i);
                        transferItem.setSpeed(item.getSpeed());
                        transferItem.setLocalpath(item.getLocalpath());
                        transferItem.setPercent(item.getPercent());
                        transferItem.setSize(item.getSize());
                        adapter.updateWeixinItemAt(transferItem, listView,
                                "wx_detail_speed_info_upload", i);
                    }
                }
                break;
            // Speed is only overwritten when the report carries one, and status is only taken over
            // when it is COMPLETE or UPLOADING, so a report with any other status cannot unpause a
            // paused row.
            case "wx_single_complete_upload":
                //微信单个完整的上传
                for (int i = 0; i < transferItems.size(); i++) {
                    TransferItem tmpTransferItem = transferItems.get(i);
                    if (tmpTransferItem.getFileId().equals(item.getFileId())) {
                        TransferItem transferItem = transferItems.get(i);
                        transferItem.setNeedTime(item.getNeedTime());
                        transferItem.setPercent(item.getPercent());
                        transferItem.setLocalpath(item.getLocalpath());
                        if (!TextUtils.isEmpty(item.getSpeed())) {
                            transferItem.setSpeed(item.getSpeed());
                        }

                        //更新 TransferItem 状态，微信图片进行更改
                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE || item.getStatus() ==
                                TransferItem.STATUS_UPLOADING) {
                            transferItem.setStatus(item.getStatus());
                        }

                        transferItem.setSize(item.getSize());

                        // The date is stamped only on the first completion seen while the date is
                        // still empty, so later completion reports keep the first time.
                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE && TextUtils.isEmpty(transferItem.getDate())) {//避免二次更新显示时间
                            transferItem.setDate(DateUtils.getCurrentDateTime());
                        }
                        // Saves with updateIfNotDeleted and then redraws the row at its index in
                        // the list.
                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                        adapter.updateWeixinItemAt(transferItem, listView, "wx_single_complete_upload", i);
                    }
                }
                break;
            // Same merge rules as single completion, except that the date is never stamped and
            // size is copied before speed.
            case "wxpv_has_uploaded":
                for (int i = 0; i < transferItems.size(); i++) {
                    TransferItem tmpTransferItem = transferItems.get(i);
                    if (tmpTransferItem.getFileId().equals(item.getFileId())) {
                        TransferItem transferItem = transferItems.get(i);
                        transferItem.setNeedTime(item.getNeedTime());
                        transferItem.setPercent(item.getPercent());
                        transferItem.setLocalpath(item.getLocalpath());
                        transferItem.setSize(item.getSize());
                        if (!TextUtils.isEmpty(item.getSpeed())) {
                            transferItem.setSpeed(item.getSpeed());
                        }

                        //更新 TransferItem 状态
                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE || item.getStatus() ==
                                TransferItem.STATUS_UPLOADING) {
                            transferItem.setStatus(item.getStatus());
                        }
                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);

                        adapter.updateWeixinItemAt(transferItem, listView, "wxpv_has_uploaded", i);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Converts dp to pixels for the current display and truncates to int; for example 100 dp at a
     * density of 1.5 gives 150.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    //-----------------------------拖动删除end---------------------------------------

    @Override
    public void showMessage(String msg) {
    }

    /**
     * Ignores the state and the message id and only asks the handler to refresh the adapter.
     */
    @Override
    public void setLoadingState(int state, int msgId) {
        sendWhat(MSG_NOTIFY_DATA);
    }

    //加载完成  关闭 Dialog
    public void loadLocalList() {
        // The dialog opened here is closed only by the MSG_LIST_LOADED case in the handler.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs off the handler's thread; the result goes back through
                // the handler, which copies it into transferItems.
                ArrayList<TransferItem> items = (ArrayList<TransferItem>) TransferItemManager
                        .getInstance().loadAllUploadActive();
                Log.i(TAG, "LocalList===" + items.size());
                sendObject(MSG_LIST_LOADED, items);
            }
        }).start();
    }

    /**
     * Undoes what onCreateView registered: the file manager observer, each backup uploader
     * observer that currently exists, and the refresh layout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("fcr", " uploading removeObserver");
        // Looks the manager up again by context instead of using the uploadManager field.
        FileOperateAction.getInstance(context).removeObserver(this);

        //微信影像上传注册完成后要移除
        if (BackupService.getWxPhotoUploader() != null) {
            BackupService.getWxPhotoUploader().removeObserver(this);
        }
        if (BackupService.getWxVideoUploader() != null) {
            BackupService.getWxVideoUploader().removeObserver(this);
        }
        if (BackupService.getWxFileUploader() != null) {
            BackupService.getWxFileUploader().removeObserver(this);
        }
        if (BackupService.getPvImageUploader() != null) {
            BackupService.getPvImageUploader().removeObserver(this);
        }
        if (BackupService.getPvVideoUploader() != null) {
            BackupService.getPvVideoUploader().removeObserver(this);
        }
        if (refreshLayout != null) {
            refreshLayout.release();
        }

        // Drops every pending message, so a late MSG_LIST_LOADED or MSG_DELETE_DONE is not handled
        // after the fragment is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Counts the adapter's own items, not transferItems; before the adapter exists it does
     * nothing.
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

    //上传
    public void startUpload(int position, TransferItem item) {
        // An upload that is already running is left alone. When shouldShowNetworkTip returns
        // false, only the network toast is posted; otherwise the manager resumes the upload. The
        // position is used only in the log.
        if (item.getStatus() != TransferItem.STATUS_UPLOADING) {
            if (!NetworkCheck.shouldShowNetworkTip()) {
                sendWhat(MSG_NO_NETWORK);
            } else {
                Log.i(TAG, "开始上传" + position + ":::" + item.toString());
                uploadManager.resumeUpload(item);
            }
        }
    }

    // 点击暂停,更改状态
    private void pauseUpload(int position, TransferItem item) {
        // Marks the row paused and cancelled with speed "0", saves it, then routes it through
        // observerUpData as an "upload" report so that the row is redrawn through the non-complete
        // branch.
        Log.i(TAG, "上传暂停" + position);
        item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
        item.setIscancel(true);
        item.setSpeed("0");
        TransferItemManager.getInstance().updateIfNotDeleted(item);
        observerUpData(item, "upload");
    }

    // 删除普通上传项
    private void removeTransfer(TransferItem item) {
        // Applies the same rule as the swipe delete for ordinary rows but leaves the adapter
        // alone; deleteAllItems calls it from its worker thread.
        item.setIscancel(true);
        if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE ||
                item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
            TransferItemManager.getInstance().deleteById(item.getId());
        } else {
            //标记删除
            item.setStatus(TransferItem.STATUS_UPLOAD_READY_DELETE);
            //更新数据库
            TransferItemManager.getInstance().update(item);
        }
    }

    // 一键暂停
    public void pauseTransfers() {
        // One-tap pause is handed entirely to TransferController.
        if (transferHelper != null) {
            transferHelper.loadItems();
        }
    }

    /**
     * 发广播停止所有影像、微信备份
     *
     * @param bySystem 系统
     */
    private void stopAllBackups(boolean bySystem) {
        // Sends the stop broadcast for each of the five categories; bySystem is not read.
        sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
    }


    /**
     * One-tap resume is handed entirely to TransferController.
     */
    public void resumeTransfers() {
        if (transferHelper != null) {
            transferHelper.reloadItems();
        }
    }

    /**
     * 删除所有正在上传的数据
     */
    public void deleteAllItems() {
        // The flag is set before the thread starts, so that onHiddenChanged shows the deleting
        // dialog instead of reloading while the delete runs.
        isDeleting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Works on a fresh queue from the database, not on transferItems.
                ArrayList<TransferItem> items = TransferItemManager.getInstance().loadUploadQueue();
                if (items != null && items.size() > 0) {
                    sendMessage(MSG_SHOW_DELETING, "删除中");
                    for (int i = 0; i < items.size(); i++) {
                        // Category rows, matched here on the "WX" and "PV" prefixes without a
                        // slash, are posted to the handler for stopAutoBackup; ordinary rows are
                        // removed directly on this thread.
                        if (items.get(i).getFileId().startsWith("WX")
                                || items.get(i).getFileId().startsWith("PV")) {
                            sendItemMessage(MSG_REMOVE_ITEM, items.get(i), i);
                            continue;
                        }
                        TransferItem item = items.get(i);
                        removeTransfer(item);
                    }
                    // The handler processes messages in the order they are posted, so this runs
                    // after every MSG_REMOVE_ITEM posted by the loop.
                    sendWhat(MSG_DELETE_DONE);
                } else {
                    // With nothing queued, the flag is reset with no dialog or toast, and the
                    // in-memory list is left as it is.
                    isDeleting = false;
                }
                //删除线程结束后清空上传控制集合
                FileOperateAction.getInstance(context).clearUploadControl();
            }
        }).start();
    }

    /**
     * Posts a message carrying only a code.
     */
    private void sendWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts a code with a text payload, such as the dialog text for MSG_SHOW_DELETING.
     */
    private void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same as sendMessage but takes any object, such as the loaded list for MSG_LIST_LOADED.
     */
    private void sendObject(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts the code with the item in obj and the position in arg1, the layout the ON, OFF and
     * REMOVE cases read.
     */
    private void sendItemMessage(int what, TransferItem item, int position) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = position;
        msg.obj = item;
        messageHandler.sendMessage(msg);
    }
}
