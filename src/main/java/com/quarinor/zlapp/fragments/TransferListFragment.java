/*
 * Shows the transfer list for the router in the current session as a two-page pager: downloads on
 * page 0 and uploads on page 1. Each page holds a list, with an empty-state layout shown in its
 * place when the list has no tasks. initData reads stored tasks for the session's router MAC on a
 * background thread, queues any not yet queued with TransferManager, then fills the two task lists
 * on the UI thread. From then on, a TransferManager callback and a ConfigEvent subscriber keep
 * those lists in step with progress, completion and retries. An edit mode lets the user flag tasks
 * through each TransferTask's removable field, select or clear all, and delete the flagged ones on
 * the executor. Every per-page choice reads viewPager.getCurrentItem(), with 0 meaning downloads
 * and 1 meaning uploads.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.TransformItemAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ConfigEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.NavBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own page-change, loading-view and nav-bar listener. The three page-change callbacks
 * are empty, so switching pages does its per-page work in onNavChanged. onClick receives taps from
 * deleteTasksLayout and the action-bar views, matched by view id.
 */
public class TransferListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, LoadingView, NavBar.OnNavChangeListener {
    /**
     * Each empty layout takes the place of its list when that list has no tasks; the pair is
     * swapped through setVisibility on every refresh.
     */
    private LinearLayout uploadEmptyLayout;
    private LinearLayout downloadEmptyLayout;
    /**
     * deleteTasksLayout is the click target for deleting flagged tasks; bottomLayout is shown on
     * entering edit mode and hidden again by exitEditMode.
     */
    private LinearLayout deleteTasksLayout;
    private LinearLayout bottomLayout;
    private TextView uploadEmptyText;
    private TextView downloadEmptyText;
    /**
     * taskRepository is used as the stored task list (listDownloads, listUploads, updateTask,
     * deleteTask). transferDatabase is used as the transfer queue (isQueued, enqueueTask,
     * removeQueuedTasks) and as the source of task progress callbacks.
     */
    private SmbTaskManager taskRepository;
    private TransferManager transferDatabase;
    /**
     * Created as a cached pool in bindViews; runs the initial load and both delete jobs off the UI
     * thread.
     */
    private ExecutorService executor;
    private List<TransferTask> downloadSnapshot = new ArrayList();
    private List<TransferTask> uploadSnapshot = new ArrayList();

    /**
     * Being public static, these flags are shared by every instance and outlive this fragment.
     * This class only reads them to pick the empty-page text and clears them once read, so each
     * true value is shown at most once.
     */
    public static boolean downloadFinished = false;
    public static boolean uploadFinished = false;

