/*
 * Lists the router's USB storage devices as SMB locations and opens the file browser for the one
 * tapped. initData registers with EventBus and asks UsbStoragePresenter2 for the device list.
 * onStorageList builds the mount prefix, sorts the devices and calls showStorageList. That method
 * makes one row per device and reads each row's modified date on a background thread.
 * StorageListEvent later updates the free-space values of the existing rows in place.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FileListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.StorageListEvent;
import com.quarinor.zlapp.presenter.UsbStoragePresenter2;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageCallback;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.SmbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.smb.SmbFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouterStorageManageFragment extends BaseFragment
        implements FileListAdapter.OnItemClickListener, LoadingView, UsbStorageCallback {
    private RecyclerView fileRecyclerView;
    private FileListAdapter fileAdapter;
    private List<UsbStorageGetModel.StorageList> storageList;
    private String mountPathPrefix;
    private UsbStoragePresenter2 storagePresenter;
    /**
     * The list handed to FileListAdapter; rows are added to or changed in this instance, and
     * notifyDataSetChanged redraws them.
     */
    private List<RouterSmbFile> smbFiles = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_router_storage_manage, container, false);
        return initView(root);
    }

    @Override
    public void onDestroy() {
        // The isRegistered checks here and in initData keep registration single even if either
        // method runs more than once.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        fileRecyclerView = (RecyclerView) view.findViewById(R.id.rv_router_file);
    }

    @Override
    protected void initData() {
        super.initData();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        storagePresenter = new UsbStoragePresenter2(this, this);
        storagePresenter.loadStorageList();
    }

    private void showStorageList() {
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Cleared so a repeated onStorageList call rebuilds the rows instead of appending
        // duplicates.
        smbFiles.clear();
        fileAdapter = new FileListAdapter(getContext(),2,null,smbFiles);
        for(final UsbStorageGetModel.StorageList storageItem : storageList){
            SmbFile smbRoot = null;
            // Encrypted shares are opened with the stored SMB username and password; otherwise the
            // plain lookup is used.
            if (AppPreferences.getInstance().isSmbEncrypt()) {
                smbRoot = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                        AppPreferences.getInstance().getSmbPassword(), mountPathPrefix + storageItem.getDev());
            } else {
                smbRoot = SmbUtils.getSmbFile(mountPathPrefix + storageItem.getDev());
            }
            // Path is the mount prefix plus the device name, and the title is the device name
            // alone. The free value is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException.
            final RouterSmbFile routerFile = new RouterSmbFile(mountPathPrefix + storageItem.getDev(),storageItem.getDev(),Long.valueOf(storageItem.getFree()).longValue(),0,16);
            smbFiles.add(routerFile);
            final SmbFile smbFileCopy = smbRoot;
            // 在子线程读取修改日期，完成后刷新列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    routerFile.setDate(smbFileCopy.getDate());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }

        fileRecyclerView.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    @Override
    public void onStorageList(List<UsbStorageGetModel.StorageList> storageList, String root) {
        // Callbacks arriving after the fragment is detached are dropped.
        if (getContext() == null) {
            return;
        }
        String type = "/media/";
        // An empty root falls back to "/media/". With that fallback, device "sda1" is later
        // reached at the gateway IP followed by "/media/sda1".
        mountPathPrefix = DeviceUtils.getGatewayIp() + (TextUtils.isEmpty(root) ? type:root);
        this.storageList = storageList;
        // Sorts the caller's list in place, since this.storageList is that same list object.
        Collections.sort(this.storageList, new UsbStoragePresenter2.StorageDevComparator());
        showStorageList();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onResult(UsbStorageGetModel.Result result) {

    }

    @Override
    public void onOpenResult(UsbStorageGetModel.OpenResult result) {

    }

    @Override
    public void onFileListLoaded(List<SmbFile> fileList, List<SmbFile> videoList, List<SmbFile> musicList, List<SmbFile> imageList, List<SmbFile> docList, List<SmbFile> packList, List<SmbFile> otherList) {

    }

    @Override
    public void showLoading(int id) {

        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int id) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onItemClick(View view, int position) {

        // The position indexes smbFiles, which is the same list the adapter draws from.
        RouterSmbFile smbFile = smbFiles.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("where", 2);
        bundle.putString("title", smbFile.getName());
        bundle.putBoolean("classify", false);
        bundle.putString("path", smbFile.getPath());
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new BrowseFileFragment(), bundle);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StorageListEvent storageListEvent) {
        // Only the free space of rows already shown is updated; no rows are added or removed. For
        // each row, the first device whose name occurs anywhere in its path supplies the value.
        storageList = storageListEvent.getStorageLists();
        for(RouterSmbFile smbFile : smbFiles){
            for(UsbStorageGetModel.StorageList storageItem : storageList){
                if(smbFile.getPath().contains(storageItem.getDev())){
                    smbFile.setSize(Long.valueOf(storageItem.getFree()));
                    break;
                }
            }
        }
        // Null until showStorageList has run, so an event arriving before the first list does not
        // refresh anything.
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }



}
