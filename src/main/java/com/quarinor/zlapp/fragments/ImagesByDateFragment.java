/*
 * Shows phone photos (where 1) or router SMB photos (where 2) grouped by formatted date, in a grid
 * list where each date group is padded with placeholder entries to a multiple of four. For phone
 * files, initData builds the grid and adapter at once; for router files, loading is handed to
 * SmbFileManager and onFilesSelected builds them later. Entering select mode starts an in-use
 * check, and onCheckFinished or onScanFinished ends it and applies any pending long-press
 * selection. Delete callbacks and EventBus events remove entries and then re-pad the rows, while
 * the where, transferring and pendingSelect/pendingPosition fields carry state between these
 * callbacks.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.PhotoGridAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.PhoneFileEvent2;
import com.quarinor.zlapp.events.PhoneFileListEvent;
import com.quarinor.zlapp.events.PhoneFileEvent;
import com.quarinor.zlapp.events.RouterFileEvent;
import com.quarinor.zlapp.events.RouterFileSelectEvent;
import com.quarinor.zlapp.events.ConnectedEvent;
import com.quarinor.zlapp.events.PhoneFileListLoadedEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.manager.SmbFileManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.FileFunctionView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import jcifs.smb.SmbFile;

/**
 * 按照日期浏览图片的fragment
 */
