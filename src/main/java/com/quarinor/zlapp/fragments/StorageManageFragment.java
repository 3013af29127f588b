/*
 * Lets the user browse the router's USB disks over SMB, pick files to download or delete, and
 * queue uploads that arrive as events. initData shows a loading dialog and asks
 * UsbStorageSettingsLoader for the storage list. The loader was built with this fragment as its
 * callback, so the outcome lands in onStorageList, onFinish, onPaused or onStopped. onStorageList
 * seeds pathStack with the root share, sorts storageDevices and calls loadSmbPath, which builds
 * one entry per disk. Tapping a disk or folder pushes its path and lists it through showSmbFiles,
 * and back pops pathStack. Listing runs on the executor and every change to fileItems, the
 * adapter's backing list, is posted to the UI thread.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FileListAdapter2;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FileIndexChangeEvent;
import com.quarinor.zlapp.events.FileIndexEvent;
import com.quarinor.zlapp.events.FileIndexSelectEvent;
import com.quarinor.zlapp.events.NamedTimestampEvent;
import com.quarinor.zlapp.events.RefreshStorageEvent;
import com.quarinor.zlapp.events.SyncRefreshEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.FXFile;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.presenter.UsbStorageSettingsLoader;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageResultCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TipDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the list's item-click listener, as the LoadingView the loader drives through showLoading
 * and hideLoading, and as the UsbStorageResultCallback that receives the loader's results.
 */