    /**
     * Copy-on-write lists let the callbacks remove an item while a for-each loop is still walking
     * the list, and let the delete jobs iterate on a worker thread, without
     * ConcurrentModificationException: each iterator walks a snapshot taken when it began.
     */
    private List<TransferTask> downloadTasks = new CopyOnWriteArrayList<>();
    private List<TransferTask> uploadTasks = new CopyOnWriteArrayList<>();
    /**
     * Each adapter draws one page and holds that page's edit mode, which the item click listeners
     * read through getEditMode.
     */
    private TransformItemAdapter downloadAdapter;
    private TransformItemAdapter uploadAdapter;
    private NavBar navBar;
    private FXViewPager viewPager;
    private ImageView deleteIcon;
    /**
     * The order matters: index 0 is the download page and index 1 the upload page, matching every
     * getCurrentItem check in this class.
     */
    private List<View> pageViews = new ArrayList<>();
    private ListView downloadListView;
    private ListView uploadListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (initView(inflater.inflate(R.layout.fragment_transferlist, container, false)));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Paired with the unregister in onDestroy; EventBus refuses a second register of the same
        // subscriber, so this must run once per registration.
        EventBus.getDefault().register(this);
        navBar = (NavBar) view.findViewById(R.id.navbar);
        viewPager = (FXViewPager) view.findViewById(R.id.vp);
        deleteTasksLayout = (LinearLayout) view.findViewById(R.id.deletetasks);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        transferDatabase = TransferManager.getInstance(getContext());
        taskRepository = SmbTaskManager.getInstance(getContext());
        // A new pool per bindViews call; the background jobs below are the only work submitted to
        // it.
        executor = Executors.newCachedThreadPool();
    }

    private void initPageViews() {
        // Inflated with no parent because ViewPageAdapter attaches each page to the pager
        // container itself in instantiateItem.
        View downloadViewPage = View.inflate(getActivity(), R.layout.layout_listview_download, null);
        downloadListView = (ListView) downloadViewPage.findViewById(R.id.listview_download);
        downloadEmptyLayout = (LinearLayout) downloadViewPage.findViewById(R.id.ll_no_tasks_download);
        downloadEmptyText = (TextView) downloadViewPage.findViewById(R.id.download_text);
        View uploadViewPage = View.inflate(getActivity(), R.layout.layout_listview_upload, null);
        uploadListView = (ListView) uploadViewPage.findViewById(R.id.listview_upload);
        uploadEmptyLayout = (LinearLayout) uploadViewPage.findViewById(R.id.ll_no_tasks_upload);
        uploadEmptyText = (TextView) uploadViewPage.findViewById(R.id.upload_text);
        // Added download first, then upload, which fixes the page indexes the rest of the class
        // relies on.
        pageViews.add(downloadViewPage);
        pageViews.add(uploadViewPage);
        viewPager.setAdapter(new ViewPageAdapter());
        viewPager.setOnPageChangeListener(this);
        titleView.setText(R.string.transfer_list);
        rightTextView.setText(R.string.edit);
        // Routes taps to the deletetasks case of onClick.
        deleteTasksLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.transfer_list);
        rightTextView.setText(R.string.edit);
        initPageViews();
        navBar.setOnNavChangeListener(this);
        downloadAdapter = new TransformItemAdapter(getContext(), downloadTasks);
        uploadAdapter = new TransformItemAdapter(getContext(), uploadTasks);

        downloadListView.setAdapter(downloadAdapter);
        uploadListView.setAdapter(uploadAdapter);
        transferDatabase = TransferManager.getInstance(getContext());
        // Shows the finished text once, then clears the flag so the next visit shows the plain
        // no-task text.
        if (downloadFinished) {
            downloadEmptyText.setText(R.string.download_finish);
            downloadFinished = false;
        } else
            downloadEmptyText.setText(R.string.no_download_task);

        // The dialog stays up until the UI-thread runnable below calls hideLoading after the lists
        // are filled.
        showLoading(R.string.loading);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // re-queue the current router's tasks that are not queued yet
                List<TransferTask> newDownloadTasks = new ArrayList<TransferTask>();
                // A task is queued only when the session has a MAC and it equals the task's router
                // MAC. For example, with stored tasks for routers A and B and session router A,
                // only A's tasks not yet queued get start reset to 0 and are enqueued.
                List<TransferTask> localTasks = taskRepository.listDownloads();
                for (TransferTask task : localTasks)
                    if (RouterSession.getInstance().getRouterInfo().getMAC() != null)
                        if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())) {
                            if (!transferDatabase.isQueued(task)) {
                                task.setStart(0);
                                transferDatabase.enqueueTask(task);
                            }
                        }

                List<TransferTask> newUploadTasks = new ArrayList<TransferTask>();
                localTasks = taskRepository.listUploads();
                for (TransferTask task : localTasks)
                    if (RouterSession.getInstance().getRouterInfo().getMAC() != null)
                        if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())) {
                            if (!transferDatabase.isQueued(task)) {
                                task.setStart(0);
                                transferDatabase.enqueueTask(task);
                            }
                        }

                // Posted to the UI thread because it changes the task lists and views. It re-reads
                // both lists from the repository and appends the tasks that match the same MAC
                // rule.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<TransferTask> localTasks = taskRepository.listDownloads();
                        for (TransferTask task : localTasks) {
                            if (RouterSession.getInstance().getRouterInfo().getMAC() != null)
                                if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC()))
                                    downloadTasks.add(task);
                        }
                        localTasks = taskRepository.listUploads();
                        for (TransferTask task : localTasks) {
                            if (RouterSession.getInstance().getRouterInfo().getMAC() != null)
                                if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC()))
                                    uploadTasks.add(task);
                        }
                        downloadAdapter.notifyDataSetChanged();
                        uploadAdapter.notifyDataSetChanged();
                        // Swaps each list with its empty layout according to whether any matching
                        // task was found.
                        if (downloadTasks.size() == 0) {
                            downloadEmptyLayout.setVisibility(View.VISIBLE);
                            downloadListView.setVisibility(View.GONE);
                        } else {
                            downloadEmptyLayout.setVisibility(View.GONE);
                            downloadListView.setVisibility(View.VISIBLE);
                        }
                        if (uploadTasks.size() == 0) {
                            uploadEmptyLayout.setVisibility(View.VISIBLE);
                            uploadListView.setVisibility(View.GONE);
                        } else {
                            uploadEmptyLayout.setVisibility(View.GONE);
                            uploadListView.setVisibility(View.VISIBLE);
                        }
                        // The edit label follows only the download count here, since the pager
                        // opens on page 0.
                        if (downloadTasks.size() == 0)
                            rightTextView.setVisibility(View.GONE);
                        else
                            rightTextView.setVisibility(View.VISIBLE);

                        hideLoading();
                    }
                });

            }
        });

        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, a tap flips the task's removable flag. Outside edit mode the tap
                // does nothing.
                TransferTask item = (TransferTask) parent.getAdapter().getItem(position);
                if (downloadAdapter.getEditMode()) {
                    item.setRemovable(!item.isRemovable());
                    downloadAdapter.notifyDataSetChanged();
                    // Counter reads selected/total. For example, flagging a second task out of 3
                    // shows "2/3" and keeps the plain check icon, because the full-check icon
                    // needs all 3 flagged. The delete icon switches once at least one task is
                    // flagged.
                    rightAnotherTextView.setText(countSelectedDownloads() + "/" + downloadTasks.size());
                    if (countSelectedDownloads() == downloadTasks.size())
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                    else
                        rightImageView.setImageResource(R.mipmap.icon_check);
                    if (countSelectedDownloads() == 0) {
                        deleteIcon.setImageResource(R.mipmap.icon_delete);
                    } else
                        deleteIcon.setImageResource(R.mipmap.delete);
                }
            }
        });

        uploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransferTask item = (TransferTask) parent.getAdapter().getItem(position);
                if (uploadAdapter.getEditMode()) {
                    item.setRemovable(!item.isRemovable());
                    uploadAdapter.notifyDataSetChanged();
                    // Same rules as the download list, counted over uploadTasks.
                    rightAnotherTextView.setText(countSelectedUploads() + "/" + uploadTasks.size());
                    if (countSelectedUploads() == uploadTasks.size())
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                    else
                        rightImageView.setImageResource(R.mipmap.icon_check);
                    if (countSelectedUploads() == 0) {
                        deleteIcon.setImageResource(R.mipmap.icon_delete);
                    } else
                        deleteIcon.setImageResource(R.mipmap.delete);
                }
            }
        });

        // The callback receives queue events for both kinds of task and finds the matching list
        // item by unique id.
        transferDatabase.setCallback(new TransferManager.TaskCallback() {
            @Override
            public void onTaskComplete(TransferTask task) {
                // type 0 is a download task
                if (task.getType() == 0) {
                    for (TransferTask item : downloadTasks) {
                        // Removes the item only when the reported state code is 16; it is deleted
                        // from the repository and from the list, and break stops after the first
                        // id match. With any other state, nothing is removed but the empty-state
                        // refresh below still runs.
                        if (item.getUniqueId().equals(task.getUniqueId()) && task.getState() == 16) {
                            taskRepository.deleteTask(item);
                            downloadTasks.remove(item);
                            downloadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // The empty layout is refreshed on every completion. The edit label is touched
                    // only when the download page is the one showing, so the upload page's label
                    // is left alone.
                    if (downloadTasks.size() == 0) {
                        if (viewPager.getCurrentItem() == 0)
                            rightTextView.setVisibility(View.GONE);
                        downloadEmptyLayout.setVisibility(View.VISIBLE);
                        downloadListView.setVisibility(View.GONE);
                    } else {
                        if (viewPager.getCurrentItem() == 0)
                            rightTextView.setVisibility(View.VISIBLE);
                        downloadEmptyLayout.setVisibility(View.GONE);
                        downloadListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    for (TransferTask item : uploadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId()) && task.getState() == 16) {
                            taskRepository.deleteTask(item);
                            uploadTasks.remove(item);
                            uploadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // Mirrors the download branch, touching the edit label only while page 1 is
                    // showing.
                    if (uploadTasks.size() == 0) {
                        if (viewPager.getCurrentItem() == 1)
                            rightTextView.setVisibility(View.GONE);
                        uploadEmptyLayout.setVisibility(View.VISIBLE);
                        uploadListView.setVisibility(View.GONE);
                    } else {
                        if (viewPager.getCurrentItem() == 1)
                            rightTextView.setVisibility(View.VISIBLE);
                        uploadEmptyLayout.setVisibility(View.GONE);
                        uploadListView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTaskCancel(TransferTask task) {
                if (task.getType() == 0) {
                    for (TransferTask item : downloadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            item.setExtraInfo(task.getExtraInfo());
                            downloadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    for (TransferTask item : uploadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            item.setExtraInfo(task.getExtraInfo());
                            uploadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTaskPause(TransferTask task) {
                if (task.getType() == 0) {
                    for (TransferTask item : downloadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            downloadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    for (TransferTask item : uploadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            uploadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTaskFail(TransferTask task) {
                if (task.getType() == 0) {
                    for (TransferTask item : downloadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            downloadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    for (TransferTask item : uploadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            uploadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onTaskInterrupt(TransferTask task) {
                if (task.getType() == 0) {
                    for (TransferTask item : downloadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            downloadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    for (TransferTask item : uploadTasks) {
                        if (item.getUniqueId().equals(task.getUniqueId())) {
                            item.setState(task.getState());
                            item.setStart(task.getStart());
                            uploadAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * These four wrappers only switch the adapter's edit mode; selection flags are changed
     * elsewhere.
     */
    public void showDownloadCheckboxes() {
        downloadAdapter.enterEditMode();
    }

    public void showUploadCheckboxes() {
        uploadAdapter.enterEditMode();
    }

    public void hideDownloadCheckboxes() {
        downloadAdapter.exitEditMode();
    }

    public void hideUploadCheckboxes() {
        uploadAdapter.exitEditMode();
    }

    @Override
    public void onNavChanged(int index) {
        if (index == 10) {
            if (downloadFinished) {
                downloadEmptyText.setText(R.string.download_finish);
                downloadFinished = false;
            } else
                downloadEmptyText.setText(R.string.no_download_task);
            viewPager.setCurrentItem(0, true);
            if (downloadTasks.size() == 0)
                rightTextView.setVisibility(View.GONE);
            else
                rightTextView.setVisibility(View.VISIBLE);
        } else {
            if (uploadFinished) {
                uploadEmptyText.setText(R.string.upload_finish);
                uploadFinished = false;
            } else
                uploadEmptyText.setText(R.string.no_upload_task);
            viewPager.setCurrentItem(1, true);
            if (uploadTasks.size() == 0)
                rightTextView.setVisibility(View.GONE);
            else
                rightTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float v, int px) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View view) {
        // Every branch below acts on the page currently showing in the pager.
        switch (view.getId()) {
            case R.id.deletetasks:
                if (viewPager.getCurrentItem() == 0) {
                    // With nothing flagged, only a toast is shown and no dialog opens.
                    if (countSelectedDownloads() == 0) {
                        DeviceUtils.showToast(getContext(), "您当前未选中任何任务");
                    } else {
                        DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_task, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                // The delete runs on the executor, so exitEditMode executes at
                                // once while the delete is still in progress; the loading dialog
                                // is dismissed by the delete job's UI-thread runnable.
                                showLoading(R.string.delete_tasks);
                                deleteSelectedDownloads();
                                exitEditMode();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else {
                    if (countSelectedUploads() == 0) {
                        DeviceUtils.showToast(getContext(), "您当前未选中任何任务");
                    } else {
                        DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_task, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                showLoading(R.string.delete_tasks);
                                deleteSelectedUploads();
                                exitEditMode();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
                break;
            case R.id.tv_actionbar_left:

                // The left label reads cancel during edit mode, so this leaves edit mode without
                // deleting anything.
                exitEditMode();
                break;
            case R.id.tv_actionbar_right:
                // Edit mode is entered only while the right label holds the same literal that
                // exitEditMode writes back.
                if (rightTextView.getText().equals("编辑")) {
                    rightImageView.setVisibility(View.VISIBLE);
                    rightAnotherTextView.setVisibility(View.VISIBLE);
                    downloadAdapter.notifyDataSetChanged();
                    uploadAdapter.notifyDataSetChanged();
                    bottomLayout.setVisibility(View.VISIBLE);
                    leftTextView.setText(R.string.cancel);
                    leftTextView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    // The nav bar is disabled so the page cannot change while tasks are flagged;
                    // exitEditMode enables it again.
                    navBar.setNarBarEnable(false);
                    // Blanking the label makes further taps on it fail the literal check until
                    // exitEditMode restores it.
                    rightTextView.setText("  ");
                    rightImageView.setImageResource(R.mipmap.icon_check);
                    if (viewPager.getCurrentItem() == 0) {
                        showDownloadCheckboxes();
                        // Shows the current selection against the total; with no task flagged yet
                        // this reads, for example, "0/5".
                        rightAnotherTextView.setText(countSelectedDownloads() + "/" + downloadTasks.size());
                    } else {
                        showUploadCheckboxes();
                        rightAnotherTextView.setText(countSelectedUploads() + "/" + uploadTasks.size());
                    }
                }
                break;

            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                if (viewPager.getCurrentItem() == 0) {
                    // Selects all when any task is still unflagged, otherwise clears all. For
                    // example, with 3 of 5 flagged a tap selects all and shows "5/5"; a second tap
                    // clears them and shows "0/5".
                    if (countSelectedDownloads() < downloadTasks.size()) {
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                        // The select loop runs on the UI thread, so the dialog is shown and hidden
                        // around it in the same call.
                        showLoading(R.string.select_tasks);
                        selectAllDownloads();
                        hideLoading();
                    } else {
                        rightImageView.setImageResource(R.mipmap.icon_check);
                        showLoading(R.string.select_tasks);
                        deselectAllDownloads();
                        hideLoading();
                    }
                    downloadAdapter.notifyDataSetChanged();
                    rightAnotherTextView.setText(countSelectedDownloads() + "/" + downloadTasks.size());
                    if (countSelectedDownloads() == 0) {
                        deleteIcon.setImageResource(R.mipmap.icon_delete);
                    } else
                        deleteIcon.setImageResource(R.mipmap.delete);
                } else {
                    // Same toggle for uploads.
                    if (countSelectedUploads() < uploadTasks.size()) {
                        rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                        showLoading(R.string.select_tasks);
                        selectAllUploads();
                        hideLoading();
                    } else {
                        rightImageView.setImageResource(R.mipmap.icon_check);
                        showLoading(R.string.unselect_tasks);
                        deselectAllUploads();
                        hideLoading();
                    }
                    downloadAdapter.notifyDataSetChanged();
                    rightAnotherTextView.setText(countSelectedUploads() + "/" + uploadTasks.size());
                    if (countSelectedUploads() == 0) {
                        deleteIcon.setImageResource(R.mipmap.icon_delete);
                    } else
                        deleteIcon.setImageResource(R.mipmap.delete);
                }
                break;
        }
    }

    public void exitEditMode() {
        // Restores the normal action bar, puts the edit literal back on the right label so the
        // next tap can re-enter edit mode, and re-enables the nav bar. Only the current page's
        // adapter leaves edit mode.
        bottomLayout.setVisibility(View.GONE);
        navBar.setNarBarEnable(false);
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        rightAnotherTextView.setVisibility(View.GONE);
        rightTextView.setText("编辑");
        rightImageView.setVisibility(View.GONE);
        navBar.setNarBarEnable(true);
        if (viewPager.getCurrentItem() == 0) {
            hideDownloadCheckboxes();
        } else {
            hideUploadCheckboxes();
        }
    }

    /**
     * Flags every download task for deletion and redraws. The three methods below follow the same
     * pattern for clearing and for uploads.
     */
    public void selectAllDownloads() {
        for (TransferTask task : downloadTasks) {
            task.setRemovable(true);
        }
        downloadAdapter.notifyDataSetChanged();
    }

    public void deselectAllDownloads() {
        for (TransferTask task : downloadTasks) {
            task.setRemovable(false);
        }
        downloadAdapter.notifyDataSetChanged();
    }

    public void selectAllUploads() {
        for (TransferTask task : uploadTasks) {
            task.setRemovable(true);
        }
        uploadAdapter.notifyDataSetChanged();
    }

    public void deselectAllUploads() {
        for (TransferTask task : uploadTasks) {
            task.setRemovable(false);
        }
        uploadAdapter.notifyDataSetChanged();
    }

    public void deleteSelectedDownloads() {
        // A worker thread deletes each flagged task from the repository, removes its local file if
        // present, and removes all of them from the queue in one batch. The list shown on screen
        // is then replaced on the UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<TransferTask> removedCads = new ArrayList<TransferTask>();
                List<TransferTask> remainTasks = new ArrayList<TransferTask>(downloadTasks);
                File file;
                // The loop walks the live list while removals go to the copy, so the live list
                // stays unchanged until the UI runnable replaces its contents.
                for (TransferTask task : downloadTasks) {
                    if (task.isRemovable()) {
                        removedCads.add(task);
                        taskRepository.deleteTask(task);
                        remainTasks.remove(task);
                        // Downloads also lose their local file; a missing file is skipped through
                        // the exists check.
                        file = new File(task.getLocalUrl());
                        if (file.exists()) file.delete();
                    }
                }
                // Queue removal happens once, after every flagged task has been collected.
                transferDatabase.removeQueuedTasks(removedCads);
                final List<TransferTask> remainTasksClone = new ArrayList<TransferTask>(remainTasks);
                // If the fragment is no longer attached, the UI update is skipped and the list
                // keeps its old contents.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear then addAll replaces the contents of the same list object, so its
                        // adapter sees the change on notifyDataSetChanged.
                        downloadTasks.clear();
                        downloadTasks.addAll(remainTasksClone);
                        downloadAdapter.notifyDataSetChanged();
                        if (downloadTasks.size() == 0) {
                            // Clears the finished flag so the empty page shows the plain no-task
                            // text after a manual delete.
                            downloadFinished = false;
                            downloadEmptyText.setText(R.string.no_download_task);
                            downloadEmptyLayout.setVisibility(View.VISIBLE);
                            downloadListView.setVisibility(View.GONE);
                            rightTextView.setVisibility(View.GONE);
                        } else {
                            downloadEmptyLayout.setVisibility(View.GONE);
                            downloadListView.setVisibility(View.VISIBLE);
                            rightTextView.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    public void deleteSelectedUploads() {
        // Same flow as deleteSelectedDownloads, except that no local file is touched for an
        // upload.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<TransferTask> removedCads = new ArrayList<TransferTask>();
                List<TransferTask> remainTasks = new ArrayList<TransferTask>(uploadTasks);
                for (TransferTask task : uploadTasks) {
                    if (task.isRemovable()) {
                        removedCads.add(task);
                        taskRepository.deleteTask(task);
                        remainTasks.remove(task);
                    }
                }
                transferDatabase.removeQueuedTasks(removedCads);
                final List<TransferTask> remainTasksClone = new ArrayList<TransferTask>(remainTasks);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadTasks.clear();
                        uploadTasks.addAll(remainTasksClone);
                        uploadAdapter.notifyDataSetChanged();
                        if (uploadTasks.size() == 0) {
                            uploadFinished = false;
                            uploadEmptyText.setText(R.string.no_upload_task);
                            uploadEmptyLayout.setVisibility(View.VISIBLE);
                            uploadListView.setVisibility(View.GONE);
                            rightTextView.setVisibility(View.GONE);
                        } else {
                            uploadEmptyLayout.setVisibility(View.GONE);
                            uploadListView.setVisibility(View.VISIBLE);
                            rightTextView.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Linear scan over the flags, recounted on each call. For example, with 5 tasks of which 2 are
     * flagged it returns 2; an empty list returns 0.
     */
    public int countSelectedDownloads() {
        int selectedCount = 0;
        for (TransferTask task : downloadTasks) {
            if (task.isRemovable()) selectedCount++;
        }
        return selectedCount;
    }

    public int countSelectedUploads() {
        int selectedCount = 0;
        for (TransferTask task : uploadTasks) {
            if (task.isRemovable()) selectedCount++;
        }
        return selectedCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the superclass teardown, pairing with the register in bindViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ConfigEvent event) {
        // Finds the list item with the same unique id as the event's task, then restarts it: state
        // code 12, start 0, queued again and saved to the repository.
        TransferTask task = event.getConfig();
        if (task.getType() == 0) {
            // For a download, the local file is deleted first, before the matching item is
            // re-queued from position 0.
            File file = new File(task.getLocalUrl());
            if (file.exists()) file.delete();
            for (TransferTask item : downloadTasks) {
                if (item.getUniqueId().equals(task.getUniqueId())) {
                    item.setState(12);
                    item.setStart(0);
                    transferDatabase.enqueueTask(item);
                    taskRepository.updateTask(item);
                    downloadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (TransferTask item : uploadTasks) {
                if (item.getUniqueId().equals(task.getUniqueId())) {
                    item.setState(12);
                    item.setStart(0);
                    item.setNetUrl("smb://" + AppPreferences.getInstance().getUploadPath()
                            + item.getNetUrl().substring(item.getNetUrl().lastIndexOf("/") + 1));
                    transferDatabase.enqueueTask(item);
                    taskRepository.updateTask(item);
                    uploadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void showLoading(int stringId) {
        showDialog(stringId);
    }

    @Override
    public void updateLoadingTip(int stringId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Serves the two pre-inflated page views; each page's key object is the view itself.
     */
    private class ViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the stored view and returns it as the key, which isViewFromObject matches
            // by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view from the container but keeps it in pageViews, so instantiateItem
            // can attach the same view again.
            container.removeView((View) object);
        }
    }
}