public class ImagesByDateFragment extends BaseFragment implements
        PhotoGridAdapter.SelectionListener, LoadingView,
        StorageFileManager.StorageListener, SmbFileManager.FileListListener,
        SmbFileManager.LoadedFilesListener, FileFunctionView.FunctionActionListener {
    private ImageView backButton5;
    private TextView rightText;
    private TextView leftText;
    private TextView titleView3;
    private ImageView editButton;
    private RelativeLayout transformLayout;
    private RecyclerView recyclerView;
    private PhotoGridAdapter adapter;
    private FileFunctionView fileFunctionView;
    /**
     * Source selector read from the "where" argument: 1 means phone files and phoneGridFiles,
     * anything else is handled as router files by most branches.
     */
    private int where;
    private ImageView pointImage;

    /**
     * Formatted with the count of selected real files only, so placeholders never add to the shown
     * number.
     */
    private final String selectedFormat = "已选%d项";
    private String title;
    /**
     * True while a load or in-use check is in flight; onDestroy reads it to decide whether the
     * managers' work must be stopped.
     */
    private boolean transferring;
    /**
     * A long press cannot select at once, because whether the item is in use is only known after
     * the check; these two fields hold the request until a check callback applies it.
     */
    private boolean pendingSelect;
    private int pendingPosition;

    /**
     * Unpadded phone list from the arguments; the grid lists below hold the same file objects plus
     * placeholders.
     */
    private List<PhoneFile> phoneFiles;
    /**
     * setupAdapter passes these grid lists to the adapter, and later changes are made in place on
     * the same lists, followed by notifyDataSetChanged.
     */
    private List<PhoneFile> phoneGridFiles = new ArrayList<>();
    private List<RouterSmbFile> routerFiles = new ArrayList<>();
    private List<RouterSmbFile> routerGridFiles = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_browse_by_date, container, false);
        return initView(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-set this fragment as the shared managers' listeners on becoming visible, so their
        // callbacks reach it again after another screen was shown.
        if (!hidden) {
            StorageFileManager.getInstance().setStorageListener(this);
            SmbFileManager.getInstance().setFileListListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // Stops only work that may still be running: the storage check for phone files, otherwise
        // both the SMB load and the SMB check.
        if (transferring) {
            if (where == 1) {
                StorageFileManager.getInstance().stopChecking();
            } else {
                SmbFileManager.getInstance().cancelLoading();
                SmbFileManager.getInstance().cancelCheck();
            }
        }
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_image);
        backButton5 = (ImageView) view.findViewById(R.id.iv_back);
        titleView3 = (TextView) view.findViewById(R.id.tv_title);
        rightText = (TextView) view.findViewById(R.id.tv_right);
        leftText = (TextView) view.findViewById(R.id.tv_left);
        editButton = (ImageView) view.findViewById(R.id.iv_edit);
        transformLayout = (RelativeLayout) view.findViewById(R.id.rl_transform);
        pointImage = (ImageView) view.findViewById(R.id.iv_point);
        fileFunctionView = (FileFunctionView) view.findViewById(R.id.ffv);
        backButton5.setOnClickListener(this);
        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        editButton.setOnClickListener(this);
        transformLayout.setOnClickListener(this);
        fileFunctionView.setFileFuncitonListerner(this);
        // Initial state of the indicator; ConnectedEvent keeps it updated afterwards.
        boolean isConnected = AppPreferences.getInstance().isShowPoint();
        pointImage.setVisibility(isConnected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        // Requires arguments with "where", "title" and "files"; "files" must be an ArrayList of
        // PhoneFile for where 1 and of SmbFile for where 2.
        Bundle data = getArguments();
        where = data.getInt("where");
        title = data.getString("title");
        // In the phone branch buildDateGrid hides the loading dialog shown below before initData
        // returns.
        transferring = true;
        titleView3.setText(title);
        if (where == 1) {
            showLoading(R.string.loading);
            phoneFiles = (ArrayList<PhoneFile>) data.getSerializable("files");
            buildDateGrid();
            setupAdapter();
            fileFunctionView.setType(FileFunctionView.FunctionType.UPLOAD_DELETE);
            StorageFileManager.getInstance().setStorageListener(this);

        } else if (where == 2) {
            // No grid or adapter is built here; onFilesSelected builds them from a RouterSmbFile
            // list, so adapter stays null until then.
            List<SmbFile> files = (ArrayList<SmbFile>) data.getSerializable("files");
            showLoading(R.string.loading);
            SmbFileManager.getInstance().setLoadedFilesListener(this);
            SmbFileManager.getInstance().setFileListListener(this);
            SmbFileManager.getInstance().loadFiles(files);
            fileFunctionView.setType(FileFunctionView.FunctionType.DOWNLOAD_DELETE);
        }
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhotoGridAdapter(getContext(), where, phoneGridFiles, routerGridFiles);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_edit:
                // 进入编辑状态
                enterSelectMode();
                break;
            case R.id.tv_left:
                // 退出编辑状态
                exitSelectMode();
                break;
            case R.id.tv_right:
                // The toggle state is the label itself: showing all_choose means the next tap
                // selects all, otherwise it clears all.
                if (rightText.getText().toString().equals(getResources().getString(R.string.all_choose))) {
                    // With nothing selectable (all in use, excluded by type, or placeholders) only
                    // a toast is shown and the label stays.
                    if (countSelectable() == 0) {
                        DeviceUtils.showToast(getContext(), R.string.cannot_select);
                        break;
                    }
                    selectAll();
                    rightText.setText(R.string.all_no_choose);
                } else {
                    clearSelection();
                    rightText.setText(R.string.all_choose);
                }
                break;
            case R.id.rl_transform:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new StorageTransferListFragment(), null);
                break;
            default:
                break;
        }
    }

    public void handleBack() {
        // Back first leaves select mode and only leaves the screen on a second press; adapter is
        // null before router files have arrived.
        if (adapter == null || !adapter.isSelectionMode()) {
            FragmentStackUtils.goBack(getActivity());
        } else {
            exitSelectMode();
        }
    }

    /**
     * 按日期排序分组，每组用占位文件补齐到每行4个
     */
    private void buildDateGrid() {
        // Files are sorted by date and added in order; when the formatted date changes,
        // placeholders carrying the previous date are added until the size is a multiple of four,
        // so each date starts a new row of four. Example: dates A,A,A,A,A,B give A×5 plus 3
        // placeholders (size 8), B at index 8, and the final pad adds 3 more (size 12). Other
        // methods treat entries with an empty path as placeholders. With an empty input the final
        // loop runs zero times, so sub.get is never reached.
        if (where == 1) {
            Collections.sort(phoneFiles, new PhoneFile.ComparatorByDate());
            List<PhoneFile> sub = new ArrayList<>();
            for (PhoneFile f : phoneFiles) {
                // The formatted date is stored on each file because grouping and the later
                // re-padding compare these strings, not raw dates.
                f.setFormatDate(DeviceUtils.formatDate(f.getDate()));
                if (sub.size() == 0) {
                    sub.add(f);
                    phoneGridFiles.add(f);
                    continue;
                }
                String date = sub.get(sub.size() - 1).getFormatDate();
                if (date.equals(f.getFormatDate())) {
                    sub.add(f);
                    phoneGridFiles.add(f);
                    continue;
                }
                // Padding uses the date of the group just closed, so placeholders belong to that
                // group when rows are checked after deletes.
                while (phoneGridFiles.size() % 4 != 0) {
                    phoneGridFiles.add(new PhoneFile(sub.get(sub.size() - 1).getFormatDate()));
                }
                phoneGridFiles.add(f);
                sub = new ArrayList<>();
                sub.add(f);
            }
            // Closes the last group; this is the only padding the last date gets.
            while (phoneGridFiles.size() % 4 != 0) {
                phoneGridFiles.add(new PhoneFile(sub.get(sub.size() - 1).getFormatDate()));
            }
        } else if (where == 2) {
            // Same grouping as the phone branch, applied to routerFiles and routerGridFiles.
            Collections.sort(routerFiles, new RouterSmbFile.ComparatorByDate());
            List<RouterSmbFile> sub = new ArrayList<>();
            for (int i = 0; i < routerFiles.size(); i++) {
                RouterSmbFile f = routerFiles.get(i);
                f.setFormatDate(DeviceUtils.formatDate(f.getDate()));
                if (sub.size() == 0) {
                    sub.add(f);
                    routerGridFiles.add(f);
                    continue;
                }
                String date = sub.get(sub.size() - 1).getFormatDate();
                if (date.equals(f.getFormatDate())) {
                    sub.add(f);
                    routerGridFiles.add(f);
                    continue;
                }
                while (routerGridFiles.size() % 4 != 0) {
                    routerGridFiles.add(new RouterSmbFile(sub.get(sub.size() - 1).getFormatDate()));
                }
                routerGridFiles.add(f);
                sub = new ArrayList<>();
                sub.add(f);
            }
            while (routerGridFiles.size() % 4 != 0) {
                routerGridFiles.add(new RouterSmbFile(sub.get(sub.size() - 1).getFormatDate()));
            }
        }
        // Dismisses the loading dialog shown by initData.
        hideLoading();
    }

    // 文件列表进入编辑模式
    private void enterSelectMode() {
        // onCheckFinished and onScanFinished hide this dialog and clear transferring.
        transferring = true;
        showLoading(R.string.loading);
        if (where == 1) {
            StorageFileManager.getInstance().checkUsage(phoneGridFiles);
        } else {
            SmbFileManager.getInstance().checkUsing(routerGridFiles);
        }
        editButton.setVisibility(View.GONE);
        transformLayout.setVisibility(View.GONE);
        backButton5.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        // adapter must already exist; for router files this holds only after onFilesSelected.
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        fileFunctionView.setVisibility(View.VISIBLE);
        updateSelectionTitle();
        updateChosenSize();
    }

    // 列表退出编辑模式
    private void exitSelectMode() {
        editButton.setVisibility(View.VISIBLE);
        transformLayout.setVisibility(View.VISIBLE);
        backButton5.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        leftText.setVisibility(View.GONE);
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        fileFunctionView.setVisibility(View.GONE);
        titleView3.setText(title);
        updateChosenSize();
        // Runs after setSelectionMode(false), so the title update inside clearSelection sets the
        // plain title.
        clearSelection();
    }

    // 清除选择
    private void clearSelection() {
        if (where == 1) {
            for (PhoneFile file : phoneGridFiles) {
                file.setSelected(false);
            }
        } else {
            for (RouterSmbFile file : routerGridFiles) {
                file.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
        updateChosenSize();
        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        String str;
        if (adapter.isSelectionMode()) {
            if (where == 1) {
                int chosenNum = getSelectedPhoneFiles().size();
                str = String.format(selectedFormat, getSelectedPhoneFiles().size());
                titleView3.setText(str);
                // Shows all_no_choose only when every selectable file is selected; e.g. 3
                // selectable and 3 selected gives all_no_choose, 2 of 3 gives all_choose.
                rightText.setText(chosenNum != countSelectable() ? R.string.all_choose : R.string.all_no_choose);
            } else {
                int chosenNum = getSelectedRouterFiles().size();
                str = String.format(selectedFormat, getSelectedRouterFiles().size());
                titleView3.setText(str);
                rightText.setText(chosenNum != countSelectable() ? R.string.all_choose : R.string.all_no_choose);
            }
        } else {
            titleView3.setText(title);
        }
    }

    private void updateChosenSize() {
        if (where == 1) {
            long size = 0;
            for (PhoneFile file : phoneGridFiles) {
                // Sums sizes of every selected entry in the grid as a long, while the count passed
                // below uses only entries with a path.
                size = file.isSelected() ? file.getSize() + size : size;
            }
            // Delete is enabled only when at least one real file is selected.
            fileFunctionView.setDeletable(getSelectedPhoneFiles().size() > 0);
            fileFunctionView.setChosenFileSize(size, getSelectedPhoneFiles().size());
        } else {
            long size = 0;
            for (RouterSmbFile file : routerGridFiles) {
                size = file.isSelected() ? file.getSize() + size : size;
            }
            fileFunctionView.setDeletable(getSelectedRouterFiles().size() > 0);
            fileFunctionView.setChosenFileSize(size, getSelectedRouterFiles().size());
        }
    }

    private List<PhoneFile> getSelectedPhoneFiles() {
        List<PhoneFile> selectedFiles = new ArrayList<>();
        for (PhoneFile file : phoneGridFiles) {
            // The empty-path filter drops placeholders, even if selectAll marked them.
            if (file.isSelected() && !TextUtils.isEmpty(file.getPath())) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    private List<RouterSmbFile> getSelectedRouterFiles() {
        List<RouterSmbFile> selectedFiles = new ArrayList<>();
        for (RouterSmbFile file : routerGridFiles) {
            if (file.isSelected() && !TextUtils.isEmpty(file.getPath())) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    // 全选
    private void selectAll() {
        if (where == 1) {
            for (PhoneFile file : phoneGridFiles) {
                // In-use files keep their current state; every other entry is set selected unless
                // its type is 8, which is set unselected.
                if (!file.isUsing()) {
                    file.setSelected(file.getType() != 8);
                }
            }
        } else {
            for (RouterSmbFile file : routerGridFiles) {
                if (!file.isUsing()) {
                    file.setSelected(file.getType() != 8);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateChosenSize();
        updateSelectionTitle();
    }

    private int countSelectable() {
        int count = 0;
        if (where == 1) {
            for (PhoneFile file : phoneGridFiles) {
                // Same tests as selectAll plus the empty-path filter, so after selectAll the
                // selected real-file count equals this count and the label flips to all_no_choose.
                if (!file.isUsing() && file.getType() != 8 && !TextUtils.isEmpty(file.getPath())) {
                    count++;
                }
            }
        } else {
            for (RouterSmbFile file : routerGridFiles) {
                if (!file.isUsing() && file.getType() != 8 && !TextUtils.isEmpty(file.getPath())) {
                    count++;
                }
            }
        }
        return count;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent2 event) {
        // Marks the first grid entry with the event file's path as in use; with no match nothing
        // changes.
        for (PhoneFile file : phoneGridFiles) {
            if (event.getPhoneFile().getPath().equals(file.getPath())) {
                file.setUsing(true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent event) {
        // Only a file shown here triggers the delete path, using the event's own file object.
        for (PhoneFile file : phoneGridFiles) {
            if (event.getFile().getPath().equals(file.getPath())) {
                List<PhoneFile> files = new ArrayList<>();
                files.add(event.getFile());
                onFilesDeleted2(files);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterFileSelectEvent event) {
        for (RouterSmbFile file : routerGridFiles) {
            if (event.getFile().getPath().equals(file.getPath())) {
                file.setUsing(true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterFileEvent event) {
        for (RouterSmbFile file : routerGridFiles) {
            if (event.getFile().getPath().equals(file.getPath())) {
                List<RouterSmbFile> files = new ArrayList<>();
                files.add(event.getFile());
                onFilesDeleted(files);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectedEvent event) {
        boolean isConnected = event.getConnected();
        pointImage.setVisibility(isConnected ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileListLoadedEvent event) {
        if (where == 1) {
            List<PhoneFile> files = new ArrayList<>();
            // Collects the grid's own objects for the paths in the event, so removeAll in
            // onFilesDeleted2 removes the instances actually shown; nothing happens for router
            // files or when no path matches.
            for (PhoneFile file : event.getFiles()) {
                for (PhoneFile file1 : phoneGridFiles) {
                    if (file.getPath().equals(file1.getPath())) {
                        files.add(file1);
                        break;
                    }
                }
            }
            if (files.size() > 0) {
                onFilesDeleted2(files);
            }
        }
    }

    @Override
    public void onFilesSelected(List<RouterSmbFile> files) {
        // Replaces the router list, then builds the grid before the adapter is created over it.
        routerFiles = files;
        buildDateGrid();
        setupAdapter();
    }

    @Override
    public void showLoading(int res) {
        showDialog(res);
    }

    @Override
    public void updateLoadingTip(int res) {
        // do nothing
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onCheckFinished() {
        // 所有文件选择使用中状态loading完成事件
        transferring = false;
        hideLoading();
        // pendingPosition is a grid index from the long press; the item is selected only if the
        // check did not mark it in use, and pendingSelect is cleared in either case.
        if (pendingSelect && !phoneGridFiles.get(pendingPosition).isUsing()) {
            phoneGridFiles.get(pendingPosition).setSelected(true);
            updateChosenSize();
            updateSelectionTitle();
        }
        adapter.notifyDataSetChanged();
        pendingSelect = false;
    }

    @Override
    public void onDownloadResult(boolean success, PhoneFile file) {
        // do nothing
    }

    @Override
    public void onDownloadClicked() {
        // Downloads go to a fixed folder under external storage; a missing folder needs
        // confirmation before tasks are recorded.
        final File file = new File(Environment.getExternalStorageDirectory() + "/my sample router/");
        if (!file.exists()) {
            DialogManager.getInstance().showFlaggedConfirmDialogFull(getActivity(),
                    true,
                    R.string.create_new_download_folder,
                    String.format(getResources().getString(R.string.create_new_download_folder_tip),
                            "my sample router"),
                    com.quarinor.communitynative.R.string.sure,
                    R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {

                        @Override
                        public void onConfirm() {
                            // After creating the folder, a media scanner broadcast for it is sent
                            // before the downloads are recorded; cancelling records nothing.
                            file.mkdir();
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory() +
                                            "/my sample router/")));
                            showLoading(R.string.add_tasks);
                            SmbFileManager.getInstance().recordDownloads(getSelectedRouterFiles());
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
        } else {
            showLoading(R.string.add_tasks);
            SmbFileManager.getInstance().recordDownloads(getSelectedRouterFiles());
        }

    }

    @Override
    public void onUploadClicked() {
        // Passes only selected real phone files; onOperationStarted and onOperationFinished show
        // and close the progress.
        StorageFileManager.getInstance().uploadFilesIfReady(getContext(), getSelectedPhoneFiles());
    }

    @Override
    public void onDeleteClicked() {
        // Nothing is deleted until the user confirms; the delete callbacks below hide the dialog
        // shown on confirm.
        DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_file,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        showLoading(R.string.delete_file);
                        if (where == 1) {
                            StorageFileManager.getInstance().deleteFiles(getSelectedPhoneFiles());
                        } else {
                            SmbFileManager.getInstance().deleteFromDevice(getSelectedRouterFiles());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    @Override
    public void onScanFinished() {
        transferring = false;
        hideLoading();
        // Router counterpart of onCheckFinished, indexing routerGridFiles with the pending
        // long-press position.
        if (pendingSelect && !routerGridFiles.get(pendingPosition).isUsing()) {
            routerGridFiles.get(pendingPosition).setSelected(true);
            updateChosenSize();
            updateSelectionTitle();
        }
        adapter.notifyDataSetChanged();
        pendingSelect = false;
    }

    @Override
    public void onFilesLoaded(List<RouterSmbFile> files) {
        // do nothing
    }

    @Override
    public void onFilesDeleted(List<RouterSmbFile> files) {
        hideLoading();
        // Select mode is left first, clearing selection before the list is changed.
        exitSelectMode();
        int i;
        routerGridFiles.removeAll(files);
        // After removal a row can start with one date and run into the next; for each row,
        // placeholders with the row's first date are inserted at the first index whose date
        // differs. Example: A1,A2,A3,p,B1,B2,p,p with A2 deleted becomes A1,A3,p,B1,B2,p,p; row 0
        // differs at index 3, so one placeholder is inserted there, giving A1,A3,p,p,B1,B2,p,p.
        int rowCount = routerGridFiles.size() / 4;
        for (i = 0; i < rowCount; i++) {
            String date = routerGridFiles.get(i * 4).getFormatDate();
            if (!date.equals(routerGridFiles.get(i * 4 + 1).getFormatDate())) {
                routerGridFiles.add(i * 4 + 1, new RouterSmbFile(date));
                routerGridFiles.add(i * 4 + 1, new RouterSmbFile(date));
                routerGridFiles.add(i * 4 + 1, new RouterSmbFile(date));
            } else if (!date.equals(routerGridFiles.get(i * 4 + 2).getFormatDate())) {
                routerGridFiles.add(i * 4 + 2, new RouterSmbFile(date));
                routerGridFiles.add(i * 4 + 2, new RouterSmbFile(date));
            } else if (!date.equals(routerGridFiles.get(i * 4 + 3).getFormatDate())) {
                routerGridFiles.add(i * 4 + 3, new RouterSmbFile(date));
            }
        }
        // 移除以占位文件开头的行
        for (i = 0; i < routerGridFiles.size() / 4; i++) {
            if (TextUtils.isEmpty(routerGridFiles.get(i * 4).getPath())) {
                routerGridFiles.remove(i * 4);
                routerGridFiles.remove(i * 4);
                routerGridFiles.remove(i * 4);
                routerGridFiles.remove(i * 4);
                i -= 1;
            }
        }
        adapter.notifyDataSetChanged();

        // Sends the deleted list through the manager with code 10 so other screens can update.
        SmbFileManager.getInstance().postFileEvent(10, files);
    }

    @Override
    public void onFilesDeleted2(List<PhoneFile> files) {
        hideLoading();
        exitSelectMode();
        int i;
        // Phone counterpart of onFilesDeleted; events for single files and file lists also lead
        // here.
        phoneGridFiles.removeAll(files);
        int rowCount = phoneGridFiles.size() / 4;

        for (i = 0; i < rowCount; i++) {
            String date = phoneGridFiles.get(i * 4).getFormatDate();
            if (!date.equals(phoneGridFiles.get(i * 4 + 1).getFormatDate())) {
                phoneGridFiles.add(i * 4 + 1, new PhoneFile(date));
                phoneGridFiles.add(i * 4 + 1, new PhoneFile(date));
                phoneGridFiles.add(i * 4 + 1, new PhoneFile(date));
            } else if (!date.equals(phoneGridFiles.get(i * 4 + 2).getFormatDate())) {
                phoneGridFiles.add(i * 4 + 2, new PhoneFile(date));
                phoneGridFiles.add(i * 4 + 2, new PhoneFile(date));
            } else if (!date.equals(phoneGridFiles.get(i * 4 + 3).getFormatDate())) {
                phoneGridFiles.add(i * 4 + 3, new PhoneFile(date));
            }
        }
        // 移除以占位文件开头的行
        for (i = 0; i < phoneGridFiles.size() / 4; i++) {
            if (TextUtils.isEmpty(phoneGridFiles.get(i * 4).getPath())) {
                phoneGridFiles.remove(i * 4);
                phoneGridFiles.remove(i * 4);
                phoneGridFiles.remove(i * 4);
                phoneGridFiles.remove(i * 4);
                i -= 1;
            }
        }
        adapter.notifyDataSetChanged();
        // Broadcasts the deleted phone files with code 10 on EventBus.
        EventBus.getDefault().post(new PhoneFileListEvent(10, files));
    }

    @Override
    public void onOperationStarted() {
        showLoading(R.string.add_tasks);
    }

    @Override
    public void onOperationFinished() {
        exitSelectMode();
        hideLoading();
        // The snackbar action opens the transfer list with type 1 after uploads;
        // onDownloadFinished uses type 0.
        DeviceUtils.showActionSnackbar(getView(), R.string.tip_uploading, R.string.check_task, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("type", 1);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, ImagesByDateFragment.this, new StorageTransferListFragment(), data);
            }
        });
    }

    @Override
    public void onDownloadFinished() {
        exitSelectMode();
        hideLoading();
        DeviceUtils.showActionSnackbar(getView(), R.string.tip_downloading, R.string.check_task, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("type", 0);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, ImagesByDateFragment.this, new StorageTransferListFragment(), data);
            }
        });
    }

    @Override
    public void onPhoneSelectionChanged() {
        updateChosenSize();
        updateSelectionTitle();
    }

    @Override
    public void onRouterSelectionChanged() {
        updateChosenSize();
        updateSelectionTitle();
    }

    @Override
    public void onPhoneFileClicked(String path) {
        // Placeholders are left out and the index counts real files only; e.g. grid A1,A2,p,p,B1
        // with B1 tapped gives position 2. A path that is not found leaves position 0.
        int position = 0;
        int i = 0;
        List<PhoneFile> newFiles = new ArrayList<>();
        for (PhoneFile file : phoneGridFiles) {
            if (!TextUtils.isEmpty(file.getPath())) {
                newFiles.add(file);
                if (path.equals(file.getPath())) {
                    position = i;
                }
                i++;
            }
        }

        Bundle data = new Bundle();
        data.putInt("where", where);
        data.putInt("position", position);
        data.putBoolean("fromTransform", false);
        data.putSerializable("files", (ArrayList<PhoneFile>) newFiles);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowsePhotoFragment(), data);
    }

    @Override
    public void onRouterFileClicked(String path) {
        int position = 0;
        int i = 0;
        List<RouterSmbFile> newFiles = new ArrayList<>();
        for (RouterSmbFile file : routerGridFiles) {
            if (!TextUtils.isEmpty(file.getPath())) {
                newFiles.add(file);
                if (path.equals(file.getPath())) {
                    position = i;
                }
                i++;
            }
        }

        Bundle data = new Bundle();
        data.putInt("where", where);
        data.putInt("position", position);
        data.putBoolean("fromTransform", false);
        data.putSerializable("files", (ArrayList<RouterSmbFile>) newFiles);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowsePhotoFragment(), data);
    }

    @Override
    public void onItemLongPressed(int position) {
        // Records the grid position, then starts the in-use check; the check callbacks select the
        // item once it is known not to be in use.
        pendingSelect = true;
        pendingPosition = position;
        enterSelectMode();
    }

}