public class StorageManageFragment extends BaseFragment implements AdapterView.OnItemClickListener,  LoadingView,
        UsbStorageResultCallback
{
    /**
     * Static, so it is shared by every instance and outlives the fragment. onStorageList sets it
     * from the loader's flag. It picks between SmbUtils.resolveSmbFile with the saved SMB username
     * and password and plain SmbUtils.getSmbFile in loadSmbPath, openSmbPath and
     * openSmbPathWithSpace.
     */
    public static boolean useSmbAuth;
    private ListView fileListView;
    private TextView spaceText;
    private LinearLayout transferButton;
    private LinearLayout uploadButton;
    private LinearLayout deleteButton;
    private LinearLayout downloadButton;
    private LinearLayout downloadConfirmButton;
    private LinearLayout deleteConfirmButton;
    private LinearLayout transferFirstButton;
    private LinearLayout uploadFirstButton;
    private LinearLayout bottomBar;
    private LinearLayout bottomDownloadBar;
    private LinearLayout bottomDeleteBar;
    private LinearLayout bottomLayout;
    private LinearLayout bottomFirstBar;
    private ImageView pointView;
    private ImageView firstPointView;
    private View dividerLine;
    private RelativeLayout successPage;
    private RelativeLayout failSmbPage;
    private RelativeLayout failUsbPage;
    private RelativeLayout noFilePage;
    private RelativeLayout failLoadPage;
    private Button openSmbButton;
    private FileListAdapter2 fileAdapter;
    private UsbStorageSettingsLoader settingsLoader;
    private TransferManager transferDb;
    private SmbTaskManager taskStore;
    private ExecutorService executor;
    private String currentSmbPath = "";
    private List<String> pathStack = new ArrayList<String>();
    /**
     * The adapter is built with this list. The code refills it in place with clear and addAll on
     * the UI thread and then calls notifyDataSetChanged, and it never assigns a new list to the
     * field.
     */
    private List<FXFile> fileItems = new ArrayList<FXFile>();
    /**
     * onStorageList and loadSmbPath set this to false. While it is true, back leaves the fragment
     * and onStart skips the reload.
     */
    private boolean atRoot = true;  //存储列表加载前为true
    /**
     * onStorageList sets this to true when the loader gives a null path, which makes the root
     * "<gateway>/media/". It is passed to StorageSettingFragment as "isold" and it picks the
     * format of the default upload path.
     */
    private boolean isMediaRoot;  //用于区分旧版和新版，旧版是true
    /**
     * The loader's device list, sorted in place by dev name. The code matches a path to a device
     * when the path contains the device's dev string. The device's total and free values are
     * numeric strings that are parsed with Long.parseLong before formatting.
     */
    private List<UsbStorageGetModel.StorageList> storageDevices = null;
    /**
     * Created by scheduleRefresh and released by cancelRefresh. onStorageList cancels before it
     * schedules, so only one polling timer is kept at a time.
     */
    private Timer refreshTimer;
    /**
     * Formatted size figures of the disk matched most recently. If no device matches, the earlier
     * values stay in place. While either one is still "", showSmbFiles shows the path instead of
     * the space.
     */
    private String totalSpaceText="";
    private String freeSpaceText="";
    /**
     * This class only reads and clears the flag. onStart resets it to false once it has started
     * the reload.
     */
    public static boolean pendingResume=false;   //标志待resume事件，跳出popup后首先会执行onStart（）方法，所以，接受这个值的时候应该在onStart()中进行，而不能在onResume（）中进行。

    /**
     * Inflates the layout and hands the view to initView, which wires it and returns it.
     */
    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_storage_manage, viewGroup, false);
        return initView(view);
    }
    /**
     * Registers this fragment on the EventBus, looks up the views, binds the click listeners and
     * creates the worker pool and the task stores. The EventBus registration here is paired with
     * the unregister call in onDestroy.
     */
    @Override protected View initView(View view) {
        //register event bus
        EventBus.getDefault().register(this);

        fileListView = (ListView) view.findViewById(R.id.file_list);
        spaceText = (TextView) view.findViewById(R.id.space);
        transferButton = (LinearLayout) view.findViewById(R.id.transfer);
        uploadButton = (LinearLayout) view.findViewById(R.id.upload);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete);
        downloadButton = (LinearLayout) view.findViewById(R.id.download);
        downloadConfirmButton = (LinearLayout) view.findViewById(R.id.download_real);
        deleteConfirmButton = (LinearLayout) view.findViewById(R.id.delete_real);
        bottomBar=(LinearLayout)view.findViewById(com.selleria.photo.R.id.bottom);
        bottomDeleteBar=(LinearLayout)view.findViewById(R.id.bottom_delete);
        bottomDownloadBar=(LinearLayout)view.findViewById(R.id.bottom_download);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        bottomFirstBar = (LinearLayout) view.findViewById(R.id.bottom_first);
        transferFirstButton = (LinearLayout) view.findViewById(R.id.transfer_first);
        uploadFirstButton = (LinearLayout) view.findViewById(R.id.upload_first);
        dividerLine = view.findViewById(R.id.line);
        firstPointView=(ImageView)view.findViewById(R.id.point_first);
        pointView = (ImageView) view.findViewById(R.id.point);
        successPage = (RelativeLayout) view.findViewById(R.id.success_page);
        failSmbPage = (RelativeLayout) view.findViewById(R.id.failsmb_page);
        failUsbPage = (RelativeLayout) view.findViewById(R.id.failusb_page);
        noFilePage = (RelativeLayout) view.findViewById(R.id.nofile_page);
        failLoadPage = (RelativeLayout) view.findViewById(R.id.failload_page);
        openSmbButton = (Button) view.findViewById(R.id.open_smb);

        // Item taps go to onItemClick, and button and page taps go to onClick through this
        // fragment.
        fileListView.setOnItemClickListener(this);
        transferButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        deleteConfirmButton.setOnClickListener(this);
        downloadConfirmButton.setOnClickListener(this);
        openSmbButton.setOnClickListener(this);
        transferFirstButton.setOnClickListener(this);
        uploadFirstButton.setOnClickListener(this);

        // Tapping the no-disk page or the load-failure page retries loadStorages, as handled in
        // onClick.
        failUsbPage.setOnClickListener(this);
        failLoadPage.setOnClickListener(this);

        // A cached pool starts threads as tasks need them. Each SMB resolve and listing runs here
        // so that network work stays off the main thread.
        executor = Executors.newCachedThreadPool();
        // This fragment is passed both as the LoadingView and as the result callback, so the
        // loader drives the dialog and reports back through the callback methods below.
        settingsLoader = new UsbStorageSettingsLoader(this, this);
        // transferDb is the queue that tasks are enqueued into and cancelled from. taskStore keeps
        // the task records and answers the duplicate checks and task listings.
        transferDb = TransferManager.getInstance(getContext());
        taskStore = SmbTaskManager.getInstance(getContext());

        return super.initView(view);
    }
    @Override protected void initData() {
        // Makes sure the download folder exists under external storage. mkdir creates only the
        // last level, so the external storage root must already exist.
        File tempFile=new File(Environment.getExternalStorageDirectory()+"/phiwifiDownload/");
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +
                Environment.getExternalStorageDirectory()+"/phiwifiDownload/")));
        // Saves the folder as the download target. Download tasks later build their local path as
        // this path plus "/" plus the remote file name.
        AppPreferences.getInstance().setDownloadPath(tempFile.getPath());
        super.initData();

        //initialize the file list
        fileAdapter = new FileListAdapter2(getContext(), fileItems);
        // Empties the shared list before it is attached, so the first layout shows no stale rows.
        fileItems.clear();
        fileListView.setAdapter(fileAdapter);
        rightTextView.setVisibility(View.VISIBLE);

        titleView.setText(R.string.main_storage_manage);
        leftTextView.setText(R.string.cancel);
        // The loading dialog stays up until a callback or a listing result hides it.
        showLoading(R.string.linking);
        settingsLoader.loadStorages();

        fileListView.setEnabled(true);
    }

    //开始加载smb，列出各个磁盘
    public void loadSmbPath(final String smbPath)
    {
        // Resolves the root share on a worker thread and lists it. It builds one disk entry (type
        // 16) per storage device that matches a share, then posts the result to the UI thread and
        // switches the screen to the disk-list state.
        executor.execute(new Runnable() {
            @Override public void run() {
                SmbFile smbFile;
                //Adapt the router version, whether it is the first version or not
                if (useSmbAuth) {
                    //用户名,密码
                    smbFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                            AppPreferences.getInstance().getSmbPassword(), smbPath);
                } else {
                    //用户名,密码为空
                    smbFile = SmbUtils.getSmbFile(smbPath);
                }
                if (smbFile != null) {
                    // Remembers the root share without its scheme so that folder paths can later
                    // be shown relative to it.
                    currentSmbPath = smbFile.getPath().replace("smb://", "");
                    final List<FXFile> result = new ArrayList<FXFile>();
                    List<SmbFile> files = new ArrayList<SmbFile>();
                    // If listing throws, the failure page is posted but the method goes on. files
                    // stays the empty list created above, so the code falls into the final branch
                    // and only logs.
                    try {
                        files = SmbUtils.listSmbFiles(smbFile);
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    hideLoading();
                                    failLoadPage.setVisibility(View.VISIBLE);
                                    dividerLine.setVisibility(View.INVISIBLE);
                                    bottomLayout.setVisibility(View.INVISIBLE);
                                    failUsbPage.setVisibility(View.GONE);
                                    successPage.setVisibility(View.GONE);
                                    failSmbPage.setVisibility(View.GONE);
                                    rightTextView.setVisibility(View.GONE);
                                    noFilePage.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    // A null listing posts the failure page and also stops the polling timer. The
                    // exception path above does not stop it.
                    if (files == null) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    hideLoading();
                                    failLoadPage.setVisibility(View.VISIBLE);
                                    dividerLine.setVisibility(View.INVISIBLE);
                                    bottomLayout.setVisibility(View.INVISIBLE);
                                    failUsbPage.setVisibility(View.GONE);
                                    successPage.setVisibility(View.GONE);
                                    failSmbPage.setVisibility(View.GONE);
                                    rightTextView.setVisibility(View.GONE);
                                    noFilePage.setVisibility(View.GONE);
                                    cancelRefresh();
                                }
                            });
                        }
                    } else if (files.size() > 0) {

                        //为每个磁盘找到对应的共享目录，并补充空间信息
                        int i=0;
                        // Pairs each device, in dev-name order, with the first share whose k()
                        // value contains its dev name. i advances only when an entry is added,
                        // and the matched device supplies the space figures for each added
                        // entry.
                        for (UsbStorageGetModel.StorageList e:storageDevices)
                        {

                            // Scans the shares for the first one whose name contains this device's
                            // dev string. Both break statements leave only this inner loop, so the
                            // next device is still tried.
                            for(SmbFile entry:files)
                            {

                                if(entry.getName().contains(e.getDev()))
                                {
                                    FXFile newItem = new FXFile();
                                    // For a directory it lists the children as well, which is one
                                    // more SMB call per disk, to fill in the item count.
                                    if (SmbUtils.isDirectory(entry))
                                    {
                                        List<SmbFile> children = SmbUtils.listSmbFiles(entry);
                                        if (children != null) {
                                            newItem.setCount(children.size());
                                        }
                                        newItem.setDict(true);
                                    }
                                    // Type 16 marks a disk entry. onItemClick opens type 16 with
                                    // space figures, unlike folders (8).
                                    int fileType = 16;
                                    newItem.setFileType(fileType);
                                    String lastModified =
                                            DeviceUtils.formatDateTime(entry.getLastModified());
                                    newItem.setLastModified(lastModified);

                                    // An inaccessible share empties everything collected so far.
                                    // Later devices can still be added. Example: with devices A
                                    // and B where A's share is inaccessible, the result holds only
                                    // B.
                                    if (entry != null && SmbUtils.isAccessible(entry))
                                    {
                                        newItem.setSmbFile(entry);
                                        newItem.setFileSize(SmbUtils.formatSize(entry));
                                        // The space figures come from the matched device record,
                                        // not from the share itself.
                                        newItem.setTotalSpace(FileUtils2.formatFileSize(Long.parseLong(e.getTotal())));
                                        newItem.setFreeSpace(FileUtils2.formatFileSize(Long.parseLong(e.getFree())));
                                        result.add(newItem);
                                        i++;
                                        break;
                                    }
                                    else
                                    {
                                        result.clear();
                                        break;
                                    }
                                }
                            }
                        }


                        // If the fragment is detached there is no activity, and the built list is
                        // dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // The shared list is swapped on the UI thread because the
                                    // adapter reads it there.
                                    fileItems.clear();
                                    fileItems.addAll(result);


                                    if(fileItems.size()==0)
                                    {
                                        noFilePage.setVisibility(View.VISIBLE);
                                        successPage.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        noFilePage.setVisibility(View.GONE);
                                        successPage.setVisibility(View.VISIBLE);
                                    }


                                    hideLoading();
                                    fileAdapter.notifyDataSetChanged();
                                    // At the disk level spaceText is blank and the right button
                                    // reads R.string.setting. The tv_actionbar_right case compares
                                    // that text to decide between opening settings and going back
                                    // to the disk list.
                                    spaceText.setText("");
                                    titleView.setText(R.string.main_storage_manage);
                                    rightTextView.setText(R.string.setting);
                                    bottomFirstBar.setVisibility(View.VISIBLE);
                                    bottomBar.setVisibility(View.GONE);
                                    failLoadPage.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    successPage.setVisibility(View.VISIBLE);
                                    failUsbPage.setVisibility(View.GONE);
                                    failSmbPage.setVisibility(View.GONE);
                                    rightTextView.setVisibility(View.VISIBLE);
                                    // From this point back navigates through pathStack instead of
                                    // leaving the fragment.
                                    atRoot = false;
                                    rightTextView.setText(R.string.setting);
                                    dividerLine.setVisibility(View.VISIBLE);
                                    rightTextView.setVisibility(View.VISIBLE);

                                }
                            });
                        }
                    } else {
                        // An empty root share is only logged, and the UI is not changed here.
                        FileLogger.verbose("StorageManageFragment", "No file!");
                    }
                }
            }
        });
    }
    //开始加载smb
    public void openSmbPath(final String smbPath)
    {
        // Opens a folder below disk level. It passes empty space strings, so showSmbFiles shows
        // the folder path relative to the root instead of disk space.
        executor.execute(new Runnable() {
            @Override public void run() {
                SmbFile smbFile;
                //Adapt the router version, whether it is the first version or not
                if (useSmbAuth) {
                    //用户名,密码
                    smbFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                            AppPreferences.getInstance().getSmbPassword(), smbPath);
                } else {
                    //用户名,密码为空
                    smbFile = SmbUtils.getSmbFile(smbPath);
                }
                if (smbFile != null) {

                    showSmbFiles(smbFile,smbPath,"","");

                }
            }
        });
    }

    public void openSmbPathWithSpace(final String smbPath,final String totalSpace,final String freeSpace)
    {
        // Opens a disk's top level. Callers pass the formatted total and free space of the device
        // matched to the path, and showSmbFiles shows these in place of the path.
        executor.execute(new Runnable() {
            @Override public void run() {
                SmbFile smbFile;
                //Adapt the router version, whether it is the first version or not
                if (useSmbAuth) {
                    //用户名,密码
                    smbFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                            AppPreferences.getInstance().getSmbPassword(), smbPath);
                } else {
                    //用户名,密码为空
                    smbFile = SmbUtils.getSmbFile(smbPath);
                }
                if (smbFile != null) {

                    showSmbFiles(smbFile,smbPath,totalSpace,freeSpace);

                }
            }
        });
    }

    //totalSpace为总容量，freeSpace为可用容量，都非空时显示容量，否则显示路径
    public void showSmbFiles(SmbFile smbFile,final String smbPath,final String totalSpace,final String freeSpace)
    {
        // Runs on the calling thread, which is an executor thread when it is reached from
        // openSmbPath or openSmbPathWithSpace. It lists the folder, filters and converts the
        // entries, then posts the sorted result and the header text to the UI thread.
        final List<FXFile> result = new ArrayList<FXFile>();
        List<SmbFile> files = SmbUtils.listSmbFiles(smbFile);
        // A null listing means the folder could not be read. The failure page is shown and polling
        // is stopped.
        if (files == null) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        hideLoading();
                        cancelRefresh();
                        failLoadPage.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.INVISIBLE);
                        failUsbPage.setVisibility(View.GONE);
                        successPage.setVisibility(View.GONE);
                        failSmbPage.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.GONE);
                        noFilePage.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (files.size() != 0) {
                // Skips entries that SmbUtils.isReadable rejects, a few system or downloader
                // folders and entries with an empty name. jcifs gives directory names with a
                // trailing "/", which is why the names are compared with one.
                for (final SmbFile entry : files) {
                    //跳过系统及下载工具的目录
                    if (SmbUtils.isReadable(entry)&&!entry.getName().equals("$RECYCLE.BIN/")&&!entry.getName().equals("TDDOWNLOAD/")&&!entry.getName().equals("ThunderDB/")&&!entry.getName().equals("xiazaibao/")&&!entry.getName().equals(""))

                    {
                        FXFile newItem = new FXFile();
                        // setDict marks the item as a directory. The type from getSmbFileType is
                        // what onClick and onItemClick switch on, with 8 treated as a folder and
                        // 10 opened in ImageBrowseFragment.
                        if (SmbUtils.isDirectory(entry)) {
                            newItem.setDict(true);

                        }
                        int fileType = FileUtils2.getSmbFileType(entry);
                        newItem.setFileType(fileType);
                        String lastModified = DeviceUtils.formatDateTime(entry.getLastModified());
                        newItem.setLastModified(lastModified);
                        // One inaccessible entry empties the result and ends the loop, so the
                        // folder is shown with the no-file page.
                        if (entry != null && SmbUtils.isAccessible(entry)) {
                            newItem.setSmbFile(entry);
                            newItem.setFileSize(SmbUtils.formatSize(entry));
                            result.add(newItem);

                        }
                        else
                        {
                            result.clear();
                            break;
                        }
                    }
                }
            } else {
                fileItems.clear();
            }
            // A detached fragment only logs, and the built list is discarded.
            if (getActivity() == null) {
                FileLogger.verbose("StorageManage", "if块不能为空！");
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        fileItems.clear();
                        fileItems.addAll(result);


                        // Puts folders and files in separate groups and orders each group by its
                        // formatted modified time, as in FileSortComparator.
                        Collections.sort(fileItems, new FileSortComparator());

                        // Below the disk list the right button reads R.string.homepage. The
                        // tv_actionbar_right case uses that to reset pathStack and return to the
                        // disk list.
                        rightTextView.setText(R.string.homepage);

                        // Example: smbPath "<gw>/media/d1/Pics/" with currentSmbPath "<gw>/media/"
                        // shows "d1/Pics/". When both space strings are non-empty, the free and
                        // total figures are shown instead.
                        if(totalSpace.equals("")||freeSpace.equals(""))
                        {
                            spaceText.setText(smbPath.replace(currentSmbPath,""));
                        }
                        else
                        {
                            spaceText.setText("可用："+freeSpace+"  "+"总计："+totalSpace);
                        }
                        // getFolderName takes the last path segment, so "<gw>/media/d1/Pics/"
                        // gives the title "Pics".
                        titleView.setText(getFolderName(smbPath));

                        failLoadPage.setVisibility(View.GONE);
                        failUsbPage.setVisibility(View.GONE);
                        failSmbPage.setVisibility(View.GONE);
                        //判断文件夹里面有没有东西
                        if (fileItems.size() == 0)
                        {
                            noFilePage.setVisibility(View.VISIBLE);
                            successPage.setVisibility(View.GONE) ;
                        }
                        else
                        {
                            noFilePage.setVisibility(View.GONE);
                            successPage.setVisibility(View.VISIBLE);
                        }
                        hideLoading();

                        fileAdapter.notifyDataSetChanged();
                        // Inside a disk the folder toolbar replaces the first-level toolbar that
                        // loadSmbPath shows at the disk list.
                        bottomFirstBar.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.VISIBLE);

                    }
                });
            }
        }
    }
    /**
     * Dispatches every bound button and page tap. Edit mode is entered through delete or download
     * and confirmed through delete_real or download_real. The iv_back case mirrors handleBack.
     */
    @Override public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.transfer_first:
            case R.id.transfer:
                // Opening the transfer list clears both red dots and saves setShowPoint(false), so
                // onStorageList does not show them again.
                if(pointView.getVisibility()==View.VISIBLE)
                {
                    pointView.setVisibility(View.GONE);
                    firstPointView.setVisibility(View.GONE);
                    AppPreferences.getInstance().setShowPoint(false);
                }
                UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_TASKLIST_VIEW");
                TransferListFragment fragment = new TransferListFragment();
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, fragment, null);
                break;
            case R.id.upload_first:
            case R.id.upload:

                AlbumManageFragment albumFragment = new AlbumManageFragment();

                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, albumFragment, null);
                break;
            // The selectable count is all items minus folders minus in-use files. Example: 10
            // items with 3 folders and 2 in use leaves 5 selectable. When it is 0 the toast
            // appears and edit mode is not entered.
            case R.id.delete:
                //可选文件数目除去文件夹和正在传输的文件
                if((fileItems.size()-countFolders()-countInUseFiles()==0))
                {
                    DeviceUtils.showToast(getContext(),"该文件夹中没有可删除的文件");
                    break;
                }
                // Resets each item's edit-bar flag, shows the delete bar and starts the counter as
                // "checked/selectable", for example "0/5".
                if (fileItems.size() > 0) {
                    for (FXFile fileItem : fileItems) {
                        fileItem.setShouldShowEditBar(false);
                    }
                    bottomDownloadBar.setVisibility(View.GONE);
                    bottomDeleteBar.setVisibility(View.VISIBLE);
                    showEditBar();
                    rightAnotherTextView.setText(fileAdapter.getCheckedFiles().size() + "/" + (fileItems
                            .size()-countFolders()-countInUseFiles()));
                } else {
                    DeviceUtils.showToast(getContext(),"该文件夹中没有文件");
                }
                break;
            case R.id.delete_real:
                // Confirmation is asked only when something is checked. The actual work runs on
                // its own thread after the dialog is confirmed.
                if (fileAdapter.getCheckedFiles().size() == 0) {
                    DeviceUtils.showToast(getContext(),"您当前未选中任何文件！");
                } else {
                    DialogManager.getInstance().showConfirmDialogById(getContext(),
                            R.string.confirm_delete_file,
                            new ConfirmDialog2.ConfirmClickCallback() {
                                @Override public void onCancel() {
                                }

                                @Override public void onConfirm() {
                                    showLoading(R.string.delete_file);

                                    // Runs on a plain thread and collects each checked, non-null
                                    // file, which is removed from fileItems on the UI thread. The
                                    // toast count is the number of entries handled.
                                    new Thread() {
                                        public void run() {
                                            int count = 0;
                                            final List<FXFile> removed = new ArrayList<FXFile>();
                                            taskStore.listDownloads();

                                            for (FXFile file : fileAdapter.getCheckedFiles()) {
                                                if (file != null) {
                                                    SmbUtils.createDirectory(file.getSmbFile());
                                                    removed.add(file);
                                                    count++;
                                                }
                                            }

                                            final int deletedCount = count;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override public void run() {
                                                    hideLoading();
                                                    DeviceUtils.showShortToast(getContext(),
                                                            "成功删除" + deletedCount + "个文件！");
                                                    // removeAll drops the handled FXFile objects from
                                                    // the shared list. This runs on the UI thread, after
                                                    // the worker has finished with them.
                                                    fileItems.removeAll(removed);
                                                    fileAdapter.notifyDataSetChanged();
                                                    hideEditBar();
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            });
                }
                break;
            // Before it counts what can be downloaded, it refreshes each item's in-use flag from
            // taskStore.isPendingByUrl on the executor. This way files that already have a pending
            // task are excluded from the selectable count.
            case R.id.download:
                //处理下载，先标记正在传输的文件
                showDialog(R.string.loading);
                executor.execute(new Runnable() {
                    @Override public void run() {
                        for (FXFile fxFile : fileItems) {
                            if (!taskStore.isPendingByUrl(fxFile.getSmbFile().getPath())) {
                                fxFile.setUsing(false);
                            } else {
                                fxFile.setUsing(true);
                            }
                        }
                        // Uses the same count rule as delete. The dialog from showDialog is
                        // dismissed in each of the three outcomes.
                        if(fileItems.size()-countFolders()-countInUseFiles()==0)
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    dismissDialog();
                                    DeviceUtils.showToast(getContext(),"该文件夹中没有可下载的文件");
                                }
                            });

                        }
                        else if (fileItems.size() > 0) {
                            for (FXFile fileItem : fileItems) {
                                fileItem.setShouldShowEditBar(false);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    dismissDialog();
                                    bottomDownloadBar.setVisibility(View.VISIBLE);
                                    bottomDeleteBar.setVisibility(View.GONE);
                                    showEditBar();
                                    // The counter starts from the adapter's current checked files
                                    // over the selectable total.
                                    rightAnotherTextView.setText(
                                            fileAdapter.getCheckedFiles().size() + "/" + (fileItems.size()-countFolders()-countInUseFiles()));
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    dismissDialog();
                                    DeviceUtils.showToast(getContext(),"该文件夹中没有文件");
                                }
                            });
                        }
                    }
                });
                break;
            // Checks the task limit and then local free space, and only then creates one download
            // task per checked file. This runs on a new thread because it reads SMB lengths and
            // the task store.
            case R.id.download_real:
                //对选中的文件创建下载任务
                if (fileAdapter.getCheckedFiles().size() == 0)
                {
                    DeviceUtils.showToast(getContext(),"您当前未选中任何文件");
                }
                else
                {
                    showLoading(R.string.add_tasks);

                    new Thread()
                    {
                        public void run()
                        {
                            int count = 0;
                            List<FXFile> files = new ArrayList<FXFile>();
                            List<FXFile> checkedFiles = fileAdapter.getCheckedFiles();
                            int taskCount=0;
                            // Counts only the download tasks recorded for the current router's
                            // MAC.
                            for(TransferTask task : taskStore.listDownloads()) {
                                if(task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())) {
                                    taskCount++;
                                }

                            }

                            // The limit covers the new and existing tasks together. Example: 990
                            // existing plus 15 checked is 1005, which is refused, while 985 plus
                            // 15 is exactly 1000, which is allowed.
                            if(checkedFiles.size()+taskCount>1000)
                            {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override public void run() {


                                        DeviceUtils.showToast(getContext(),"任务创建失败！总任务数不能超过1000！");


                                        hideLoading();

                                    }
                                });
                            }
                            else
                            {
                                //校验本地空间是否足够
                                long totalSpace = 0L;
                                // Adds up the remote lengths of all checked files. The whole batch
                                // is refused if the sum exceeds the free external storage, so no
                                // partial set is queued.
                                for (FXFile e : checkedFiles) {
                                    totalSpace += SmbUtils.getLength(e.getSmbFile());
                                }
                                if (totalSpace > FileUtils2.getExternalAvailableSize()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            DeviceUtils.showToast(getContext(), "存储空间不足！");
                                            hideLoading();
                                        }
                                    });
                                }
                                else
                                {
                                    // Each task carries the remote URL, a local path in the
                                    // download folder, the length, a formatted creation time as
                                    // sort key, type 0 and the router MAC. The upload handler uses
                                    // type 1.
                                    for (final FXFile file : checkedFiles) {
                                        if (file != null) {
                                            TransferTask task = new TransferTask();
                                            SmbFile smbFile = file.getSmbFile();
                                            task.setFileType(file.getFileType());

                                            //远程路径
                                            task.setNetUrl(smbFile.getPath());
                                            //本地存储路径
                                            task.setLocalUrl(AppPreferences.getInstance().getDownloadPath() + "/" + SmbUtils.getFileName(smbFile.getPath()));
                                            task.setLength(SmbUtils.getLength(smbFile));
                                            task.setSortKey(
                                                    DeviceUtils.formatDateTime(System.currentTimeMillis()));
                                            task.setType(0);
                                            task.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                                            //当前任务已在任务列表中时不再加入
                                            if (!taskStore.isPendingByUrl(task.getNetUrl()))
                                            {
                                                // Marking the file in use keeps it out of the
                                                // selectable count and out of selectAllFiles
                                                // afterwards.
                                                file.setUsing(true);
                                                count++;
                                                taskStore.insertTask(task);
                                                transferDb.enqueueTask(task);
                                            }
                                            else
                                            {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override public void run() {
                                                        DeviceUtils.showToast(getContext(), "已存在该任务:" + file.getName());
                                                        dismissDialog();
                                                    }
                                                });
                                            }

                                        }
                                    }
                                    // Success is reported only when at least one task was added.
                                    // If every file was a duplicate, the per-file toasts have
                                    // already dismissed the dialog.
                                    if (count > 0)
                                    {
                                        final int addedCount = count;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override public void run() {
                                                // Sets the static flag on TransferListFragment
                                                // before the toast.
                                                TransferListFragment.downloadFinished = true;
                                                DeviceUtils.showShortToast(getContext(),
                                                        "成功将" + addedCount + "个任务添加至下载列表");
                                                hideEditBar();
                                                dismissDialog();
                                            }
                                        });
                                    }

                                }
                            }

                        }
                    }.start();

                }


                break;
            // Asks the loader to switch on SMB. The outcome comes back through onOpenResult.
            case R.id.open_smb:
                settingsLoader.openSmb();
                break;
            // Same steps as handleBack. It leaves edit mode first, then pops one level of
            // pathStack, and leaves the fragment only at the root or before the storage list has
            // loaded.
            case R.id.iv_back:
                if (fileAdapter.getMode() == 11) {
                    hideEditBar();
                } else if (!atRoot)
                {
                    //返回上一级路径
                    if (pathStack.size() > 3)
                    {
                        showLoading(R.string.loading);
                        openSmbPath(pathStack.get(pathStack.size() - 2));
                        pathStack.remove(pathStack.size() - 1);
                    }
                    //返回磁盘目录时同时显示磁盘空间
                    else if(pathStack.size() == 3)
                    {
                        showLoading(R.string.loading);
                        for (UsbStorageGetModel.StorageList e:storageDevices)
                        {
                            if(pathStack.get(1).contains(e.getDev()))
                            {
                                freeSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getFree()));
                                totalSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getTotal()));
                                break;
                            }
                        }
                        openSmbPathWithSpace(pathStack.get(1),totalSpaceText,freeSpaceText);
                        pathStack.remove(2);
                    }
                    else if(pathStack.size() == 2)
                    {
                        showLoading(R.string.loading);
                        loadSmbPath(pathStack.get(0));
                        pathStack.remove(1);
                    }
                    else
                    {
                        FragmentStackUtils.goBack(getActivity());
                    }
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
                break;
            case R.id.tv_actionbar_left:
                hideEditBar();
                break;
            // Opens settings only when the button shows exactly that literal text. Any other text,
            // such as the homepage label inside a disk, goes back to the disk list.
            case R.id.tv_actionbar_right:
                //在磁盘列表时打开设置，否则返回磁盘列表
                if(rightTextView.getText().equals("设置"))
                {
                    // The settings screen receives the root path, the old-layout flag and the dev
                    // names in sorted order.
                    ArrayList<String> array=new ArrayList<String>();
                    for (UsbStorageGetModel.StorageList e:storageDevices)
                    {

                        array.add(e.getDev());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("path",currentSmbPath);
                    bundle.putBoolean("isold",isMediaRoot);
                    bundle.putStringArrayList("disklist",array);
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new StorageSettingFragment(), bundle);
                }
                else
                {
                    showLoading(R.string.loading);
                    // Keeps only the root entry, so back from the disk list behaves as at the
                    // first level.
                    String tempString=pathStack.get(0);
                    pathStack.clear();
                    pathStack.add(tempString);
                    loadSmbPath(pathStack.get(0));
                }
                break;
            case R.id.iv_right:
                // Toggles between select all and clear all. While fewer than the selectable count
                // are checked, a tap checks all of them. Otherwise it unchecks all of them.
                int checkCount = fileAdapter.getCheckedFiles().size();
                if (checkCount < (fileItems.size()-countFolders()-countInUseFiles())) {
                    selectAllFiles();
                    fileAdapter.notifyDataSetChanged();
                    rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                    rightAnotherTextView.setText(fileAdapter.getCheckedFiles().size() + "/" + (
                            fileItems.size()-countFolders()-countInUseFiles()));
                } else {
                    deselectAllFiles();
                    fileAdapter.notifyDataSetChanged();
                    rightAnotherTextView.setText(fileAdapter.getCheckedFiles().size() + "/" + (
                            fileItems.size()-countFolders()-countInUseFiles()));
                    rightImageView.setImageResource(R.mipmap.icon_check);
                }
                break;
            // Both retry pages restart from the storage list, not from the current path.
            case R.id.failusb_page://重新加载硬盘
                showLoading(R.string.linking);
                settingsLoader.loadStorages();
                break;
            case R.id.failload_page://重新加载磁盘list
                showLoading(R.string.loading);
                settingsLoader.loadStorages();
                break;
            default:
                break;
        }
    }
    /**
     * The adapter's enterEditMode pairs with exitEditMode in hideEditBar. The class treats
     * getMode() == 11 as this edit state in back handling and in item taps.
     */
    public void showEditBar() {
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_check);
        rightAnotherTextView.setText("");
        rightAnotherTextView.setVisibility(View.VISIBLE);
        fileAdapter.enterEditMode();
        backButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        // Blanking the right text stops it from showing the homepage or setting label while items
        // are being picked.
        rightTextView.setText("  ");
        rightTextView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }
    /**
     * Restores the browsing toolbar and re-enables the right button that onItemClick disables in
     * edit mode. It sets the homepage label, then chooses between the no-file and success pages
     * from the list size.
     */
    public void hideEditBar() {
        fileAdapter.exitEditMode();
        rightImageView.setVisibility(View.GONE);

        rightTextView.setVisibility(View.VISIBLE);
        rightAnotherTextView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        bottomDownloadBar.setVisibility(View.GONE);
        bottomDeleteBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.homepage);
        rightTextView.setEnabled(true);
        if(fileItems.size()==0)
        {
            noFilePage.setVisibility(View.VISIBLE);
            successPage.setVisibility(View.GONE);
        }
        else
        {
            noFilePage.setVisibility(View.GONE);
            successPage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stops polling and unregisters from the EventBus. This pairs with the registration in
     * initView.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        cancelRefresh();
        //取消注册
        EventBus.getDefault().unregister(this);
    }
    //选中所有非文件夹且不在传输中的文件
    public void selectAllFiles() {
        // Checks only files that are not folders (type 8) and are not in use, so the same items
        // are left out as in the selectable count.
        for (FXFile file : fileItems) {
            if (file.getFileType() != 8&&(!file.isUsing())) {

                file.setChecked(true);
            }
        }
    }
    //取消选中所有文件
    public void deselectAllFiles() {
        for (FXFile file : fileItems) {
            file.setChecked(false);
        }
    }

    //统计文件夹数目
    public int countFolders()
    {
        // Counts type 8 items, which the selectable count and select-all leave out.
        int count=0;
        for (FXFile file : fileItems) {
            if (file.getFileType() == 8) {

                count+=1;

            }
        }
        return count;
    }
    //统计正在传输的文件数目
    public int countInUseFiles()
    {
        // Counts items flagged as in use, which are set for files that have a pending task.
        int count=0;
        for(FXFile file:fileItems)
        {
            if (file.isUsing())
            {
                count+=1;
            }
        }
        return count;
    }

    /**
     * Asks for confirmation, then on the executor passes the event's file to
     * SmbUtils.createDirectory. Afterwards it removes the row at the event's index, through
     * List.remove(int), on the UI thread and updates the empty-page state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final FileIndexEvent event) {
        DialogManager.getInstance().showConfirmDialogById(getContext(),
                R.string.confirm_delete_one_file,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override public void onCancel() {
                    }

                    @Override public void onConfirm() {
                        executor.execute(new Runnable() {
                            @Override public void run() {
                                SmbUtils.createDirectory(event.getFile());
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override public void run() {

                                            DeviceUtils.showShortToast(getContext(), "删除成功!");
                                            fileItems.remove(event.getIndex());
                                            fileAdapter.notifyDataSetChanged();

                                            if(fileItems.size()==0)
                                            {
                                                noFilePage.setVisibility(View.VISIBLE);
                                                successPage.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                noFilePage.setVisibility(View.GONE);
                                                successPage.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
    }
    /**
     * Does the same as the handler above but without confirmation, and calls
     * SmbUtils.createDirectory directly on the main thread, which is where this subscription runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(FileIndexChangeEvent event) {
        SmbUtils.createDirectory(event.getFile());

        DeviceUtils.showShortToast(getContext(), "删除成功!");
        fileItems.remove(event.getIndex());
        fileAdapter.notifyDataSetChanged();

        if(fileItems.size()==0)
        {
            noFilePage.setVisibility(View.VISIBLE);
            successPage.setVisibility(View.GONE);
        }
        else
        {
            noFilePage.setVisibility(View.GONE);
            successPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues one download for the file at the event's index. The limit check is count >= 1000
     * because exactly one task is being added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(final FileIndexSelectEvent event) {

        int count=0;
        for(TransferTask task : taskStore.listDownloads()) {
            if(task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())) {
                count++;
            }

        }

        if(count>=1000)
        {

            DeviceUtils.showToast(getContext(),"任务创建失败！总任务数不能超过1000！");

        }
        else
        {
            // The item is read from the shared list on the main thread before the worker starts.
            final  FXFile f=fileItems.get(event.getIndex());
            new Thread()
            {
                public void run()
                {
                    long totalSpace = 0L;
                    totalSpace +=SmbUtils.getLength(f.getSmbFile());
                    // Refuses the task when the remote length exceeds free external storage.
                    // Nothing is queued in that case.
                    if (totalSpace > FileUtils2.getExternalAvailableSize())
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                DeviceUtils.showToast(getContext(), "存储空间不足！");
                            }
                        });
                    }
                    else
                    {


                        TransferTask task = new TransferTask();
                        SmbFile smbFile = f.getSmbFile();
                        task.setFileType(f.getFileType());
                        task.setNetUrl(smbFile.getPath());
                        task.setLocalUrl(AppPreferences.getInstance().getDownloadPath()+ "/" + SmbUtils.getFileName(smbFile.getPath()));
                        task.setLength(SmbUtils.getLength(smbFile));
                        task.setSortKey(DeviceUtils.formatDateTime(System.currentTimeMillis()));
                        task.setType(0);
                        task.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                        // The success toast is posted before the task is recorded and enqueued. A
                        // duplicate URL only shows a toast.
                        if (!taskStore.isPendingByUrl(task.getNetUrl()))
                        {
                            f.setUsing(true);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    TransferListFragment.downloadFinished = true;
                                    DeviceUtils.showShortToast(getContext(),
                                            "成功添加至下载列表");

                                }
                            });
                            taskStore.insertTask(task);
                            transferDb.enqueueTask(task);
                        }
                        else
                        {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    DeviceUtils.showToast(getContext(), "已存在该任务");
                                }
                            });
                        }

                    }

                }
            }.start();
        }

    }
    /**
     * Queues uploads for the local paths in the event. The event's getTimestamp value is used as
     * the total bytes needed and compared against free space on the disk that holds the upload
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(final NamedTimestampEvent event) {

        int count=0;
        for(TransferTask task : taskStore.listUploads()) {
            if(task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())) {
                count++;
            }

        }
        List<String> files=event.getNames();

        // Example: 995 upload tasks for this router plus 6 new files is 1001, so creation is
        // refused.
        if(files.size()+count>1000)
        {
            DeviceUtils.showToast(getContext(),"任务创建失败！总任务数不能超过1000！");

        }
        else
        {
            long total = event.getTimestamp();
            long free=0L;


            //上传路径所在磁盘的可用空间
            for (UsbStorageGetModel.StorageList e:storageDevices) {
                // free stays 0 when no device's dev name appears in the upload path, so any
                // positive total is refused. A total equal to free passes.
                if (AppPreferences.getInstance().getUploadPath().contains(e.getDev())) {

                    free=Long.parseLong(e.getFree());
                    break;
                }
            }

           // The task count passed, so this is the space check. A needed total larger than the
           // disk's free space stops the whole batch.
           if(free<total)
           {
               DeviceUtils.showToast(getContext(),"存储空间不足，创建任务失败！请更换存储设备或修改存储路径后再试。");
           }
           else
           {


               showLoading(R.string.add_tasks);
               final List<String> finalFiles = files;
               new Thread(new Runnable() {


                   @Override
                   public void run() {
                       List<TransferTask> list = new ArrayList<TransferTask>();
                       int count = 0;
                       for (String path : finalFiles) {
                           TransferTask task = new TransferTask();
                           final File file = new File(path);
                           task.setType(1);
                           task.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                           task.setFileType(FileUtils2.getFileType(file));
                           task.setSortKey(DeviceUtils.formatDateTime(System.currentTimeMillis()));
                           task.setLength(file.length());
                           task.setLocalUrl(path);

                           task.setNetUrl("smb://" + AppPreferences.getInstance().getUploadPath() + path
                                   .substring(path.lastIndexOf("/") + 1));
                           list.add(task);
                           // Duplicate remote URLs are skipped with a toast. New tasks are
                           // recorded in taskStore and then enqueued in transferDb.
                           if (!taskStore.isPendingByUrl(task.getNetUrl())) {
                               count++;
                               taskStore.insertTask(task);
                               transferDb.enqueueTask(task);
                           } else {
                               getActivity().runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       DeviceUtils.showToast(getContext(),
                                               "已存在该任务:" + file.getName());
                                       hideLoading();
                                   }
                               });
                           }
                       }
                       // Success is reported only if something was added, and this post is skipped
                       // when the fragment is detached.
                       if (count > 0) {
                           final int addedCount = count;
                           if (getActivity() != null) {
                               getActivity().runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       TransferListFragment.uploadFinished = true;
                                       DeviceUtils.showShortToast(getContext(),
                                               "成功将" + addedCount + "个任务添加至上传列表");
                                       hideLoading();
                                   }
                               });
                           }

                       }
                   }
               }).start();

           }
        }



    }
    //传输列表有更新时，若当前不在传输列表页则显示提示点
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(SyncRefreshEvent event) {
        // Both dots are shown, the one on the first-level toolbar and the one inside folders.
        if (!(FragmentStackUtils.getTopFragment(getActivity()) instanceof TransferListFragment))
        {
            pointView.setVisibility(View.VISIBLE);
            firstPointView.setVisibility(View.VISIBLE);
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(RefreshStorageEvent event) {
        // Another screen can ask for a full reload of the storage list through this event.
        settingsLoader.loadStorages();
    }
    /**
     * In edit mode a tap toggles the check on a non-folder item and updates the counter and the
     * select-all icon. Otherwise the item's type decides whether to open a folder (8), browse an
     * image (10) or open a disk (16).
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FXFile file = (FXFile) parent.getAdapter().getItem(position);
        if (fileAdapter.getMode() == 11) {
            // Disables the right toolbar button while picking. hideEditBar enables it again.
            rightTextView.setEnabled(false);
            if (file.getFileType() != 8) {
                file.setChecked(file.isChecked() ? false : true);
                int count = fileAdapter.getCheckedFiles().size();
                rightAnotherTextView.setText(count + "/" + (fileItems.size()-countFolders()-countInUseFiles()));
                rightAnotherTextView.setTextColor(getResources().getColor(R.color.orange));
                fileAdapter.notifyDataSetChanged();
                // The icon shows all checked once the checked count reaches the selectable count.
                // Example: with 5 selectable, the fifth check switches it.
                if (count == (fileItems.size()-countFolders()-countInUseFiles())) {
                    rightImageView.setImageResource(R.mipmap.icon_checkbox_all_checked);
                } else {
                    rightImageView.setImageResource(R.mipmap.icon_check);
                }
            }
            return;
        }
        switch (file.getFileType()) {
            case 8:
                //点进文件夹，加载该路径
                showLoading(R.string.loading);
                String smbPath = file.getSmbFile().getPath().replace("smb://", "");
                pathStack.add(smbPath);
                openSmbPath(smbPath);
                break;
            case 10:

                Bundle mBundle = new Bundle();
                // The image browser gets the full smb URL and the list position of the tapped row.
                String pic = file.getSmbFile().getPath();
                mBundle.putInt("position", position);
                mBundle.putSerializable("uri", pic);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ImageBrowseFragment(), mBundle);
                break;
            case 16:
                //点进磁盘，同时显示磁盘空间
                showLoading(R.string.loading);

                String diskPath = file.getSmbFile().getPath().replace("smb://", "");
                pathStack.add(diskPath);
                // Finds the device for this disk path to fill in the cached space strings. If none
                // matches, the earlier values are reused.
                for(UsbStorageGetModel.StorageList e:storageDevices)
                {
                    if(diskPath.contains(e.getDev()))
                    {
                        freeSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getFree()));
                        totalSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getTotal()));
                        break;
                    }
                }
                openSmbPathWithSpace(diskPath,totalSpaceText,freeSpaceText);

                break;
            default:
                break;
        }
    }
    /**
     * Takes the loader's device list and share path and resets navigation to the root. It starts
     * the disk-list load, fixes the upload path in the background and starts polling the storage
     * list.
     */
    @Override public void onStorageList(List<UsbStorageGetModel.StorageList> devices, final String  path,boolean use) {
        useSmbAuth = use;

        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_SUCCESS");
        atRoot = false;
        rightTextView.setText(R.string.setting);
        pathStack.clear();
        String tempPath;
        // A null path gives the root "<gateway>/media/". Otherwise the given path is appended to
        // the gateway IP directly, so it is expected to carry its own slashes.
        if(path==null)
        {
            isMediaRoot=true;
            tempPath=DeviceUtils.getGatewayIp() + "/media/";
        }
        else
        {
            isMediaRoot=false;
            tempPath=DeviceUtils.getGatewayIp()+path;
        }
        pathStack.add(tempPath);


        storageDevices = devices;
        // Sorts the caller's list in place by dev name. The disk list, the settings bundle and the
        // default upload disk follow that order.
        Collections.sort(storageDevices,new StorageDevComparator());

        loadSmbPath(pathStack.get(0));

        // The red dots are shown only if there is a pending transfer and the user has not cleared
        // them by opening the transfer list.
        if (hasActiveTransfers()&&AppPreferences.getInstance().isShowPoint()) {
            pointView.setVisibility(View.VISIBLE);
            firstPointView.setVisibility(View.VISIBLE);
        }
        //上传路径不在已连接的磁盘上时，改为第一个磁盘的相册目录
         new Thread()
        {
            public void run()
            {
                super.run();
                String tempi;
                if(isMediaRoot)
                {
                    tempi=DeviceUtils.getGatewayIp() + "/media/"+storageDevices.get(0).getDev()+"/phiUpload/album/";
                }
                else
                {
                    tempi=DeviceUtils.getGatewayIp()+path+storageDevices.get(0).getDev()+"/phiUpload/album/";
                }

                boolean flag2=true;
                for (UsbStorageGetModel.StorageList storage:storageDevices) {
                    if (AppPreferences.getInstance().getUploadPath().contains(storage.getDev())&&AppPreferences.getInstance().getUploadPath().contains(DeviceUtils.getGatewayIp())) {
                        flag2=false;
                        break;
                    }
                }
                if(flag2) {
                    AppPreferences.getInstance().setUploadPath(tempi);
                }
            }
        }.start();
        fileListView.setClickable(true);
        fileListView.setEnabled(true);
        // Cancels first so that repeated calls keep one timer. The storage list is then polled
        // every 5000 ms, starting 5000 ms from now.
        cancelRefresh();


        scheduleRefresh(new TimerTask() {
            @Override
            public void run() {
                settingsLoader.loadStorageList();
            }
        }, 5000, 5000);
    }
    /**
     * Shows the no-disk page, hides the toolbar items and stops the loading dialog. Tapping that
     * page retries loadStorages.
     */
    @Override public void onFinish() {
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_FAIL_NODEVICE");

        dismissDialog();
        dividerLine.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.main_storage_manage);
        bottomLayout.setVisibility(View.INVISIBLE);
        failUsbPage.setVisibility(View.VISIBLE);
        successPage.setVisibility(View.GONE);
        failSmbPage.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        failLoadPage.setVisibility(View.GONE);
        noFilePage.setVisibility(View.GONE);
    }
    /**
     * Shows the page whose button calls settingsLoader.openSmb.
     */
    @Override public void onPaused() {
        UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_FAIL_SAMBAOFF");
        dividerLine.setVisibility(View.INVISIBLE);

        bottomLayout.setVisibility(View.INVISIBLE);
        failSmbPage.setVisibility(View.VISIBLE);
        successPage.setVisibility(View.GONE);
        failUsbPage.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        failLoadPage.setVisibility(View.GONE);
        noFilePage.setVisibility(View.GONE);
    }
    /**
     * Stops polling and shows a message dialog. When it is acknowledged, the code clears
     * navigation, reloads the storages, pops the fragment stack to its root, clears the saved
     * upload path and shows the no-disk page.
     */
    @Override public void onStopped() {
        cancelRefresh();
        DialogManager.getInstance().showMessageDialogWithTwoIds(getContext(),
                R.string.usb_offline, R.string.known, new TipDialog2.ClickListener() {
                    @Override public void onClick() {
                        pathStack.clear();
                        settingsLoader.loadStorages();
                        FragmentStackUtils.popToRoot(getActivity());
                        AppPreferences.getInstance().setUploadPath("");

                        dividerLine.setVisibility(View.INVISIBLE);
                        titleView.setText(R.string.main_storage_manage);
                        bottomLayout.setVisibility(View.INVISIBLE);
                        failUsbPage.setVisibility(View.VISIBLE);
                        successPage.setVisibility(View.GONE);
                        failSmbPage.setVisibility(View.GONE);
                        rightTextView.setVisibility(View.GONE);
                        failLoadPage.setVisibility(View.GONE);
                        noFilePage.setVisibility(View.GONE);
                    }
                });
    }
    @Override public void onQuit() {
    }
    /**
     * With result code 1, the code removes the stored tasks by router MAC and cancels every queued
     * transfer.
     */
    @Override public void onResult(UsbStorageGetModel.Result result) {
        if (result.getResultcode() == 1) {
            taskStore.deleteByRouterMac();
            transferDb.cancelAllQueued();
        }
    }

    //开启smb的结果
    @Override public void onOpenResult(UsbStorageGetModel.OpenResult result) {
        // With result code 1, the code shows the success page and reloads the storage list after
        // 3000 ms through a Handler on the current thread's looper. Any other code only shows a
        // toast.
        if (result.getResultcode() == 1) {
            failSmbPage.setVisibility(View.GONE);
            failUsbPage.setVisibility(View.GONE);
            successPage.setVisibility(View.VISIBLE);
            failLoadPage.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    settingsLoader.loadStorages();
                }
            }, 3000);
        } else {
            DeviceUtils.showToast(getContext(),"开启失败！");
        }
    }
    /**
     * Maps the loader's loading calls onto the fragment's shared dialog, so showLoading and
     * hideLoading open and close the same dialog that showDialog and dismissDialog handle.
     */
    @Override public void showLoading(int notice) {
        showDialog(notice);
    }

    @Override public void updateLoadingTip(int retry) {

    }
    @Override public void hideLoading() {
        dismissDialog();
    }

    /** onResume() api change to onStart() after popup showing*/
    @Override
    public void onStart() {
        //弹窗都关闭后，才重新加载当前路径
        if (!((BaseActivity)getActivity()).isTipDialogShowing() && !isPopupShowing() &&
                !DialogManager.getInstance().isMessageDialogShowing(getContext()) &&
                !loadingDialog.isShowing() && pendingResume && !atRoot)
        {

            // The reload runs only when no tip dialog, popup, message dialog or loading dialog is
            // showing, pendingResume is set and the storage list has loaded. It reloads the
            // current level instead of the parent. Size 1 rebuilds the disk list, size 2 reopens
            // the disk with space and deeper entries reopen the top folder.
            pendingResume = false;
            if(pathStack.size()!=0)
            {
                //1的时候是根目录
                if(pathStack.size()==1)
                {
                    showLoading(R.string.loading);
                    loadSmbPath(pathStack.get(0));
                }
                else if(pathStack.size()==2)
                {
                    showLoading(R.string.loading);
                    for (UsbStorageGetModel.StorageList e:storageDevices)
                    {
                        if(pathStack.get(1).contains(e.getDev()))
                        {
                            freeSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getFree()));
                            totalSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getTotal()));
                            break;
                        }
                    }
                    openSmbPathWithSpace(pathStack.get(1),totalSpaceText,freeSpaceText);
                }
                else
                {
                    showLoading(R.string.loading);
                    openSmbPath(pathStack.get(pathStack.size()-1));
                }
            }

        }
        // The reload is started before super.onStart is called.
        super.onStart();

    }

    //处理列表页面的back事件
    public void handleBack() {
        // Back from the list has three levels. It leaves edit mode first, then pops one level of
        // pathStack, and leaves the fragment only at the root or before the storage list has
        // loaded.
        if(fileAdapter.getMode()
                == 11)
        {
            hideEditBar();
        }
        else if(!atRoot)
        {
            // Example: [root, disk, A, B] opens A and then drops B. The listing runs on the
            // executor, so the stack is updated before the listing returns.
            if(pathStack.size()>3)
            {
                showLoading(R.string.loading);
                openSmbPath(pathStack.get(pathStack.size()-2));
                pathStack.remove(pathStack.size()-1);
            }
            else if(pathStack.size() == 3)
            {
                // Returning to the disk level finds the disk's device again so that the free and
                // total space are shown.
                showLoading(R.string.loading);
                for (UsbStorageGetModel.StorageList e:storageDevices) {
                    if (pathStack.get(1).contains(e.getDev())) {
                        freeSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getFree()));
                        totalSpaceText=FileUtils2.formatFileSize(Long.parseLong(e.getTotal()));
                        break;
                    }
                }
                openSmbPathWithSpace(pathStack.get(1),totalSpaceText,freeSpaceText);
                pathStack.remove(2);
            }
            else if(pathStack.size() == 2)
            {
                // At size 2 the disk list is rebuilt and the stack goes back to just the root.
                showLoading(R.string.loading);
                loadSmbPath(pathStack.get(0));
                pathStack.remove(1);
            }
            else
            {
                FragmentStackUtils.goBack(getActivity());
            }

        }
        else
        {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    //文件夹与文件分开排列，同类按修改时间倒序
    static class FileSortComparator implements Comparator<FXFile> {
        /**
         * Two folders, or two non-folders, are ordered newest first by comparing their formatted
         * modified strings. A folder and a non-folder are ordered by type difference, so 8 against
         * 10 gives -2 and the folder comes first.
         */
        @Override public int compare(FXFile lhs, FXFile rhs) {
            if (lhs.getFileType() == 8 && rhs.getFileType() == 8) {
                return rhs.getLastModified().compareTo(lhs.getLastModified());
            } else if (lhs.getFileType() != 8 && rhs.getFileType() != 8) {
                return rhs.getLastModified().compareTo(lhs.getLastModified());
            } else {
                return lhs.getFileType() - rhs.getFileType();
            }
        }
    }
    static class FileNameComparator implements Comparator<FXFile> {
        /**
         * Orders by name in reverse, Z before A.
         */
        @Override public int compare(FXFile lhs, FXFile rhs) {
            return rhs.getName().compareTo(lhs.getName());
        }
    }
    static class StorageDevComparator implements Comparator<UsbStorageGetModel.StorageList> {
        /**
         * Ascending dev-name order, used to sort storageDevices in onStorageList.
         */
        @Override public int compare(UsbStorageGetModel.StorageList lhs, UsbStorageGetModel.StorageList rhs) {
            return lhs.getDev().compareTo(rhs.getDev());
        }
    }
    static class SmbPathComparator implements Comparator<SmbFile> {
        /**
         * Ascending order by the SMB entry name.
         */
        @Override public int compare(SmbFile lhs, SmbFile rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    //取路径最后一级目录名，路径以"/"结尾
    public String getFolderName(String name)
    {
        // Drops the trailing slash and keeps the text after the last "/". Example:
        // "<gw>/media/d1/Pics/" becomes "<gw>/media/d1/Pics" and then "Pics".
        String tempName=name.substring(0,name.length()-1);
        String returnName=tempName.substring(tempName.lastIndexOf("/")+1,tempName.length());
        return returnName;

    }

    /**
     * Creates a new Timer on each call and runs the task after the given delay, then every period.
     * Callers cancel the old timer first.
     */
    private void scheduleRefresh(TimerTask task, long delay, long duration) {
        refreshTimer = new Timer();
        refreshTimer.schedule(task, delay, duration);
    }
    /**
     * Cancels and purges the timer and clears the field, so calling this again or before any
     * schedule does nothing.
     */
    private void cancelRefresh() {
        if (refreshTimer != null) {
            FileLogger.verbose("timer","timer is canceled");
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }
    //当前路由器是否有未入队且状态为13的下载或上传任务
    private boolean hasActiveTransfers() {
        // Returns false when there is no router info. Tasks are skipped while the MAC is null, so
        // a null MAC also gives false.
        if (RouterSession.getInstance().getRouterInfo() == null) {
            return false;
        }
        for (TransferTask task : taskStore.listDownloads()) {
            if (RouterSession.getInstance().getRouterInfo().getMAC() == null) {
                continue;
            }
            // Matches a download task of this router that transferDb does not report as queued and
            // whose state is 13.
            if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())
                    && !transferDb.isQueued(task)
                    && task.getState() == 13) {
                return true;
            }
        }
        for (TransferTask task : taskStore.listUploads()) {
            if (RouterSession.getInstance().getRouterInfo().getMAC() == null) {
                continue;
            }
            // Applies the same test to uploads. The first match in either list returns true.
            if (task.getRouterMac().equals(RouterSession.getInstance().getRouterInfo().getMAC())
                    && !transferDb.isQueued(task)
                    && task.getState() == 13) {
                return true;
            }
        }
        return false;
    }
}
