/*
 * Shows the phone's files in two switchable ways: a grid of seven categories filled by
 * PhoneFilePresenter, and a list of the top-level entries of external storage with a select mode
 * for uploading and deleting. Loading starts in initData, and onPhoneFilesLoaded fills the
 * category lists and their counts. The list and the categories share state: deletions reported
 * through onFilesDeleted2 or EventBus events are removed from allFiles first, then from the
 * matching category list, and the grid counts are recomputed. Select mode uses a usage check on
 * StorageFileManager whose completion, onCheckFinished, refreshes the selection count and the
 * function bar.
 */
package com.quarinor.zlapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FileClassifyAdapter;
import com.quarinor.zlapp.adapter.FileListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.DeselectAllEvent;
import com.quarinor.zlapp.events.EnterSelectModeEvent;
import com.quarinor.zlapp.events.FileLongClickEvent;
import com.quarinor.zlapp.events.ExitSelectModeEvent;
import com.quarinor.zlapp.events.SelectModeExitedEvent;
import com.quarinor.zlapp.events.PhoneFileEvent;
import com.quarinor.zlapp.events.PhoneFileEvent2;
import com.quarinor.zlapp.events.PhoneFileListEvent;
import com.quarinor.zlapp.events.PhoneFileListLoadedEvent;
import com.quarinor.zlapp.events.PhoneFileListRefreshEvent;
import com.quarinor.zlapp.events.SelectAllEvent;
import com.quarinor.zlapp.events.SelectedCountEvent;
import com.quarinor.zlapp.events.ShowClassifyEvent;
import com.quarinor.zlapp.events.ShowFileListEvent;
import com.quarinor.zlapp.events.UploadImageClickEvent;
import com.quarinor.zlapp.presenter.PhoneFilePresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PhoneFileView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.StorageFileManager;
import com.quarinor.zlapp.models.storage.FileClassifyBean;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.FileFunctionView;
import com.quarinor.zlapp.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneFileManageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FileListAdapter.OnItemClickListener, LoadingView, PhoneFileView,
        StorageFileManager.StorageListener, FileFunctionView.FunctionActionListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation feeds straight into initView from BaseFragment, which is expected to call
        // bindViews and initData in turn, so the fields below are only usable after this returns.
        return initView(inflater.inflate(R.layout.fragment_phone_file_manage, container, false));
    }

    private Button uploadButton;
    private GridView classifyGrid;
    private RecyclerView fileList;
    private TextView retrieveTip;
    private ImageView displayButton;
    /**
     * Host fragment handed to FragmentStackUtils.pushFragment for most navigation; it must be set
     * through setParentFragment before any item or category is opened.
     */
    private BaseFragment parentFragment;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Given this fragment as its PhoneFileView, so results come back through onPhoneFilesLoaded.
     */
    private PhoneFilePresenter fileLoader;

    public void setParentFragment(BaseFragment fragment)
    {
        parentFragment = fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden)
        {
            // Re-attaches this fragment as the listener of the shared StorageFileManager each time
            // it becomes visible again, so usage, delete and upload callbacks reach it.
            StorageFileManager.getInstance().setStorageListener(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy()
    {
        // Stops any scan still running on the shared manager before the fragment goes away.
        StorageFileManager.getInstance().stopScan();
        // The isRegistered check mirrors the one in initData, so this is a no-op when registration
        // never happened.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        uploadButton = (Button) view.findViewById(R.id.bt_image_upload);
        classifyGrid = (GridView) view.findViewById(R.id.gv_phone_file);
        fileList = (RecyclerView) view.findViewById(R.id.rv_phone_file);
        retrieveTip = (TextView) view.findViewById(R.id.tv_retrieve);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        displayButton = (ImageView) view.findViewById(R.id.iv_display);
        // functionView and listLayout are declared further down but must be bound here, before
        // setupClassifyGrid and setupFileList run and before listeners are attached.
        functionView = (FileFunctionView) view.findViewById(R.id.ffv);
        listLayout = (LinearLayout) view.findViewById(R.id.ll_list);
        setupClassifyGrid();
        setupFileList();
        // Both buttons route to this fragment's onClick, which also calls the BaseFragment handler
        // first.
        uploadButton.setOnClickListener(this);
        displayButton.setOnClickListener(this);
        // The function bar is configured for upload and delete; its callbacks are onUploadClicked,
        // onDeleteClicked and onDownloadClicked.
        functionView.setType(FileFunctionView.FunctionType.UPLOAD_DELETE);
        refreshLayout.setOnRefreshListener(this);
        //setting refresh layout to disable by default, then enable it when data retrieved
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        retrieveTip.setVisibility(View.VISIBLE);
        functionView.setFileFuncitonListerner(this);
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Registration is guarded so a repeated initData does not register the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        StorageFileManager.getInstance().setStorageListener(this);
        fileLoader = new PhoneFilePresenter(getContext(), this);
        // The category lists stay null until the presenter answers, which is why dataReady gates
        // the grid clicks and removeFromCategories.
        fileLoader.loadPhoneFiles();
    }

    /**
     * Per-category lists, null until the first onPhoneFilesLoaded; their order matches the grid
     * positions 0 to 6 built in setupClassifyGrid.
     */
    private ArrayList<PhoneFile> videoFiles;
    private ArrayList<PhoneFile> imageFiles;
    private ArrayList<PhoneFile> musicFiles;
    private ArrayList<PhoneFile> documentFiles;
    private ArrayList<PhoneFile> apkFiles;
    private ArrayList<PhoneFile> compressedFiles;
    private ArrayList<PhoneFile> otherFiles;
    /**
     * Set once the category lists exist; it is never reset, so a later refresh keeps the grid
     * clickable while loading.
     */
    private boolean dataReady = false;

    private void setupClassifyGrid()
    {
        // Cleared first so a repeated bindViews does not append a second set of seven tiles; the
        // add order fixes the indices used by classifyBeans.get(0..6) everywhere else.
        classifyBeans.clear();
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_video, R.string.video));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_picture, R.string.image));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_audio, R.string.music));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_doc, R.string.document));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_apk, R.string.apk));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_zip, R.string.compressed_file));
        classifyBeans.add(new FileClassifyBean(R.mipmap.icon_other, R.string.other));
        classifyAdapter = new FileClassifyAdapter(getContext(), classifyBeans);
        classifyGrid.setAdapter(classifyAdapter);
        classifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps before the first load are ignored, since the category lists would still be
                // null.
                if (dataReady)
                {
                    Bundle args = new Bundle();
                    // Grid position selects the category list, for example position 3 sends
                    // documentFiles with the document title; the default case cannot be reached
                    // with seven tiles but falls back to the other list.
                    switch (position)
                    {
                        case 0:
                            args.putString("title", getResources().getString(R.string.video_phone));
                            args.putSerializable("files", videoFiles);
                            break;
                        case 1:
                            args.putString("title", getResources().getString(R.string.image_phone));
                            args.putSerializable("files", imageFiles);
                            break;
                        case 2:
                            args.putString("title", getResources().getString(R.string.music_phone));
                            args.putSerializable("files", musicFiles);
                            break;
                        case 3:
                            args.putString("title", getResources().getString(R.string.document_phone));
                            args.putSerializable("files", documentFiles);
                            break;
                        case 4:
                            args.putString("title", getResources().getString(R.string.apk_phone));
                            args.putSerializable("files", apkFiles);
                            break;
                        case 5:
                            args.putString("title", getResources().getString(R.string.compressed_file_phone));
                            args.putSerializable("files", compressedFiles);
                            break;
                        case 6:
                            args.putString("title", getResources().getString(R.string.other_phone));
                            args.putSerializable("files", otherFiles);
                            break;
                        default:
                            args.putString("title", getResources().getString(R.string.other_phone));
                            args.putSerializable("files", otherFiles);
                            break;
                    }
                    args.putInt("where", 1);
                    args.putBoolean("classify", true);
                    // Only the image tile (position 1) opens the date-grouped image screen; every
                    // other tile opens the generic file browser with the same arguments.
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, parentFragment, position == 1 ? new ImagesByDateFragment()
                            : new BrowseFileFragment(), args);
                }
            }
        });
    }

    private FileFunctionView functionView;
    private LinearLayout listLayout;
    /**
     * Backing list of the file list adapter and the single source of truth for selection:
     * getSelectedFiles, countSelectableFiles and the selection summary all scan it.
     */
    private ArrayList<PhoneFile> allFiles = new ArrayList<>();
    private FileClassifyAdapter classifyAdapter;
    private FileListAdapter fileAdapter;
    /**
     * True while the category grid is showing; onClick reads it to choose the next view and then
     * flips it.
     */
    private boolean listMode = true;

    private void setupFileList()
    {
        fileList.setLayoutManager(new LinearLayoutManager(getContext()));
        // listFiles returns null when the storage root cannot be read, in which case the list
        // stays empty instead of throwing.
        File[] rootFiles = Environment.getExternalStorageDirectory().listFiles();
        for (File f : rootFiles != null ? rootFiles : new File[0])
        {
            // type 8 marks a folder
            if (f.isDirectory())
            {
                // For folders the third argument is the number of direct children, not a byte
                // length.
                allFiles.add(new PhoneFile(f.getPath(), f.getName(), countChildren(f), f.lastModified(), 8));
            } else
            {
                allFiles.add(new PhoneFile(f.getPath(), f.getName(), f.length(), f.lastModified(), FileUtils2.getFileTypeByName(f.getPath())));
            }
        }
        // Sorted before the adapter is created, so adapter positions equal allFiles indices, which
        // onItemClick and onCheckFinished rely on.
        Collections.sort(allFiles, new PhoneFile.ComparatorByTypeAndDate());
        fileAdapter = new FileListAdapter(getContext(), 1, allFiles, null);
        fileList.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(this);
    }

    private int countChildren(File folder)
    {
        File[] children = folder.listFiles();
        // Counts only direct children; an unreadable path or a non-directory yields 0 because
        // listFiles returns null there.
        return children != null ? children.length : 0;
    }

    private List<FileClassifyBean> classifyBeans = new ArrayList<>();

    @Override
    public void onPhoneFilesLoaded(ArrayList<PhoneFile> videoList, ArrayList<PhoneFile> imageList, ArrayList<PhoneFile> musicList,
                                   ArrayList<PhoneFile> documentList, ArrayList<PhoneFile> apkList, ArrayList<PhoneFile> compressedList,
                                   ArrayList<PhoneFile> otherList)
    {
        this.retrieveTip.setText(R.string.retrieve_finish);
        // Ends the spinner of a pull-to-refresh and enables pull-to-refresh from now on.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        // The finished text stays for one second, then the tip hides and gets its default text
        // back for the next refresh.
        retrieveTip.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                retrieveTip.setVisibility(View.GONE);
                retrieveTip.setText(R.string.retrieve);
            }
        }, 1000L);
        // removeNulls edits and returns the same list object, so the sizes read below from the
        // original parameters already exclude null entries.
        videoFiles = removeNulls(videoList);
        imageFiles = removeNulls(imageList);
        musicFiles = removeNulls(musicList);
        documentFiles = removeNulls(documentList);
        apkFiles = removeNulls(apkList);
        compressedFiles = removeNulls(compressedList);
        otherFiles = removeNulls(otherList);
        dataReady = true;
        // Counts are written by fixed index, for example a video list of 12 entries shows 12 on
        // tile 0; the adapter is notified once after all seven.
        classifyBeans.get(0).setCount(videoList.size());
        classifyBeans.get(1).setCount(imageList.size());
        classifyBeans.get(2).setCount(musicList.size());
        classifyBeans.get(3).setCount(documentList.size());
        classifyBeans.get(4).setCount(apkList.size());
        classifyBeans.get(5).setCount(compressedList.size());
        classifyBeans.get(6).setCount(otherList.size());
        classifyAdapter.notifyDataSetChanged();
    }

    private ArrayList<PhoneFile> removeNulls(ArrayList<PhoneFile> list)
    {
        // Nulls are gathered first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException.
        List<PhoneFile> nulls = new ArrayList<PhoneFile>();
        for (PhoneFile file : list)
        {
            if (file == null)
            {
                nulls.add(file);
            }
        }
        list.removeAll(nulls);
        return list;
    }

    //  item click callback
    @Override
    public void onItemClick(View view, int position)
    {
        // position indexes allFiles directly, since that is the list given to the adapter in
        // setupFileList.
        PhoneFile phoneFile = allFiles.get(position);
        if (fileAdapter.isSelectMode())
        {
            // Files in use and folders cannot be selected; each gets a toast instead of a
            // selection change.
            if (phoneFile.isUsing() || phoneFile.getType() == 8)
            {
                // For an in-use folder this test fails on the type, so control falls to the folder
                // toast; using types other than 0 and 1 show nothing.
                if (phoneFile.isUsing() && phoneFile.getType() != 8)
                {
                    switch (phoneFile.getUsingType())
                    {
                        case 0:
                            DeviceUtils.showToast(getContext(), R.string.file_downloading);
                            break;
                        case 1:
                            DeviceUtils.showToast(getContext(), R.string.file_uploading);
                            break;
                    }
                } else if (phoneFile.getType() == 8)
                {
                    DeviceUtils.showToast(getContext(), R.string.cannot_select_folder);
                }
            } else
            {
                // Toggling notifies only this row, then refreshes the posted count and the
                // function bar summary.
                phoneFile.setSelected(!phoneFile.isSelected());
                fileAdapter.notifyItemChanged(position);
                updateSelectedCount();
                updateSelectionSummary();
            }
        } else
        {
            //open file
            if (phoneFile.getType() == 8)
            {
                // Only one level is listed: children of the tapped folder are wrapped like the
                // root entries, with subfolders again carrying a child count.
                ArrayList<PhoneFile> files = new ArrayList<>();
                File folder = new File(phoneFile.getPath());
                File[] children = folder.listFiles();
                for (File file : children != null ? children : new File[0])
                {
                    if (file.isDirectory())
                    {
                        files.add(new PhoneFile(file.getPath(), file.getName(), countChildren(file), file.lastModified(), 8));
                    } else
                    {
                        files.add(new PhoneFile(file.getPath(), file.getName(), file.length(), file.lastModified(), FileUtils2.getFileTypeByName(file.getPath())));
                    }
                }
                Bundle args = new Bundle();
                args.putInt("where", 1);
                // The title is the folder name plus a fixed suffix; classify is false here, unlike
                // the category path.
                args.putString("title", phoneFile.getName() + "(手机)");
                args.putSerializable("files", files);
                args.putBoolean("classify", false);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, parentFragment, new BrowseFileFragment(), args);
            } else if (phoneFile.getType() == 10)
            {
                //open image browser
                Bundle bundle = new Bundle();
                bundle.putInt("where", 1);
                bundle.putInt("position", 0);
                bundle.putBoolean("fromTransform", false);
                ArrayList<PhoneFile> files = new ArrayList<>();
                files.add(phoneFile);
                bundle.putSerializable("files", files);
                // Unlike the other pushes, the image viewer is pushed with this fragment as its
                // parent and receives a single-file list starting at position 0.
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowsePhotoFragment(), bundle);
            } else if (phoneFile.getType() == 13)
            {
                DeviceUtils.showToast(getContext(), R.string.cannot_decompress);
            } else if (phoneFile.getType() == 12)
            {
                DeviceUtils.showToast(getContext(), R.string.cannot_open);
            } else
            {
                // Every type not handled above is passed to StorageFileManager to open.
                StorageFileManager.getInstance().openFile(getContext(), phoneFile);
            }
        }
    }

    //item long click callback
    @Override
    public void onItemLongClick(View view, int position)
    {
        EventBus.getDefault().post(new FileLongClickEvent());
        functionView.setVisibility(View.VISIBLE);
        // Select mode is switched on immediately so checkboxes appear while the usage check runs.
        fileAdapter.setSelectMode(true);
        fileAdapter.notifyDataSetChanged();
        showLoading(R.string.loading);
        // The pending flag and index are stored before checkUsage so onCheckFinished can select
        // the pressed row whenever it runs.
        selectPending = true;
        pendingPosition = position;
        // The check covers all of allFiles so in-use flags are current before anything is
        // selected.
        StorageFileManager.getInstance().checkUsage(allFiles);
    }

    private boolean selectPending;
    private int pendingPosition;

    public boolean isListMode()
    {
        return listMode;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Only the two buttons bound in bindViews are handled; other ids fall through after the
        // BaseFragment handler.
        switch (v.getId())
        {
            case R.id.bt_image_upload:
                EventBus.getDefault().post(new UploadImageClickEvent());
                break;
            case R.id.iv_display:
                // With listMode true the grid is showing and this switches to the list; otherwise
                // select mode is left before the grid returns.
                if (listMode)
                {
                    EventBus.getDefault().post(new ShowFileListEvent());
                    animateDisplayToggle(R.mipmap.icon_list, R.mipmap.icon_list_with_text, R.mipmap.icon_classify);
                } else
                {
                    if (fileAdapter.isSelectMode())
                        exitSelectionMode();
                    EventBus.getDefault().post(new ShowClassifyEvent());
                    animateDisplayToggle(R.mipmap.icon_classify, R.mipmap.icon_classify_with_text, R.mipmap.icon_list);
                }
                // The visibilities use the value before the flip below; for example listMode true
                // makes the list visible and hides the upload button, grid area and tip, then
                // listMode becomes false.
                listLayout.setVisibility(listMode ? View.VISIBLE : View.GONE);
                uploadButton.setVisibility(listMode ? View.GONE : View.VISIBLE);
                // The retrieve tip reappears only when returning to the grid while a refresh is
                // still running.
                retrieveTip.setVisibility(refreshLayout.isRefreshing() && !listMode ? View.VISIBLE : View.GONE);
                refreshLayout.setVisibility(!listMode ? View.VISIBLE : View.GONE);
                // The flip must come last, since every visibility above reads the old value.
                listMode = !listMode;
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        this.retrieveTip.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        // The result arrives in onPhoneFilesLoaded, which stops the spinner and hides the tip.
        fileLoader.loadPhoneFiles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnterSelectModeEvent event)
    {
        // Unlike a long click no pending row is set, so onCheckFinished selects nothing and only
        // refreshes counts.
        showLoading(R.string.loading);
        StorageFileManager.getInstance().checkUsage(allFiles);
        functionView.setVisibility(View.VISIBLE);
        fileAdapter.setSelectMode(true);
        fileAdapter.notifyDataSetChanged();
        // Enables delete only if a selection survived from before, since nothing is selected by
        // this event itself.
        functionView.setDeletable(getSelectedFiles().size() > 0);
    }

    /**
     * Leaves select mode without posting SelectModeExitedEvent, unlike exitSelectionMode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExitSelectModeEvent event)
    {
        functionView.setVisibility(View.GONE);
        deselectAllFiles();
        this.fileAdapter.setSelectMode(false);
        fileAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectAllEvent event)
    {
        selectAllFiles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeselectAllEvent event)
    {
        deselectAllFiles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileListEvent event)
    {
        // Event positions 9 to 15 are file types mapped to grid tiles, for example 12 updates the
        // other tile (index 6) and 14 the document tile (index 3); any other value changes no list
        // but still redraws the grid.
        switch (event.getPosition())
        {
            case 9:
                // removeAll matches the event's objects against the stored entries by equals,
                // unlike removeFromCategories, which compares paths.
                videoFiles.removeAll(event.getFiles());
                classifyBeans.get(0).setCount(videoFiles.size());
                break;
            case 10:
                imageFiles.removeAll(event.getFiles());
                classifyBeans.get(1).setCount(imageFiles.size());
                break;
            case 11:
                musicFiles.removeAll(event.getFiles());
                classifyBeans.get(2).setCount(musicFiles.size());
                break;
            case 12:
                otherFiles.removeAll(event.getFiles());
                classifyBeans.get(6).setCount(otherFiles.size());
                break;
            case 13:
                compressedFiles.removeAll(event.getFiles());
                classifyBeans.get(5).setCount(compressedFiles.size());
                break;
            case 14:
                documentFiles.removeAll(event.getFiles());
                classifyBeans.get(3).setCount(documentFiles.size());
                break;
            case 15:
                apkFiles.removeAll(event.getFiles());
                classifyBeans.get(4).setCount(apkFiles.size());
                break;
        }
        classifyAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileListRefreshEvent event)
    {
        removeFromCategories(event.getFiles());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileListLoadedEvent event)
    {
        // Entries are collected from allFiles rather than taken from the event, so the later
        // allFiles.removeAll finds the very same objects; the inner break keeps one entry per
        // reported path.
        List<PhoneFile> deletedFiles = new ArrayList<>();
        for (PhoneFile selected : event.getFiles())
        {
            for (PhoneFile phoneFile : allFiles)
            {
                if (selected.getPath().equals(phoneFile.getPath()))
                {
                    deletedFiles.add(phoneFile);
                    break;
                }
            }
        }
        // Nothing happens, including no exit from select mode, when none of the reported paths is
        // in the list.
        if (deletedFiles.size() > 0)
            onFilesDeleted2(deletedFiles);
    }

    private void removeFromCategories(List<PhoneFile> files)
    {
        // Until the first load finishes there are no category lists to trim.
        if (!dataReady)
            return;
        for (PhoneFile selected : files)
        {
            // The file type picks which category list to search; types with no case here leave
            // every list unchanged.
            switch (selected.getType())
            {
                case 9:
                    for (PhoneFile phoneFile : videoFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            // Removal is followed by an immediate break, which is what keeps the
                            // for-each from throwing ConcurrentModificationException after the
                            // list changes.
                            videoFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                case 10:
                    for (PhoneFile phoneFile : imageFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            imageFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                case 11:
                    for (PhoneFile phoneFile : musicFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            musicFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                case 13:
                    for (PhoneFile phoneFile : compressedFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            compressedFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                case 14:
                    for (PhoneFile phoneFile : documentFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            documentFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                case 15:
                    for (PhoneFile phoneFile : apkFiles)
                    {
                        if (selected.getPath().equals(phoneFile.getPath()))
                        {
                            apkFiles.remove(phoneFile);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // All seven counts are recomputed from the current lists, so changes made elsewhere, such
        // as by PhoneFileListEvent, are reflected too.
        classifyBeans.get(0).setCount(videoFiles.size());
        classifyBeans.get(1).setCount(imageFiles.size());
        classifyBeans.get(2).setCount(musicFiles.size());
        classifyBeans.get(3).setCount(documentFiles.size());
        classifyBeans.get(4).setCount(apkFiles.size());
        classifyBeans.get(5).setCount(compressedFiles.size());
        classifyBeans.get(6).setCount(otherFiles.size());
        classifyAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent2 event)
    {
        for (PhoneFile phoneFile : allFiles)
        {
            if (event.getPhoneFile().getPath().equals(phoneFile.getPath()))
            {
                // Only the in-use flag changes; no adapter notification is made here, so the row
                // redraws on the next refresh.
                phoneFile.setUsing(true);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneFileEvent event)
    {
        for (PhoneFile phoneFile : allFiles)
        {
            // onFilesDeleted2 removes this entry from allFiles, so the loop must break right after
            // the call.
            if (event.getFile().getPath().equals(phoneFile.getPath()))
            {
                List<PhoneFile> deleted = new ArrayList<>();
                deleted.add(phoneFile);
                onFilesDeleted2(deleted);
                break;
            }
        }
        //only the image category is updated here
        for (PhoneFile phoneFile : imageFiles)
        {
            if (phoneFile.getPath().equals(event.getFile().getPath()))
            {
                // Break follows the removal for the same reason as above; the count and grid
                // update only when a matching path was found.
                imageFiles.remove(phoneFile);
                classifyBeans.get(1).setCount(imageFiles.size());
                classifyAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    // select functions
    private void selectAllFiles()
    {
        for (PhoneFile pf : allFiles)
        {
            // Files in use keep whatever selection they had; every other folder is forced
            // unselected and every other file selected.
            if (!pf.isUsing())
            {
                pf.setSelected(pf.getType() != 8);
            }
        }
        fileAdapter.notifyDataSetChanged();
        updateSelectedCount();
        updateSelectionSummary();
    }

    private void deselectAllFiles()
    {
        for (PhoneFile pf : allFiles)
        {
            // Clears every entry, including ones in use, unlike selectAllFiles.
            pf.setSelected(false);
        }
        fileAdapter.notifyDataSetChanged();
        updateSelectedCount();
        updateSelectionSummary();
    }

    // storage callback
    @Override
    public void onCheckFinished()
    {
        hideLoading();
        //after a long click, the pressed item gets selected
        if (selectPending)
        {
            // pendingPosition is an allFiles index recorded at the long click; the row is selected
            // only if the check found it not in use and it is not a folder.
            PhoneFile selected = allFiles.get(pendingPosition);
            if (!selected.isUsing() && selected.getType() != 8)
                selected.setSelected(true);
        }
        fileAdapter.notifyDataSetChanged();
        updateSelectedCount();
        updateSelectionSummary();
        // Cleared last so a later check started by EnterSelectModeEvent does not select the same
        // row again.
        selectPending = false;
    }

    @Override
    public void onFilesDeleted2(List<PhoneFile> files)
    {
        hideLoading();
        // Removing from allFiles before exitSelectionMode keeps deleted files out of the counts
        // and summary it posts.
        allFiles.removeAll(files);
        exitSelectionMode();
        // Category lists are trimmed by path afterwards, which keeps the grid counts in step with
        // the list.
        removeFromCategories(files);
    }

    @Override
    public void onOperationFinished()
    {
        hideLoading();
        exitSelectionMode();
        // The snackbar action opens the transfer list with type 1 under the host fragment.
        DeviceUtils.showClickableSnackbar(getView(), R.string.tip_uploading, R.string.check_task, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle args = new Bundle();
                args.putInt("type", 1);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, parentFragment, new StorageTransferListFragment(), args);
            }
        });
    }

    @Override
    public void onOperationStarted()
    {
        showLoading(R.string.add_tasks);
    }

    // helper methods
    private void exitSelectionMode()
    {
        // Posts the count before clearing, and deselectAllFiles posts it again afterwards, so
        // listeners end with zero selected.
        updateSelectedCount();
        deselectAllFiles();
        fileAdapter.setSelectMode(false);
        fileAdapter.notifyDataSetChanged();
        functionView.setVisibility(View.GONE);
        // Tells other screens that select mode ended; the ExitSelectModeEvent handler skips this
        // post.
        EventBus.getDefault().post(new SelectModeExitedEvent());
    }

    private void updateSelectionSummary()
    {
        long size = 0;
        for (PhoneFile file : allFiles)
        {
            // Sums the size of every selected entry; folders never reach this sum because every
            // selection path above refuses them.
            size = file.isSelected() ? size + file.getSize() : size;
        }
        // Both calls rebuild the selected list from allFiles, so the two values always agree.
        functionView.setDeletable(getSelectedFiles().size() > 0);
        functionView.setChosenFileSize(size, getSelectedFiles().size());
    }

    @Override
    public void onDownloadClicked()
    {
    }

    @Override
    public void onUploadClicked()
    {
        // Uploads the selection; the loading dialog and the later exit from select mode come from
        // onOperationStarted and onOperationFinished.
        StorageFileManager.getInstance().uploadFilesIfReady(getContext(), getSelectedFiles());
    }

    @Override
    public void onDeleteClicked()
    {
        DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.confirm_delete_file, new ConfirmDialog2.ConfirmClickCallback()
        {
            @Override
            public void onCancel()
            {
            }

            @Override
            public void onConfirm()
            {
                //ok,do deleting file task
                showLoading(R.string.delete_file);
                // The dialog opened here stays until a listener callback such as onFilesDeleted2
                // hides it.
                StorageFileManager.getInstance().deleteFiles(getSelectedFiles());
            }
        });
    }

    @Override
    public void showLoading(int tip)
    {
        // Delegates to the dialog helpers in BaseFragment, as hideLoading does for dismissal.
        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip)
    {

    }

    @Override
    public void hideLoading()
    {
        dismissDialog();

    }

    private List<PhoneFile> getSelectedFiles()
    {
        // Built fresh on each call in allFiles order; callers that need the size twice scan the
        // list twice.
        List<PhoneFile> selectedFiles = new ArrayList<>();
        for (PhoneFile file : allFiles)
        {
            if (file.isSelected())
            {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    /**
     * Format string that receives the selected count in updateSelectedCount.
     */
    private final String selectedCountFormat = "已选%d项";

    private void updateSelectedCount()
    {
        EventBus.getDefault().post(
                new SelectedCountEvent(String.format(selectedCountFormat, getSelectedFiles().size()), getSelectedFiles().size() == countSelectableFiles() ? "全不选" : "全选"));
    }

    public int countSelectableFiles()
    {
        int c = 0;
        for (PhoneFile file : allFiles)
        {
            // Counts the same set that selectAllFiles can select: files that are not in use and
            // not folders.
            if (!file.isUsing() && file.getType() != 8)
            {
                c++;
            }
        }
        return c;
    }

    private void animateDisplayToggle(final int from, final int to, final int resIdAfterAnim)
    {
        // Clicks stay disabled until the back animation ends, so a second tap cannot start
        // overlapping animations.
        displayButton.setClickable(false);
        displayButton.setImageResource(to);
        // delta is the width difference of the two icons; for example a 96 px labelled icon
        // replacing a 48 px one gives 48, so the wider icon starts shifted 48 px and slides to 0.
        int delta = getResources().getDrawable(to).getIntrinsicWidth() - getResources().getDrawable(from).getIntrinsicWidth();
        final ObjectAnimator forth = ObjectAnimator.ofFloat(displayButton, "translationX", delta, 0).setDuration(250);
        final ObjectAnimator back = ObjectAnimator.ofFloat(displayButton, "translationX", 0, delta).setDuration(250);
        // back starts 1000 ms after forth, which itself takes 250 ms, leaving the labelled icon
        // still for about 750 ms.
        displayButton.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                back.start();
            }
        }, 1000L);
        back.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // After sliding back, the icon is replaced by the final one and the offset reset,
                // so the button rests at its layout position.
                displayButton.setImageResource(resIdAfterAnim);
                displayButton.setTranslationX(0);
                displayButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        // Started last, after the listener on back is attached, so the end of the whole sequence
        // is always observed.
        forth.start();
    }


}
