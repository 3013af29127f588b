/*
 * Links the USB storage screens to two sources: the router's usb_storage.asp page, for the device
 * list and for ejecting, and SmbFileManager, for scanning a Samba path into file categories.
 * loadStorageList stores the Samba user, password and encryption flag in AppPreferences before
 * handing the list and the first root directory to the callback. Both usb_storage.asp calls send
 * encrypted parameters, regardless of the stored wireless info. StorageDevComparator orders
 * StorageList entries by their dev value.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.SmbFileManager;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.UsbStorageApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageCallback;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.Comparator;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * USB存储业务逻辑
 *
 */
public class UsbStoragePresenter2 {
    private UsbStorageCallback callback;

    private LoadingView view;

    public UsbStoragePresenter2(LoadingView view, UsbStorageCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * 从Samba扫描文件接口探测设备
     */
    public void requestDevices(String smbUrl) {
        // The listener is installed before scanPath, so the categorized results of this scan reach
        // this presenter's callback.
        SmbFileManager.getInstance().setCategoryListener(new SmbFileManager.CategorizedListener() {
            @Override
            public void onCategorized(List<SmbFile> apkList, List<SmbFile> docList,
                                      List<SmbFile> musicList, List<SmbFile> videoList,
                                      List<SmbFile> pictureList, List<SmbFile> zipList,
                                      List<SmbFile> unknownList) {
                callback.onFileListLoaded(apkList, docList, musicList, videoList, pictureList, zipList, unknownList);
            }
        });
        // The URL is passed to SmbFileManager unchanged.
        SmbFileManager.getInstance().scanPath(smbUrl);
    }


    /**
     * 通过后台接口获取USB设备列表
     */
    public void loadStorageList() {
        String request = RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
                UsbStorageGetModel.getInfoRequestParamsString(true));
        UsbStorageApi.requestStorageInfo(true,
                RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
                request,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        if (code == NetHelper.NetCode_OK) {
                            UsbStorageGetModel.ResponseBean data = (UsbStorageGetModel.ResponseBean) o;
                            // The list is used only when data exists, resultcode is nonzero, Samba
                            // is not set to "0" and at least one storage entry is present. Every
                            // other case, including a failed request, ends in callback.onStarted.
                            if (data != null && data.getResultcode() != 0 && !data.getSamba_enable().equals("0") && data.getList().size() != 0) {
                                List<UsbStorageGetModel.StorageList> list = data.getList();
                                // The Samba username and password are written to AppPreferences
                                // before the callback runs.
                                AppPreferences.getInstance().setSmbUsername(data.getSamba_user());
                                AppPreferences.getInstance().setSmbPassword(data.getSamba_passwd());
                                if (list.size() > 0) {
                                    // Any samba_encrypt value other than "0" stores encryption as
                                    // on.
                                    AppPreferences.getInstance().setSmbEncrypt(!data.getSamba_encrypt().equals("0"));
                                    // The first entry's root_dir is passed as the starting
                                    // directory, so the order of the returned list decides which
                                    // device is shown first.
                                    callback.onStorageList(list, list.get(0).getRoot_dir());
                                    return;
                                }
                            }
                        }
                        callback.onStarted();
                    }
                });
    }

    /**
     * 弹出U盘
     */
    public void removeUsbStorage(String devPath) {
        view.showLoading(R.string.removing);
        String request = RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
                UsbStorageGetModel.getRemoveUsbRequestParamsString(true, devPath));
        UsbStorageApi.requestResult(true,
                RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
                request,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        // Only an OK code reaches the callback, which receives the Result object
                        // as returned.
                        if (code == NetHelper.NetCode_OK) {
                            UsbStorageGetModel.Result data = (UsbStorageGetModel.Result) o;
                            callback.onResult(data);
                        }
                    }
                });
    }


    /**
     * 设备排序对比类
     */
    public static class StorageDevComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            // Both arguments must be StorageList instances, otherwise the cast throws
            // ClassCastException. The result is the natural ordering of their dev values.
            UsbStorageGetModel.StorageList storageA = (UsbStorageGetModel.StorageList) a;
            UsbStorageGetModel.StorageList storageB = (UsbStorageGetModel.StorageList) b;
            return storageA.getDev().compareTo(storageB.getDev());
        }
    }
}
