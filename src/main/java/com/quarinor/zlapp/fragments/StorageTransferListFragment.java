/*
 * Shows transfer tasks on two swipeable pages, downloads at pager index 0 and uploads at index 1,
 * each with its own list, adapter, empty view, space bar and path label. TransferManager fills the
 * lists through onLocalListLoaded and onRemoteListLoaded. It then reports each task change through
 * the TaskCallback methods, which find the matching entry by unique id and update it in place. An
 * edit mode, entered from the action bar or by a long press, lets the user mark tasks removable
 * and delete them. While edit mode is on, tasks that reach state 16 are parked in duplicate and
 * replacement lists instead of being moved; exitEditMode or onRefresh later merges them into the
 * visible list.
 */
package com.quarinor.zlapp.fragments;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.adapter.TransformListAdapter;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.PathEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ConfirmSelectDialog;
import com.quarinor.zlapp.views.FXViewPager;
import com.quarinor.zlapp.views.FileFunctionView;
import com.quarinor.zlapp.views.NavBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own adapters, the transfer manager, the bottom function bar and the nav bar, so
 * nearly every callback lands here and must branch on listPager.getCurrentItem() to know which
 * page's list, adapter and views to touch.
 */
public class StorageTransferListFragment extends BaseFragment implements
        TransformListAdapter.TransformItemListener, TransformListAdapter.TransformActionListener,
        LoadingView, TransferManager.TaskCallback, TransferManager.ListListener, FileFunctionView.FunctionActionListener,
        NavBar.OnNavChangeListener {
    private RecyclerView downloadList, uploadList;
    private LinearLayout downloadEmptyView, uploadEmptyView;
    private ProgressBar downloadSpaceBar, uploadSpaceBar;
    private TextView downloadSpaceText, uploadSpaceText, downloadPathText, uploadPathText;
    private FileFunctionView functionView;
    private TransformListAdapter downloadAdapter, uploadAdapter;
    /**
     * Holds the two inflated page roots in pager order, and TransferPagerAdapter serves them by
     * index, so index 0 must stay the download page and 1 the upload page to match the
     * getCurrentItem checks throughout the class.
     */
    private List<View> pageViews = new ArrayList<>();
    private NavBar navBar;
    /**
     * Passed to downloadAdapter at construction; each change made to it here is followed by a
     * notify call on that adapter so the rows match the list.
     */
    private List<TransferTask> downloadItems = new ArrayList<>();
    private List<TransferTask> uploadItems = new ArrayList<>();
    /**
     * Visible upload entries that reached state 16 while upload edit mode was on; they stay in
     * uploadItems until exitEditMode or onRefresh removes them.
     */
    private List<TransferTask> uploadDuplicates = new ArrayList<>();
    /**
     * Task objects from onTaskComplete that replace the entries in uploadDuplicates, newest first;
     * select-all, deselect-all and onItemClick keep their removable flag in step with the visible
     * entries so a merge keeps the selection.
     */
    private List<TransferTask> uploadDuplicateReplacements = new ArrayList<>();
    /**
     * Download counterpart of uploadDuplicates, filled only while download edit mode is on.
     */
    private List<TransferTask> downloadDuplicates = new ArrayList<>();
    /**
     * Download counterpart of uploadDuplicateReplacements, merged into downloadItems by
     * exitEditMode or onRefresh.
     */
    private List<TransferTask> downloadDuplicateReplacements = new ArrayList<>();
    private FXViewPager listPager;
    private TransferManager transferManager;
    /**
     * Used only in onTaskUpdated to store a task after its state and offset are reset.
     */
    private SmbTaskManager taskStore;
    /**
     * Set when a type-10 item is opened from a page: true from downloads, false from uploads.
     * onEventMainThread reads it to decide which list a later PathEvent applies to.
     */
    private boolean fromDownloadList;
    /**
     * Takes one integer, the current selection count, and is written into the title while edit
     * mode is on.
     */
    private final String selectedCountFormat = "已选%d项";
    /**
     * Takes two formatted sizes, total first and available second, for both space labels.
     */
    private final String spaceUsageFormat = "共%s/可用%s";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_storage_transferlist, container, false);
        // Hands the inflated root to initView and returns its result.
        return initView(root);
    }

    @Override
    protected void bindViews(View root) {
        // initPageViews runs at the end of this method because it uses the pager, nav bar and
        // function view bound here.
        super.bindViews(root);
        navBar = (NavBar) root.findViewById(R.id.navbar);
        listPager = (FXViewPager) root.findViewById(R.id.vp);
        functionView = (FileFunctionView) root.findViewById(R.id.ffv);
        // A clickable view consumes the touches it receives, so taps on the action bar are not
        // passed to views beneath it.
        root.findViewById(R.id.actionbar).setClickable(true);
        initPageViews();
    }

    private void initPageViews() {
        //下载管理页
        View downloadView = View.inflate(getActivity(), R.layout.layout_transformlist_download, null);
        // These views belong to the detached download page, so they are looked up on downloadView
        // rather than on the fragment root.
        downloadList = (RecyclerView) downloadView.findViewById(R.id.rv_download);
        downloadEmptyView = (LinearLayout) downloadView.findViewById(R.id.ll_no_tasks_download);
        downloadSpaceBar = (ProgressBar) downloadView.findViewById(R.id.pb_space);
        downloadSpaceText = (TextView) downloadView.findViewById(R.id.tv_space);
        downloadPathText = (TextView) downloadView.findViewById(R.id.tv_path);
        //上传管理页
        View uploadView = View.inflate(getActivity(), R.layout.layout_transformlist_upload, null);
        uploadList = (RecyclerView) uploadView.findViewById(R.id.rv_upload);
        uploadEmptyView = (LinearLayout) uploadView.findViewById(R.id.ll_no_tasks_upload);
        uploadList = (RecyclerView) uploadView.findViewById(R.id.rv_upload);
        uploadSpaceBar = (ProgressBar) uploadView.findViewById(R.id.pb_space);
        uploadSpaceText = (TextView) uploadView.findViewById(R.id.tv_space);
        uploadPathText = (TextView) uploadView.findViewById(R.id.tv_path);
        // Both pages are added before the adapter is set because TransferPagerAdapter reads
        // pageViews for its count and items.
        pageViews.add(downloadView);
        pageViews.add(uploadView);
        listPager.setAdapter(new TransferPagerAdapter() );
        titleView.setText(R.string.transfer_list);
        navBar.setOnNavChangeListener(this);
        rightImageView.setImageResource(R.mipmap.icon_edit_file);
        rightImageView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.transfer_list);
        leftTextView.setText(R.string.cancel);
        // Appends the last segment of the download path, slash included: for "/sdcard/ZL"
        // lastIndexOf gives 7, and the label ends in "/ZL". The stored path must contain a slash,
        // because -1 would make substring throw.
        downloadPathText.setText(new StringBuilder(getContext().getResources().getString(R.string.show_download_path))
                .append(AppPreferences.getInstance().getDownloadPath().substring(AppPreferences.getInstance().getDownloadPath()
                        .lastIndexOf("/"))).toString());
        uploadPathText.setText(R.string.show_upload_path);
        // The optional "type" argument picks the start page. With 0, the pager goes to 0 and the
        // nav bar to 10; any other value goes to the pager as given, and the nav bar gets 11.
        if (getArguments() != null) {
            listPager.setCurrentItem(getArguments().getInt("type", 0));
            navBar.setPosition(getArguments().getInt("type", 0) == 0 ? 10 : 11 );
        }
    }

    @Override
    protected void initData() {
        // Runs after the views are bound, so the lists, function view and space widgets used below
        // already exist.
        super.initData();
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_TASKLIST_VIEW");
        // Registers for PathEvent delivery; onDestroy unregisters so the bus does not keep
        // delivering to a destroyed fragment.
        EventBus.getDefault().register(this);
        transferManager = TransferManager.getInstance(getContext());
        taskStore = SmbTaskManager.getInstance(getContext());
        // Each adapter wraps its own list; all later changes go to downloadItems or uploadItems
        // and are then pushed with a notify call.
        downloadAdapter = new TransformListAdapter(getContext(), downloadItems);
        uploadAdapter = new TransformListAdapter(getContext(), uploadItems);
        downloadList.setLayoutManager(new LinearLayoutManager(getContext()));
        uploadList.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadList.setAdapter(downloadAdapter);
        uploadList.setAdapter(uploadAdapter);
        // Both listeners are set before the queries start so that the loaded lists and task events
        // reach this fragment.
        transferManager.setCallback(this);
        transferManager.setListListener(this);
        // The dialog is closed by hideLoading in whichever of onLocalListLoaded or
        // onRemoteListLoaded runs first.
        showLoading(R.string.loading);
        transferManager.queryLocalTasks();
        transferManager.queryRemoteTasks();
        downloadAdapter.setItemClickListener(this);
        uploadAdapter.setItemClickListener(this);
        downloadAdapter.setActionListener(this);
        uploadAdapter.setActionListener(this);
        functionView.setFileFuncitonListerner(this);
        functionView.setType(FileFunctionView.FunctionType.DELETE);
        updateSpaceInfo();
    }

    //更新磁盘空间使用情况
    private void updateSpaceInfo() {
        // Bar values are kept in units of 1024 bytes so they fit in an int: 64 GiB is
        // 68,719,476,736 bytes, beyond int range, but 67,108,864 after dividing. Progress is used
        // space, total minus available; for example 4096 total and 1024 available gives 3072 of
        // 4096.
        downloadSpaceBar.setMax((int) (FileUtils2.getDataTotalSize() / 1024));
        downloadSpaceBar.setProgress((int) ((FileUtils2.getDataTotalSize()
                - FileUtils2.getDataAvailableSize()) / 1024));
        downloadSpaceText.setText(String.format(spaceUsageFormat, FileUtils2.formatFileSize(FileUtils2.getDataTotalSize()),
                FileUtils2.formatFileSize(FileUtils2.getDataAvailableSize())));
        // The upload bar uses the share totals stored in AppPreferences, so it shows whatever
        // values were last saved there, and it uses the same division by 1024 as the download bar.
        uploadSpaceBar.setMax((int) (AppPreferences.getInstance().getSmbTotalSpace() / 1024));
        uploadSpaceBar.setProgress((int) ((AppPreferences.getInstance().getSmbTotalSpace()
                - AppPreferences.getInstance().getSmbUsableSpace()) / 1024));
        uploadSpaceText.setText(String.format(spaceUsageFormat, FileUtils2.formatFileSize(
                AppPreferences.getInstance().getSmbTotalSpace()),
                FileUtils2.formatFileSize(AppPreferences.getInstance().getSmbUsableSpace())));
    }

    public void showDownloadCheckboxes() {
        // Turns on edit mode in the adapter and redraws every row, because each row's look depends
        // on that mode.
        downloadAdapter.setEditMode(true);
        downloadAdapter.notifyDataSetChanged();
    }

    public void showUploadCheckboxes() {
        uploadAdapter.setEditMode(true);
        uploadAdapter.notifyDataSetChanged();
    }

    public void hideDownloadCheckboxes() {
        // Clears every removable flag in the visible list so the next edit session starts with
        // nothing selected; the replacement list is not touched here.
        downloadAdapter.setEditMode(false);
        for (TransferTask item : downloadItems) {
            if (item.isRemovable()) {
                item.setRemovable(false);
            }
        }
        downloadAdapter.notifyDataSetChanged();
    }

    public void hideUploadCheckboxes() {
        uploadAdapter.setEditMode(false);
        for (TransferTask item : uploadItems) {
            if (item.isRemovable()) {
                item.setRemovable(false);
            }
        }

        uploadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNavChanged(int index) {
        // Nav index 10 maps to the download page and any other index to the upload page. The edit
        // icon is hidden and the empty view shown when that page's list is empty.
        if (index == 10) {
            listPager.setCurrentItem(0, true);
            if (downloadItems.size() == 0) {
                rightImageView.setVisibility(View.GONE);
                downloadEmptyView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                downloadEmptyView.setVisibility(View.GONE);
            }
        } else {
            listPager.setCurrentItem(1, true);
            if (uploadItems.size() == 0) {
                rightImageView.setVisibility(View.GONE);
                uploadEmptyView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                uploadEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void updateSelectionState() {
        // In edit mode, puts the selection count of the current page in the title and enables
        // delete only for a count above 0; otherwise restores the plain title.
        if (listPager.getCurrentItem() == 0) {
            if (downloadAdapter.getEditMode()) {
                titleView.setText(String.format(selectedCountFormat, countSelectedDownloads()));
                functionView.setDeletable(countSelectedDownloads() > 0);
            } else {
                titleView.setText(R.string.transfer_list);
            }
        } else {
            if (uploadAdapter.getEditMode()) {
                titleView.setText(String.format(selectedCountFormat, countSelectedUploads()));
                functionView.setDeletable(countSelectedUploads() > 0);
            } else {
                titleView.setText(R.string.transfer_list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the action bar buttons: back leaves the screen, the right icon enters edit
        // mode, the left text exits it, and the right text toggles select-all.
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                enterEditMode();
                break;
            case R.id.tv_actionbar_left:
                exitEditMode();
                break;
            case R.id.tv_actionbar_right:
                // The toggle is driven by the button's own label: if it reads all_choose,
                // everything is selected and the label flips to all_no_choose, and the reverse
                // otherwise. The loading dialog wraps a call that runs on the main thread.
                if (listPager.getCurrentItem() == 0) {
                    if (rightTextView.getText().equals(getContext().getResources().getString(R.string.all_choose))) {
                        rightTextView.setText(R.string.all_no_choose);
                        showLoading(R.string.select_tasks);
                        selectAllDownloads();
                        hideLoading();
                    } else {
                        rightTextView.setText(R.string.all_choose);
                        showLoading(R.string.select_tasks);
                        deselectAllDownloads();
                        hideLoading();
                    }
                } else {
                    if (rightTextView.getText().equals(getContext().getResources().getString(R.string.all_choose))) {
                        rightTextView.setText(R.string.all_no_choose);
                        showLoading(R.string.select_tasks);
                        selectAllUploads();
                        hideLoading();
                    } else {
                        rightTextView.setText(R.string.all_choose);
                        showLoading(R.string.select_tasks);
                        deselectAllUploads();
                        hideLoading();
                    }
                }
                // Refreshes the title count and the delete button once the flags have changed.
                updateSelectionState();
                break;
        }
    }

    private void enterEditMode() {
        // Swaps the back button and edit icon for the cancel and select-all texts, starting with
        // the label all_choose so the first toggle selects everything.
        rightImageView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.all_choose);
        leftTextView.setVisibility(View.VISIBLE);
        functionView.setVisibility(View.VISIBLE);
        // Delete stays off until at least one task is selected.
        functionView.setDeletable(false);
        // Locks the nav bar so the page, which every edit-mode branch reads through
        // getCurrentItem, stays fixed until exitEditMode unlocks it.
        navBar.setNarBarEnable(false);
        if (listPager.getCurrentItem() == 0) {
            showDownloadCheckboxes();
        } else {
            showUploadCheckboxes();
        }
        updateSelectionState();
    }

    private void exitEditMode() {
        functionView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        rightAnotherTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        navBar.setNarBarEnable(true);
        // The edit icon comes back only when the current page has tasks; hiding the checkboxes
        // also clears the selection flags.
        if (listPager.getCurrentItem() == 0) {
            rightImageView.setVisibility(downloadItems.size() > 0 ? View.VISIBLE : View.GONE);
            hideDownloadCheckboxes();
        } else {
            rightImageView.setVisibility(uploadItems.size() > 0 ? View.VISIBLE : View.GONE);
            hideUploadCheckboxes();
        }
        updateSelectionState();
        // Merges completions parked during edit mode: the old entries are dropped and their
        // replacements inserted. Both pages are checked because either one may hold parked tasks.
        if (uploadDuplicates.size() > 0) {
            uploadItems.removeAll(uploadDuplicates);
            // Inserts at size minus the number of state-16 entries, which is the start of the
            // trailing state-16 block when those entries sit at the end. With 5 entries and the
            // last 2 at state 16, the replacements go in at index 3.
            uploadItems.addAll(uploadItems.size() - countFolderUploads(), uploadDuplicateReplacements);
            uploadDuplicates.clear();
            uploadDuplicateReplacements.clear();
            // The state-16 count is recomputed after the merge, since each inserted replacement
            // has state 16.
            uploadAdapter.setFinishedCount(countFolderUploads());
            uploadAdapter.notifyDataSetChanged();
        }
        if (downloadDuplicates.size() > 0) {
            downloadItems.removeAll(downloadDuplicates);
            downloadItems.addAll(downloadItems.size() - countFolderDownloads(), downloadDuplicateReplacements);
            downloadDuplicates.clear();
            downloadDuplicateReplacements.clear();
            downloadAdapter.setFinishedCount(countFolderDownloads());
            downloadAdapter.notifyDataSetChanged();
        }
    }


    public void selectAllDownloads() {
        // Marks the parked replacement copies as well, so their selection matches once they are
        // merged into the visible list.
        for (TransferTask item : downloadItems) {
            item.setRemovable(true);
        }
        for (TransferTask item : downloadDuplicateReplacements) {
            item.setRemovable(true);
        }
        downloadAdapter.notifyDataSetChanged();
    }

    public void deselectAllDownloads() {
        // Clears the replacement copies too, keeping them in step with the visible entries.
        for (TransferTask item : downloadItems) {
            item.setRemovable(false);
        }
        for (TransferTask item : downloadDuplicateReplacements) {
            item.setRemovable(false);
        }
        downloadAdapter.notifyDataSetChanged();
    }

    public void selectAllUploads() {
        for (TransferTask item : uploadItems) {
            item.setRemovable(true);
        }
        for (TransferTask item : uploadDuplicateReplacements) {
            item.setRemovable(true);
        }
        uploadAdapter.notifyDataSetChanged();
    }

    public void deselectAllUploads() {
        for (TransferTask item : uploadItems) {
            item.setRemovable(false);
        }
        for (TransferTask item : uploadDuplicateReplacements) {
            item.setRemovable(false);
        }
        uploadAdapter.notifyDataSetChanged();
    }

    /**
     * Counts only the visible list; replacement copies are not counted, because they are kept in
     * step with the visible entries they replace.
     */
    public int countSelectedDownloads() {
        int count = 0;
        for (TransferTask task : downloadItems) {
            if (task.isRemovable()) {
                count++;
            }
        }
        return count;
    }

    public int countSelectedUploads(){
        int count = 0;
        for (TransferTask task : uploadItems) {
            if (task.isRemovable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts entries with state 16. The result is used both as the insertion offset for completed
     * tasks and as the adapter's finished count.
     */
    public int countFolderDownloads() {
        int count = 0;
        for (TransferTask task : downloadItems) {
            if (task.getState() == 16) {
                count++;
            }
        }
        return count;
    }

    public int countFolderUploads() {
        int count = 0;
        for (TransferTask task : uploadItems) {
            if (task.getState() == 16) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list, so callers can pass it to removeAll or removeTasks without changing
     * downloadItems while they use it.
     */
    public List<TransferTask> getSelectedDownloads(){
        List<TransferTask> selected = new ArrayList<>();
        for(TransferTask task : downloadItems){
            if(task.isRemovable()){
                selected.add(task);
            }
        }
        return selected;
    }


    public List<TransferTask> getSelectedUploads(){
        List<TransferTask> selected = new ArrayList<>();
        for(TransferTask task : uploadItems){
            if(task.isRemovable()){
                selected.add(task);
            }
        }
        return selected;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handler may change the lists and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PathEvent event) {
        List<TransferTask> toRemove = new ArrayList<>();
        // fromDownloadList was set by the last type-10 open. Download entries are matched on their
        // local url and upload entries on their net url.
        if (fromDownloadList) {
            for (TransferTask item : downloadItems) {
                if (item.getLocalUrl().equals(event.getPath())) {
                    // The loop breaks right after this removal, so the for-each iterator is never
                    // advanced over the changed list.
                    downloadItems.remove(item);
                    item.setRemovable(true);
                    toRemove.add(item);
                    // toRemove holds only the matched task, flagged removable, and is passed with
                    // false as the second argument.
                    transferManager.removeTasks(toRemove,false);
                    downloadAdapter.setFinishedCount(countFolderDownloads());
                    downloadAdapter.notifyDataSetChanged();
                    // The edit icon and empty view follow the new list size; with nothing matched,
                    // neither list nor view changes.
                    rightImageView.setVisibility(downloadItems.size() == 0 ? View.GONE : View.VISIBLE);
                    downloadEmptyView.setVisibility(downloadItems.size() == 0 ? View.VISIBLE : View.GONE);
                    break;
                }
            }
        } else {
            for (TransferTask item : uploadItems) {
                if (item.getNetUrl().equals(event.getPath())) {
                    uploadItems.remove(item);
                    item.setRemovable(true);
                    toRemove.add(item);
                    transferManager.removeTasks(toRemove,false);
                    uploadAdapter.setFinishedCount(countFolderUploads());
                    uploadAdapter.notifyDataSetChanged();
                    rightImageView.setVisibility(uploadItems.size() == 0 ? View.GONE : View.VISIBLE);
                    uploadEmptyView.setVisibility(uploadItems.size() == 0 ? View.VISIBLE : View.GONE);
                    break;
                }
            }
        }
    }

    @Override
    public void showLoading(int messageId) {
        // Delegates to the dialog helper inherited from BaseFragment.
        showDialog(messageId);
    }

    /**
     * Does nothing, so the dialog keeps the text given to showLoading.
     */
    @Override
    public void updateLoadingTip(int messageId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onItemClick(View v, int position) {
        // In edit mode a tap toggles the row's selection. Outside edit mode a tap opens the row,
        // but only for tasks with state 16.
        if (listPager.getCurrentItem() == 0) {
            if (downloadAdapter.getEditMode()) {
                downloadItems.get(position).setRemovable(!downloadItems.get(position).isRemovable());
                // Mirrors the new flag onto a parked replacement with the same unique id, so the
                // selection survives the merge.
                for(TransferTask task : downloadDuplicateReplacements){
                    if(task.getUniqueId().equals(downloadItems.get(position).getUniqueId())){
                        task.setRemovable(downloadItems.get(position).isRemovable());
                        break;
                    }
                }
                downloadAdapter.notifyItemChanged(position);
                titleView.setText(String.format(selectedCountFormat, countSelectedDownloads()));
                functionView.setDeletable(countSelectedDownloads() > 0);
                // The label flips to all_no_choose when every visible entry is selected: 3 of 3
                // gives all_no_choose, while 2 of 3 gives all_choose.
                rightTextView.setText((countSelectedDownloads() == downloadItems.size() ?
                        R.string.all_no_choose : R.string.all_choose));
            } else {
                if (downloadItems.get(position).getState() == 16) {
                    switch (downloadItems.get(position).getFileType()) {
                        // Type 10 starts delegate activity 165 with a one-element file list at
                        // position 0. It also sets fromDownloadList so that a returning PathEvent
                        // targets the download list.
                        case 10:
                            fromDownloadList = true;
                            TransferTask task = downloadItems.get(position);
                            Bundle bundle = new Bundle();
                            bundle.putInt("where", 1);
                            bundle.putInt("position", 0);
                            bundle.putBoolean("fromTransform", true);
                            PhoneFile file = new PhoneFile(task.getLocalUrl(), "", 0, 0, 10);
                            ArrayList<PhoneFile> files = new ArrayList<>();
                            files.add(file);
                            bundle.putSerializable("files", files);
                            startDelegateActivityWithBundle(165, bundle);
                            break;
                        // Types 12 and 13 are not opened; a toast is shown instead.
                        case 12:
                            DeviceUtils.showToast(getContext(), R.string.cannot_open);
                            break;
                        case 13:
                            DeviceUtils.showToast(getContext(), R.string.cannot_decompress);
                            break;
                        default:
                            // Any other type is opened through StorageFileManager, using the local
                            // url and the task's own file type.
                            StorageFileManager.getInstance().openFile(getContext(),
                                    new PhoneFile(downloadItems.get(position).getLocalUrl(),
                                            "", 0, 0, downloadItems.get(position).getFileType()));
                            break;
                    }
                }
            }
        } else {
            if (uploadAdapter.getEditMode()) {
                uploadItems.get(position).setRemovable(!uploadItems.get(position).isRemovable());
                for(TransferTask task : uploadDuplicateReplacements){
                    if(task.getUniqueId().equals(uploadItems.get(position).getUniqueId())){
                        task.setRemovable(uploadItems.get(position).isRemovable());
                        break;
                    }
                }
                uploadAdapter.notifyItemChanged(position);
                titleView.setText(String.format(selectedCountFormat, countSelectedUploads()));
                functionView.setDeletable(countSelectedUploads() > 0);
                rightTextView.setText((countSelectedUploads() == uploadItems.size() ?
                        R.string.all_no_choose : R.string.all_choose));
            } else {
                if (uploadItems.get(position).getState() == 16) {
                    switch (uploadItems.get(position).getFileType()) {
                        case 10:
                            fromDownloadList = false;
                            TransferTask task = uploadItems.get(position);
                            Bundle bundle = new Bundle();
                            bundle.putInt("where", 1);
                            bundle.putInt("position", 0);
                            bundle.putBoolean("fromTransform", true);
                            // Unlike the download branch, the upload branch also passes the net
                            // url as "url" alongside the local file.
                            bundle.putString("url", task.getNetUrl());
                            PhoneFile file = new PhoneFile(task.getLocalUrl(), "", 0, 0, 10);
                            ArrayList<PhoneFile> files = new ArrayList<>();
                            files.add(file);
                            bundle.putSerializable("files", files);
                            startDelegateActivityWithBundle(165, bundle);
                            break;
                        case 12:
                            DeviceUtils.showToast(getContext(), R.string.cannot_open);
                            break;
                        case 13:
                            DeviceUtils.showToast(getContext(), R.string.cannot_decompress);
                            break;
                        default:
                            StorageFileManager.getInstance().openFile(getContext(),
                                    new PhoneFile(uploadItems.get(position).getLocalUrl(),
                                            "", 0, 0, uploadItems.get(position).getFileType()));
                            break;
                    }
                }
            }

        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // Enters edit mode first so the toggled row is drawn with its checkbox, then gives a 20 ms
        // vibration as feedback.
        enterEditMode();
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(20);
        if (listPager.getCurrentItem() == 0) {
            // Toggles the pressed row and updates the title, delete button and select-all label
            // the same way onItemClick does.
            downloadItems.get(position).setRemovable(!downloadItems.get(position).isRemovable());
            downloadAdapter.notifyItemChanged(position);
            titleView.setText(String.format(selectedCountFormat, countSelectedDownloads()));
            functionView.setDeletable(countSelectedDownloads() > 0);
            rightTextView.setText((countSelectedDownloads() == downloadItems.size() ?
                    R.string.all_no_choose : R.string.all_choose));
        } else {
            uploadItems.get(position).setRemovable(!uploadItems.get(position).isRemovable());
            uploadAdapter.notifyItemChanged(position);
            titleView.setText(String.format(selectedCountFormat, countSelectedUploads()));
            functionView.setDeletable(countSelectedUploads() > 0);
            rightTextView.setText((countSelectedUploads() == uploadItems.size() ?
                    R.string.all_no_choose : R.string.all_choose));
        }
    }

    @Override
    public void onTaskComplete(TransferTask task) {
        // Type 0 is routed to the download list and any other type to the upload list. Only a
        // reported state of 16 causes any change.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId()) && task.getState() == 16) {
                    // Copies the start value onto the old entry and carries its selection onto the
                    // new task object that will replace it.
                    downTask.setStart(task.getStart());
                    task.setRemovable(downTask.isRemovable());

                    // Outside edit mode the new object replaces the old entry at once, at the
                    // start of the state-16 block. In edit mode the swap is parked so the visible
                    // list stays as it is while checkboxes are shown.
                    if (!downloadAdapter.getEditMode()) {
                        downloadItems.remove(downTask);
                        downloadItems.add(downloadItems.size() - countFolderDownloads(), task);
                        downloadAdapter.setFinishedCount(countFolderDownloads());
                        downloadAdapter.notifyDataSetChanged();
                    } else {
                        downloadDuplicates.add(downTask);
                        // Replacements are added at index 0, so the most recent completion comes
                        // first when the block is merged.
                        downloadDuplicateReplacements.add(0, task);
                    }
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId()) && task.getState() == 16) {
                    upTask.setStart(task.getStart());
                    task.setRemovable(upTask.isRemovable());

                    if (!uploadAdapter.getEditMode()) {
                        uploadItems.remove(upTask);
                        uploadItems.add(uploadItems.size() - countFolderUploads(), task);
                        uploadAdapter.setFinishedCount(countFolderUploads());
                        uploadAdapter.notifyDataSetChanged();
                    } else {
                        uploadDuplicates.add(upTask);
                        uploadDuplicateReplacements.add(0, task);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onTaskCancel(TransferTask task) {
        // Copies state, start and extra info from the reported task onto the matching entry.
        // Redrawing is skipped in edit mode, and the next full notify shows the change.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId())) {
                    downTask.setState(task.getState());
                    downTask.setStart(task.getStart());
                    downTask.setExtraInfo(task.getExtraInfo());
                    if (!downloadAdapter.getEditMode()) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId())) {
                    upTask.setState(task.getState());
                    upTask.setStart(task.getStart());
                    upTask.setExtraInfo(task.getExtraInfo());
                    if (!uploadAdapter.getEditMode()) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        // Runs for both task types, even when no entry matched, since the space figures may have
        // changed.
        updateSpaceInfo();
    }

    @Override
    public void onTaskPause(TransferTask task) {
        // Copies state and start onto the matching entry and redraws outside edit mode; extra info
        // is left as it was.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId())) {
                    downTask.setState(task.getState());
                    downTask.setStart(task.getStart());
                    if (!downloadAdapter.getEditMode()) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId())) {
                    upTask.setState(task.getState());
                    upTask.setStart(task.getStart());
                    if (!uploadAdapter.getEditMode()) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onTaskFail(TransferTask task) {
        // Same update as a pause: state and start are copied, and the list is redrawn only outside
        // edit mode.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId())) {
                    downTask.setState(task.getState());
                    downTask.setStart(task.getStart());
                    if (!downloadAdapter.getEditMode()) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId())) {
                    upTask.setState(task.getState());
                    upTask.setStart(task.getStart());
                    if (!uploadAdapter.getEditMode()) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onTaskInterrupt(TransferTask task) {
        // Same update as a pause or failure, for tasks reported as interrupted.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId())) {
                    downTask.setState(task.getState());
                    downTask.setStart(task.getStart());
                    if (!downloadAdapter.getEditMode()) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId())) {
                    upTask.setState(task.getState());
                    upTask.setStart(task.getStart());
                    if (!uploadAdapter.getEditMode()) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onLocalListLoaded(List<TransferTask> list) {
        // Closes the loading dialog even if the upload list is still loading.
        hideLoading();
        // Appends rather than replaces, then sorts with TaskComparator, before the state-16 count
        // is given to the adapter.
        downloadItems.addAll(list);
        Collections.sort(downloadItems, new TransferTask.TaskComparator());
        downloadAdapter.setFinishedCount(countFolderDownloads());
        downloadAdapter.notifyDataSetChanged();
        downloadEmptyView.setVisibility(downloadItems.size() == 0 ? View.VISIBLE : View.GONE);
        // The edit icon follows the list of whichever page is showing, since either load may
        // finish while either page is visible.
        if (listPager.getCurrentItem() == 1) {
            rightImageView.setVisibility(uploadItems.size() != 0 ? View.VISIBLE : View.GONE);
        } else {
            rightImageView.setVisibility(downloadItems.size() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRemoteListLoaded(List<TransferTask> list) {
        hideLoading();
        // Upload counterpart of onLocalListLoaded: append, sort, count entries with state 16, then
        // redraw.
        uploadItems.addAll(list);
        Collections.sort(uploadItems, new TransferTask.TaskComparator());
        uploadAdapter.setFinishedCount(countFolderUploads());
        uploadAdapter.notifyDataSetChanged();
        uploadEmptyView.setVisibility(uploadItems.size() == 0 ? View.VISIBLE : View.GONE);
        if (listPager.getCurrentItem() == 1) {
            rightImageView.setVisibility(uploadItems.size() != 0 ? View.VISIBLE : View.GONE);
        } else {
            rightImageView.setVisibility(downloadItems.size() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Runs after tasks are removed. It works only on the current page, which edit mode has
        // kept fixed since the delete began.
        hideLoading();
        if (listPager.getCurrentItem() == 0) {
            // Parked completions are merged first, so their replacements, whose flags were kept in
            // step, are also removed if selected.
            if (downloadDuplicates.size() > 0) {
                downloadItems.removeAll(downloadDuplicates);
                downloadItems.addAll(downloadItems.size() - countFolderDownloads(), downloadDuplicateReplacements);
                downloadDuplicates.clear();
                downloadDuplicateReplacements.clear();
            }
            // Drops the selected entries from the visible list without reloading it from the
            // manager.
            downloadItems.removeAll(getSelectedDownloads());
            downloadAdapter.setFinishedCount(countFolderDownloads());
            downloadAdapter.notifyDataSetChanged();
            if (downloadItems.size() == 0) {
                rightImageView.setVisibility(View.GONE);
                downloadEmptyView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                downloadEmptyView.setVisibility(View.GONE);
            }
        } else {
            if (uploadDuplicates.size() > 0) {
                uploadItems.removeAll(uploadDuplicates);
                uploadItems.addAll(uploadItems.size() - countFolderUploads(), uploadDuplicateReplacements);
                uploadDuplicates.clear();
                uploadDuplicateReplacements.clear();
            }
            uploadItems.removeAll(getSelectedUploads());
            uploadAdapter.setFinishedCount(countFolderUploads());
            uploadAdapter.notifyDataSetChanged();
            if (uploadItems.size() == 0) {
                rightImageView.setVisibility(View.GONE);
                uploadEmptyView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.VISIBLE);
                uploadEmptyView.setVisibility(View.GONE);
            }
        }
        // Uses the application context, so the call does not depend on this fragment's own
        // context.
        TransferManager.getInstance(ZLApplication.getInstance().getApplicationContext()).checkPendingTasks();
        // Must come after the removal: exitEditMode clears the removable flags, so running it
        // first would leave the selected entries in the list.
        exitEditMode();
    }

    @Override
    public void onTaskUpdated(TransferTask task) {
        // Resets the matching entry to state 12 with start 0, queues it again and stores it
        // through taskStore. Unlike the other callbacks, it redraws even in edit mode.
        if (task.getType() == 0) {
            for (TransferTask downTask : downloadItems) {
                if (downTask.getUniqueId().equals(task.getUniqueId())) {
                    downTask.setState(12);
                    downTask.setStart(0);
                    transferManager.enqueueTask(downTask);
                    taskStore.updateTask(downTask);
                    downloadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            for (TransferTask upTask : uploadItems) {
                if (upTask.getUniqueId().equals(task.getUniqueId())) {
                    upTask.setState(12);
                    upTask.setStart(0);
                    upTask.setNetUrl("smb://" + AppPreferences.getInstance().getUploadPath() +
                            upTask.getNetUrl().substring(upTask.getNetUrl().lastIndexOf("/") + 1));
                    transferManager.enqueueTask(upTask);
                    taskStore.updateTask(upTask);
                    uploadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Left empty, since initData sets the function view to the DELETE type.
     */
    @Override
    public void onDownloadClicked() {

    }

    @Override
    public void onUploadClicked() {

    }

    @Override
    public void onDeleteClicked() {
        // Downloads use a plain confirm dialog and pass false. Uploads use a bottom dialog whose
        // checkbox state is passed as the second argument to removeTasks.
        if(listPager.getCurrentItem() == 0){
            DialogManager.getInstance().showConfirmDialogById(getActivity(), R.string.tip_delete_task, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    // The loading dialog stays open until hideLoading runs, which onRefresh does.
                    showLoading(R.string.delete_tasks);
                    transferManager.removeTasks(getSelectedDownloads(),false);
                }

                @Override
                public void onCancel() {

                }
            });
        }else{
            DialogManager.getInstance().showBottomDialog(getActivity(), R.string.tip_delete_task, new ConfirmSelectDialog.ConfirmSelectCheckedCallback() {
                @Override
                public void onConfirm(boolean isChecked) {
                    showLoading(R.string.delete_tasks);
                    transferManager.removeTasks(getSelectedUploads(),isChecked);
                }

                @Override
                public void onCancel(boolean isChecked) {

                }
            });
        }
    }

    /**
     * Called from outside the fragment: Back first leaves edit mode on either page, and only
     * leaves the screen when neither adapter is in edit mode.
     */
    public void handleBackPressed() {
        if (uploadAdapter.getEditMode() || downloadAdapter.getEditMode()) {
            exitEditMode();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onRetry(TransferTask task) {
        // Type 0 tasks go to deleteTaskFiles and all others to deleteLocalTaskFile, each with the
        // hosting activity.
        if(task.getType() == 0){
            TransferManager.getInstance(getContext()).deleteTaskFiles(task,getActivity());
        }else{
            TransferManager.getInstance(getContext()).deleteLocalTaskFile(task,getActivity());
        }
    }

    @Override
    public void onPause11(final TransferTask task) {
        if(task.getType() == 0){
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.pause_downloadtask, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    transferManager.cancelDownload(task);
                }

                @Override
                public void onCancel() {

                }
            });
        }else{
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.pause_uploadtask, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    transferManager.cancelUpload(task);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onStart(final TransferTask task) {
        if(task.getType() == 0){
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.start_another_download_task, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    transferManager.prioritizeDownload(task);
                }

                @Override
                public void onCancel() {

                }
            });
        }else{
            DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.start_another_upload_task, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    transferManager.prioritizeUpload(task);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Serves the two prebuilt page views instead of inflating new ones. Each view is its own key,
     * so isViewFromObject compares by identity, and destroyItem only detaches the view, which can
     * be added again later.
     */
    private class TransferPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
