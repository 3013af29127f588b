/*
 * Shows one list of files, either the phone's local files or files on a router share reached over
 * SMB, and lets the user open them, move through folders, and select files to upload, download or
 * delete. initData reads the mode from the arguments and fills phoneFiles or routerFiles.
 * StorageFileManager or SmbFileManager then report results back through the listener methods, and
 * EventBus events do the same. Each result changes those lists in place and then refreshes the
 * adapter, title and empty view. Select mode always starts with a usage check, so files that are
 * busy uploading or downloading cannot be chosen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FileListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.OpenSmbVideoEvent;
import com.quarinor.zlapp.events.PhoneFileEvent;
import com.quarinor.zlapp.events.PhoneFileEvent2;
import com.quarinor.zlapp.events.PhoneFileListEvent;
import com.quarinor.zlapp.events.PhoneFileListLoadedEvent;
import com.quarinor.zlapp.events.PhoneFileListRefreshEvent;
import com.quarinor.zlapp.events.RouterFileEvent;
import com.quarinor.zlapp.events.RouterFileSelectEvent;
import com.quarinor.zlapp.events.ConnectedEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.manager.SmbFileManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.FileFunctionView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.smb.SmbFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseFileFragment extends BaseFragment implements FileListAdapter.OnItemClickListener, LoadingView, StorageFileManager.StorageListener, SmbFileManager.FileListListener, SmbFileManager.LoadedFilesListener, FileFunctionView.FunctionActionListener {

    private RecyclerView rvFile;
    private RelativeLayout rlNoFile;
    private FileFunctionView fileFunctionView;

    /**
     * Title format for select mode; String.format fills in the number of selected items, so 3
     * selected files give the same text with 3 in place of %d.
     */
    private static final String selectedCountFormat = "已选%d项";

    /**
     * Button that opens the transfer list; updateEmptyView moves it between two layouts.
     */
    private RelativeLayout rlTransform;
    private TextView tvLeft, tvRight;
    /**
     * ivPoint is shown or hidden from AppPreferences at bind time and again on each
     * ConnectedEvent.
     */
    private ImageView ivBack, ivEdit, ivPoint;
    private TextView tvTitle;
    private FileListAdapter fileAdapter;

    /**
     * 1 browses phone files through StorageFileManager, and 2 browses router files through SmbFileManager.
     * Every mode branch keys on these two values.
     */
    private int browseMode;
    /**
     * Title shown outside select mode; loadPhoneDirectory and loadRouterDirectory overwrite it
     * with the current folder's name.
     */
    private String title;
    /**
     * Fixed folder under external storage that onDownloadClicked requires to exist before it
     * records downloads.
     */
    private static final String routerFolderPath = "/my acmenet router/";

    /**
     * phoneFiles and routerFiles are only cleared, added to or removed from, never reassigned, and
     * the adapter is built over these same list objects.
     */
    private List<PhoneFile> phoneFiles = new ArrayList<>();
    private List<RouterSmbFile> routerFiles = new ArrayList<>();
    /**
     * Phone mode's top-level list from the arguments, kept unsorted so goBack can rebuild the top
     * level after the user leaves a folder.
     */
    private List<PhoneFile> allPhoneFiles = new ArrayList<>();
    /**
     * Folder history; in phone mode it is empty at the top level, and in router mode without
     * classify its first entry is the starting path, so goBack leaves the fragment once one or
     * zero entries remain.
     */
    private List<String> pathStack = new ArrayList<>();
    /**
     * True from enterSelectMode until the usage check reports back; onDestroy uses it to cancel a
     * check still running.
     */
    private boolean operationPending;
    private boolean longPressed;
    /**
     * longPressed and longPressPosition carry a long-press across the asynchronous usage check, so
     * the pressed item can be selected only after its busy state is known.
     */
    private int longPressPosition;
    /**
     * Set from the arguments; it decides how files are loaded in router mode and which event is
     * posted after a delete.
     */
    private boolean classify = false;

    /**
     * transformParams is the layout from the XML, captured so it can be restored;
     * transformParamsEmpty is used when the list is empty.
     */
    private RelativeLayout.LayoutParams transformParams;
    private RelativeLayout.LayoutParams transformParamsEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_file, container, false);
        return initView(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            StorageFileManager.getInstance().setStorageListener(this);
            SmbFileManager.getInstance().setFileListListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        if (operationPending) {
            if (browseMode == 1) {
                StorageFileManager.getInstance().stopChecking();
            } else {
                SmbFileManager.getInstance().cancelCheck();
            }
        }
        if (browseMode == 2) {
            SmbFileManager.getInstance().cancelLoading();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View vBase) {
        super.bindViews(vBase);
        ivBack = vBase.findViewById(R.id.iv_back);
        tvTitle = (TextView) vBase.findViewById(R.id.tv_title);
        tvRight = vBase.findViewById(R.id.tv_right);
        tvLeft = vBase.findViewById(R.id.tv_left);
        ivEdit = vBase.findViewById(R.id.iv_edit);
        rlTransform = vBase.findViewById(R.id.rl_transform);
        ivPoint = vBase.findViewById(R.id.iv_point);
        rvFile = vBase.findViewById(R.id.rv_file);
        fileFunctionView = vBase.findViewById(R.id.ffv);
        rlNoFile = vBase.findViewById(R.id.rl_nofile);
        transformParams = (RelativeLayout.LayoutParams) rlTransform.getLayoutParams();
        // A square box one action-bar icon wide, pinned to the right edge and centred vertically
        // with an 8dp right margin. updateEmptyView uses it when the edit icon is hidden.
        transformParamsEmpty = new RelativeLayout.LayoutParams((int) getActivity().getResources().getDimension(com.quarinor.communitynative.R.dimen.actionbar_icon_width), (int) getActivity().getResources().getDimension(com.quarinor.communitynative.R.dimen.actionbar_icon_width));
        transformParamsEmpty.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        transformParamsEmpty.addRule(RelativeLayout.CENTER_VERTICAL);
        transformParamsEmpty.rightMargin = DeviceUtils.dpToPx(getContext(), 8f);

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        rlTransform.setOnClickListener(this);
        fileFunctionView.setFileFuncitonListerner(this);

        // The initial dot state comes from preferences; later changes arrive as ConnectedEvent.
        ivPoint.setVisibility(AppPreferences.getInstance().isShowPoint() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        Bundle data = getArguments();
        // 1 or 2 here picks the branch below and is passed to the adapter; other values leave both
        // lists empty and skip listener setup.
        browseMode = data.getInt("where");
        title = data.getString("title");
        classify = data.getBoolean("classify", false);
        tvTitle.setText(title);
        if (browseMode == 1) {
            fileFunctionView.setType(FileFunctionView.FunctionType.UPLOAD_DELETE);
            // phoneFiles gets a sorted copy, so allPhoneFiles keeps the argument list unchanged
            // for goBack.
            allPhoneFiles = (List<PhoneFile>) data.getSerializable("files");
            phoneFiles.addAll(allPhoneFiles);
            Collections.sort(phoneFiles, new PhoneFile.ComparatorByTypeAndDate());

            updateEmptyView();
            StorageFileManager.getInstance().setStorageListener(this);
        } else if (browseMode == 2) {
            fileFunctionView.setType(FileFunctionView.FunctionType.DOWNLOAD_DELETE);
            // In classify mode the given router files are loaded as a set and arrive later through
            // a callback. Otherwise the given path is listed as a directory and becomes the first
            // pathStack entry.
            if (classify) {
                showLoading(R.string.loading);
                SmbFileManager.getInstance().setLoadedFilesListener(this);
                // The raw ArrayList from the arguments goes straight to loadFiles; the argument
                // bundle is emptied right after handing it over.
                SmbFileManager.getInstance().loadFiles((ArrayList) data.getSerializable("files"));
                getArguments().clear();
            } else {
                // A "/" is appended to the path, so a start path of "/share" is listed as
                // "/share/" and stored the same way on pathStack.
                loadRouterDirectory(data.getString("path") + "/");
                pathStack.add(data.getString("path") + "/");
            }
            SmbFileManager.getInstance().setFileListListener(this);
        }

        // Built after the mode branches; the router branches only start asynchronous loads, and
        // the results reach the adapter through the callbacks.
        fileAdapter = new FileListAdapter(getContext(), browseMode, phoneFiles, routerFiles);
        fileAdapter.setOnItemClickListener(this);
        rvFile.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFile.setAdapter(fileAdapter);

        rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Thumbnails are hidden while the list moves and turned back on at idle, where a
                // full refresh redraws the rows that skipped them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fileAdapter.setThumbnailsHidden(false);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    fileAdapter.setThumbnailsHidden(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_right:
                // The right button toggles by comparing its current label with the select-all
                // text. refreshTitle also rewrites this label after each selection change.
                if (tvRight.getText().toString().equals(getResources().getString(R.string.all_choose))) {
                    // With nothing selectable, such as only folders or busy files, a toast is
                    // shown and the label stays as it is.
                    if (countSelectable() == 0) {
                        DeviceUtils.showToast(getContext(), R.string.cannot_select);
                        break;
                    }
                    selectAll();
                    tvRight.setText(R.string.all_no_choose);
                } else {
                    deselectAll();
                    tvRight.setText(R.string.all_choose);
                }
                break;
            case R.id.iv_edit:
                enterSelectMode();
                break;
            case R.id.tv_left:
                exitSelectMode();
                break;
            case R.id.rl_transform:
                // Passing this fragment lets FragmentStackUtils place the transfer list on top of
                // it in the rootView container.
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new StorageTransferListFragment(), null);
                break;
        }
    }

    @Override
    public void onDownloadClicked() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + routerFolderPath);
        if (!dir.exists()) {
            DialogManager.getInstance().showFlaggedConfirmDialogFull(getActivity(), true, R.string.create_new_download_folder, String.format(getResources().getString(R.string.create_new_download_folder_tip), "my acmenet router"), com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    // mkdir creates only the last path segment; if it returns false, no loading
                    // dialog or download is started.
                    if (dir.mkdir()) {
                        showLoading(R.string.add_tasks);
                        // Completion is reported through onDownloadFinished, which leaves select
                        // mode and offers a link to the transfer list.
                        SmbFileManager.getInstance().recordDownloads(getSelectedRouterFiles());
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            showLoading(R.string.add_tasks);
            SmbFileManager.getInstance().recordDownloads(getSelectedRouterFiles());
        }
    }

    @Override
    public void onUploadClicked() {
        // StorageFileManager decides if the upload can start; it reports back through
        // onOperationStarted and onOperationFinished.
        StorageFileManager.getInstance().uploadFilesIfReady(getContext(), getSelectedPhoneFiles());
    }

    @Override
    public void onDeleteClicked() {
        // After confirmation, phone deletes are reported in onFilesDeleted2 and router deletes in
        // onFilesDeleted; both hide the loading dialog.
        DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_file, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onConfirm() {
                showLoading(R.string.delete_file);
                if (browseMode == 1) {
                    StorageFileManager.getInstance().deleteFiles(getSelectedPhoneFiles());
                } else {
                    SmbFileManager.getInstance().deleteFromDevice(getSelectedRouterFiles());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // file type 8 is a folder, 10 an image
        if (browseMode == 1) {
            PhoneFile file = phoneFiles.get(position);
            // In select mode a tap toggles only a file that is neither busy nor a folder. A busy
            // file gives a toast for using type 1 or 0, and a folder gives its own toast.
            if (fileAdapter.isSelectMode()) {
                if (!file.isUsing() && file.getType() != 8) {
                    file.setSelected(!file.isSelected());
                    fileAdapter.notifyItemChanged(position);
                    updateSelectedSize();
                } else if (file.isUsing() && file.getType() != 8) {
                    if (file.getUsingType() == 1) {
                        DeviceUtils.showToast(getContext(), R.string.file_uploading);
                    } else if (file.getUsingType() == 0) {
                        DeviceUtils.showToast(getContext(), R.string.file_downloading);
                    }
                } else if (file.getType() == 8) {
                    DeviceUtils.showToast(getContext(), R.string.cannot_select_folder);
                }
            } else {
                switch (file.getType()) {
                    case 8:
                        // The folder path is pushed before loading, so goBack can reload the entry
                        // below it later.
                        pathStack.add(file.getPath());
                        loadPhoneDirectory(file.getPath());
                        break;
                    case 10:
                        // The photo viewer gets a one-item list at position 0, so it shows only
                        // the tapped image.
                        Bundle bundle = new Bundle();
                        bundle.putInt("where", browseMode);
                        bundle.putInt("position", 0);
                        bundle.putBoolean("fromTransform", false);
                        ArrayList<PhoneFile> images = new ArrayList<>();
                        images.add(file);
                        bundle.putSerializable("files", images);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowsePhotoFragment(), bundle);
                        break;
                    case 12:
                        DeviceUtils.showToast(getContext(), R.string.cannot_open);
                        break;
                    case 13:
                        DeviceUtils.showToast(getContext(), R.string.cannot_decompress);
                        break;
                    default:
                        // Any other type is handed to StorageFileManager to open.
                        StorageFileManager.getInstance().openFile(getContext(), file);
                        break;
                }
            }
            // Runs after each tap so the select-mode count or a new folder title appears at once.
            refreshTitle();

        } else if (browseMode == 2) {
            RouterSmbFile file = routerFiles.get(position);
            if (fileAdapter.isSelectMode()) {
                if (!file.isUsing() && file.getType() != 8) {
                    file.setSelected(!file.isSelected());
                    fileAdapter.notifyItemChanged(position);
                    updateSelectedSize();
                } else if (file.isUsing() && file.getType() != 8) {
                    if (file.getUsingType() == 1) {
                        DeviceUtils.showToast(getContext(), R.string.file_uploading);
                    } else if (file.getUsingType() == 0) {
                        DeviceUtils.showToast(getContext(), R.string.file_downloading);
                    }
                } else if (file.getType() == 8) {
                    DeviceUtils.showToast(getContext(), R.string.cannot_select_folder);
                }
            } else {
                if (file.getType() == 8) {
                    // The stored entry gets a trailing "/" while the load uses the bare path.
                    // Going back later reloads the stored form, for example "/share/docs/".
                    pathStack.add(file.getPath() + "/");
                    loadRouterDirectory(file.getPath());
                } else if (file.getType() == 11 || file.getType() == 14 || file.getType() == 15) {
                    // For types 11, 14 and 15, the file is fetched first and then opened locally
                    // in onDownloadResult.
                    showLoading(R.string.loading);
                    SmbFileManager.getInstance().downloadFile(getContext(), file);
                } else if (file.getType() == 9) {
                    // The event key is the name without its last extension plus the size, so
                    // "clip.mp4" of size 2048 gives "clip2048".
                    String path = file.getName().substring(0, file.getName().lastIndexOf("."))+file.getSize();
                    EventBus.getDefault().post(new OpenSmbVideoEvent(path));
                } else if (file.getType() == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("where", browseMode);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("fromTransform", false);
                    ArrayList<RouterSmbFile> images = new ArrayList<>();
                    images.add(file);
                    bundle.putSerializable("files", images);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowsePhotoFragment(), bundle);
                } else if (file.getType() == 13) {
                    DeviceUtils.showToast(getContext(), R.string.cannot_decompress);
                } else if (file.getType() == 12) {
                    DeviceUtils.showToast(getContext(), R.string.cannot_open);
                }
            }
            refreshTitle();
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        longPressed = true;
        longPressPosition = position;
        enterSelectMode();
    }

    private void enterSelectMode() {
        // The usage check runs in the background while a loading dialog covers the list, so
        // nothing can be selected before busy files are marked.
        operationPending = true;
        showLoading(R.string.loading);
        if (browseMode == 1) {
            StorageFileManager.getInstance().checkUsage(phoneFiles);
        } else {
            SmbFileManager.getInstance().checkUsing(routerFiles);
        }
        ivEdit.setVisibility(View.GONE);
        rlTransform.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        fileFunctionView.setVisibility(View.VISIBLE);
        fileAdapter.setSelectMode(true);
        refreshTitle();
        updateSelectedSize();
    }

    /**
     * Restores the normal toolbar, clears every selection, and puts the stored title back.
     */
    private void exitSelectMode() {
        ivEdit.setVisibility(View.VISIBLE);
        rlTransform.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        tvLeft.setVisibility(View.GONE);
        fileFunctionView.setVisibility(View.GONE);
        tvTitle.setText(title);
        fileAdapter.setSelectMode(false);
        deselectAll();
        refreshTitle();
        updateSelectedSize();
    }

    /**
     * Leaves select mode first if it is on. Otherwise it steps one folder back through pathStack,
     * and leaves the fragment when no folder is left to return to.
     */
    public void goBack() {
        if (fileAdapter.isSelectMode()) {
            exitSelectMode();
        } else {
            if (browseMode == 1) {
                // The entry below the top is reloaded before the top is popped. With ["/a",
                // "/a/b"], "/a" is loaded and the stack becomes ["/a"].
                if (pathStack.size() > 1) {
                    loadPhoneDirectory(pathStack.get(pathStack.size() - 2));
                    pathStack.remove(pathStack.size() - 1);
                } else if (pathStack.size() == 1) {
                    // With one entry, the user is in a first-level folder, so the original list
                    // from the arguments is restored and the argument title is used again.
                    phoneFiles.clear();
                    phoneFiles.addAll(allPhoneFiles);
                    Collections.sort(phoneFiles, new PhoneFile.ComparatorByTypeAndDate());
                    fileAdapter.notifyDataSetChanged();
                    pathStack.remove(0);
                    updateEmptyView();
                    title	= getArguments().getString("title");
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
                refreshTitle();
            } else {
                if (pathStack.size() > 1) {
                    // In router mode the stack's first entry is the starting folder, so at size 1
                    // the fragment is closed rather than showing an empty top level.
                    loadRouterDirectory(pathStack.get(pathStack.size() - 2));
                    pathStack.remove(pathStack.size() - 1);
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
            }
        }
    }

    /**
     * Lists the folder on the calling thread and replaces phoneFiles with the sorted result.
     */
    private void loadPhoneDirectory(String path) {
        List<PhoneFile> files = new ArrayList<>();
        File path_f = new File(path);
        File[] fs = path_f.listFiles();
        // listFiles returns null for an unreadable path or one that is not a directory; that case
        // shows as an empty folder.
        if (fs == null) {
            fs = new File[0];
        }
        for (File f : fs) {
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                // For folders, the size field holds the child count, or 0 when the children cannot
                // be read, and the type is 8.
                files.add(new PhoneFile(f.getPath(), f.getName(), children == null ? 0 : children.length, f.lastModified(), 8));
            } else {
                files.add(new PhoneFile(f.getPath(), f.getName(), f.length(), f.lastModified(), FileUtils2.getFileTypeByName(f.getPath())));
            }
        }
        phoneFiles.clear();
        phoneFiles.addAll(files);
        Collections.sort(phoneFiles, new PhoneFile.ComparatorByTypeAndDate());
        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
        // The title is the folder's last path segment with the phone suffix, so "/sdcard/DCIM"
        // gives "DCIM" followed by the suffix.
        title = path_f.getName() + "(手机)";
    }

    private void loadRouterDirectory(String path) {
        // The listing arrives asynchronously through a SmbFileManager callback, which hides this
        // loading dialog.
        showLoading(R.string.loading);
        SmbFile dir = SmbUtils.getSmbFile(path);
        // An SmbFile name for a directory ends in "/", and the last character is cut off, so
        // "Movies/" becomes "Movies" before the storage suffix is added.
        title = dir.getName().substring(0, dir.getName().length() - 1) + "(存储设备)";

        SmbFileManager.getInstance().listDirectory(dir);
    }

    /**
     * Builds a new list on each call by scanning phoneFiles for the selected flag; the order is
     * the display order.
     */
    private List<PhoneFile> getSelectedPhoneFiles() {
        List<PhoneFile> selectedPhoneFiles = new ArrayList<>();
        for (PhoneFile phoneFile : phoneFiles) {
            if (phoneFile.isSelected()) {
                selectedPhoneFiles.add(phoneFile);
            }
        }
        return selectedPhoneFiles;
    }

    private List<RouterSmbFile> getSelectedRouterFiles() {
        List<RouterSmbFile> selectedRouterFiles = new ArrayList<>();
        for (RouterSmbFile routerSmbFile : routerFiles) {
            if (routerSmbFile.isSelected()) {
                selectedRouterFiles.add(routerSmbFile);
            }
        }
        return selectedRouterFiles;
    }

    private void selectAll() {
        // Busy files keep their current state, folders are set to unselected, and every other file
        // is selected.
        if (browseMode == 1) {
            for (PhoneFile phoneFile : phoneFiles) {
                if (!phoneFile.isUsing()) {
                    phoneFile.setSelected(phoneFile.getType() != 8);
                }
            }
        } else {
            for (RouterSmbFile routerSmbFile : routerFiles) {
                if (!routerSmbFile.isUsing()) {
                    routerSmbFile.setSelected(routerSmbFile.getType() != 8);
                }
            }
        }
        fileAdapter.notifyDataSetChanged();
        updateSelectedSize();
        refreshTitle();
    }

    /**
     * Counts the entries that can be selected, meaning not busy and not a folder. The select-all
     * button and refreshTitle compare the selection against this number.
     */
    private int countSelectable() {
        int count = 0;
        if (browseMode == 1) {
            for (PhoneFile phoneFile : phoneFiles) {
                if (!phoneFile.isUsing() && phoneFile.getType() != 8) {
                    count++;
                }
            }
        } else {
            for (RouterSmbFile routerSmbFile : routerFiles) {
                if (!routerSmbFile.isUsing() && routerSmbFile.getType() != 8) {
                    count++;
                }
            }
        }
        return count;
    }

    private void deselectAll() {
        if (browseMode == 1) {
            for (PhoneFile phoneFile : phoneFiles) {
                phoneFile.setSelected(false);
            }
        } else {
            for (RouterSmbFile routerSmbFile : routerFiles) {
                routerSmbFile.setSelected(false);
            }
        }
        fileAdapter.notifyDataSetChanged();
        updateSelectedSize();
        refreshTitle();
    }

    private void refreshTitle() {
        // In select mode the title shows the selected count, and the right button offers
        // deselect-all once every selectable file is chosen. For example, 3 of 3 selectable files
        // gives deselect-all, and 2 of 3 gives select-all.
        if (fileAdapter.isSelectMode()) {
            if (browseMode == 1) {
                int selectSize = getSelectedPhoneFiles().size();
                tvTitle.setText(String.format(selectedCountFormat, getSelectedPhoneFiles().size()));
                tvRight.setText(selectSize == countSelectable() ? R.string.all_no_choose : R.string.all_choose);
            } else {
                int selectSize = getSelectedRouterFiles().size();
                tvTitle.setText(String.format(selectedCountFormat, getSelectedRouterFiles().size()));
                tvRight.setText(selectSize == countSelectable() ? R.string.all_no_choose : R.string.all_choose);
            }
        } else {
            tvTitle.setText(title);
        }
    }

    /**
     * Sums the sizes of the selected entries for the bottom bar and enables delete only when at
     * least one entry is selected. Selected sizes of 100 and 250 give 350 with a count of 2.
     */
    private void updateSelectedSize() {
        if (browseMode == 1) {
            long totalSize = 0;
            for (PhoneFile phoneFile : phoneFiles) {
                // For folders the size field holds a child count, but folders can never be
                // selected, so only real file lengths are added.
                totalSize = phoneFile.isSelected() ? totalSize + phoneFile.getSize() : totalSize;
            }
            fileFunctionView.setDeletable(getSelectedPhoneFiles().size() > 0);
            fileFunctionView.setChosenFileSize(totalSize, getSelectedPhoneFiles().size());
        } else {
            long totalSize = 0;
            for (RouterSmbFile routerSmbFile : routerFiles) {
                totalSize = routerSmbFile.isSelected() ? totalSize + routerSmbFile.getSize() : totalSize;
            }
            fileFunctionView.setDeletable(getSelectedRouterFiles().size() > 0);
            fileFunctionView.setChosenFileSize(totalSize, getSelectedRouterFiles().size());
        }
    }

    private void updateEmptyView() {
        if (browseMode == 1) {
            rlNoFile.setVisibility(phoneFiles.size() > 0 ? View.GONE : View.VISIBLE);
            ivEdit.setVisibility(phoneFiles.size() > 0 ? View.VISIBLE : View.GONE);

            // When the list is empty the edit icon is hidden, and the transfer button takes the
            // square layout pinned to the right.
            rlTransform.setLayoutParams(phoneFiles.size() > 0 ? transformParams : transformParamsEmpty);
        } else {
            rlNoFile.setVisibility(routerFiles.size() > 0 ? View.GONE : View.VISIBLE);
            ivEdit.setVisibility(routerFiles.size() > 0 ? View.VISIBLE : View.GONE);

            rlTransform.setLayoutParams(routerFiles.size() > 0 ? transformParams : transformParamsEmpty);
        }
    }

    @Override
    public void onFilesLoaded(List<RouterSmbFile> files) {
        hideLoading();
        routerFiles.clear();
        routerFiles.addAll(files);
        Collections.sort(routerFiles, new RouterSmbFile.ComparatorByTypeAndDate());
        fileAdapter.notifyDataSetChanged();
        rlNoFile.setVisibility(routerFiles.size() > 0 ? View.GONE : View.VISIBLE);
        refreshTitle();
        updateEmptyView();
    }

    @Override
    public void onDownloadResult(boolean success, PhoneFile phoneFile) {
        hideLoading();
        if (success) {
            StorageFileManager.getInstance().openFile(getContext(), phoneFile);
        }
    }

    @Override
    public void onScanFinished() {
        operationPending = false;
        hideLoading();
        if (longPressed && !routerFiles.get(longPressPosition).isUsing() && routerFiles.get(longPressPosition).getType() != 8) {
            routerFiles.get(longPressPosition).setSelected(true);
        }
        updateSelectedSize();
        refreshTitle();
        // A full refresh, because the check may have changed the busy state of any row.
        fileAdapter.notifyDataSetChanged();
        longPressed = false;
    }

    @Override
    public void onFilesDeleted(List<RouterSmbFile> files) {
        hideLoading();
        exitSelectMode();
        routerFiles.removeAll(files);
        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
        if (classify && files.size() > 0) {
            SmbFileManager.getInstance().postFileEvent(files.get(0).getType(), files);
        }
    }

    @Override
    public void onDownloadFinished() {
        exitSelectMode();
        hideLoading();
        DeviceUtils.showClickableSnackbar(getView(), R.string.tip_downloading, R.string.check_task, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putInt("type", 0);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, BrowseFileFragment.this, new StorageTransferListFragment(), data);
            }
        });
    }

    @Override
    public void showLoading(int contentId) {
        showDialog(contentId);
    }

    @Override
    public void updateLoadingTip(int contentId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onCheckFinished() {
        operationPending = false;
        hideLoading();
        if (longPressed && !phoneFiles.get(longPressPosition).isUsing() && phoneFiles.get(longPressPosition).getType() != 8) {
            phoneFiles.get(longPressPosition).setSelected(true);
        }
        updateSelectedSize();
        refreshTitle();
        fileAdapter.notifyDataSetChanged();
        longPressed = false;
    }

    @Override
    public void onFilesDeleted2(List<PhoneFile> files) {
        hideLoading();

        exitSelectMode();
        phoneFiles.removeAll(files);
        fileAdapter.notifyDataSetChanged();
        updateEmptyView();
        if (classify && files.size() > 0) {
            EventBus.getDefault().post(new PhoneFileListEvent(files.get(0).getType(),files));
        } else {
            EventBus.getDefault().post(new PhoneFileListRefreshEvent(files));
        }
    }

    @Override
    public void onOperationFinished() {
        exitSelectMode();
        hideLoading();
        // The snackbar action opens the transfer list with type 1, while the download path uses
        // type 0.
        DeviceUtils.showClickableSnackbar(getView(), R.string.tip_uploading, R.string.check_task, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putInt("type", 1);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, BrowseFileFragment.this, new StorageTransferListFragment(), data);
            }
        });
    }

    @Override
    public void onOperationStarted() {
        showLoading(R.string.add_tasks);
    }

    @Override
    public void onFilesSelected(List<RouterSmbFile> files) {
        hideLoading();
        routerFiles.addAll(files);
        Collections.sort(routerFiles, new RouterSmbFile.ComparatorByTypeAndDate());
        fileAdapter.notifyDataSetChanged();
        rlNoFile.setVisibility(routerFiles.size() > 0 ? View.GONE : View.VISIBLE);
        updateEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent2 event) {
        for (PhoneFile phoneFile : phoneFiles) {
            if (event.getPhoneFile().getPath().equals(phoneFile.getPath())) {
                phoneFile.setUsing(true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent event) {
        for (PhoneFile phoneFile : phoneFiles) {
            if (event.getFile().getPath().equals(phoneFile.getPath())) {
                List<PhoneFile> files = new ArrayList<>();
                files.add(event.getFile());
                onFilesDeleted2(files);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterFileSelectEvent event) {
        for (RouterSmbFile file : routerFiles) {
            if (event.getFile().getPath().equals(file.getPath())) {
                file.setUsing(true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterFileEvent event) {
        for (RouterSmbFile file : routerFiles) {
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
        ivPoint.setVisibility(event.getConnected() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileListLoadedEvent event) {
        if (browseMode==1){
            List<PhoneFile> files = new ArrayList<>();
            for (PhoneFile file: event.getFiles()) {
                for (PhoneFile phoneFile: phoneFiles) {
                    if (file.getPath().equals(phoneFile.getPath())){
                        files.add(phoneFile);
                        break;
                    }
                }
            }
            // Nothing is done when no event file is on screen, so no delete event is posted for an
            // empty match.
            if (files.size() > 0){
                onFilesDeleted2(files);
            }
        }
    }
}
