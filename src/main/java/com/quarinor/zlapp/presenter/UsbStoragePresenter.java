/*
 * Queries the router's USB storage partitions and asks it to remove one, both through
 * usb_storage.asp. loadStorageList shows the loading indicator. It reports a non-empty partition
 * list through showUsbStorages and every other outcome through onUsbEmpty. removeUsbStorage
 * reports a boolean through onStorageMode. Both methods pass an encryption flag fixed at true
 * rather than reading the session's Wi-Fi info.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.UsbStorageApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageView;

import java.util.List;

public class UsbStoragePresenter {
	private LoadingView view;
	private UsbStorageView storageView;
	
	public UsbStoragePresenter(LoadingView view, UsbStorageView storageView){
		this.view = view;
		this.storageView = storageView;
	}
	
	public void loadStorageList(){
		this.view.showLoading(R.string.loading);
		
		boolean isExist = true;
        String params = RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
                UsbStorageGetModel.getInfoRequestParamsString(isExist));
        UsbStorageApi.requestStorageInfo(isExist,
                RouterSession.getInstance().buildRequestUrl("usb_storage.asp"), params,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (NetHelper.NetCode_OK == statusCode) {
                            UsbStorageGetModel.ResponseBean responseBean = (UsbStorageGetModel.ResponseBean) resultObject;
                            if (responseBean != null) {
                                // The list is shown only when all of these hold: a non-zero result
                                // code, Samba enabled (not "0"), and a non-empty list. A result
                                // code of 0, Samba "0", an empty list, a null response or a non-OK
                                // status all call onUsbEmpty.
                                if (responseBean.getResultcode() == 0) {
                                    UsbStoragePresenter.this.storageView.onUsbEmpty();
                                } else if ("0".equals(responseBean.getSamba_enable())) {
                                    UsbStoragePresenter.this.storageView.onUsbEmpty();
                                } else if (responseBean.getList().size() == 0) {
                                    UsbStoragePresenter.this.storageView.onUsbEmpty();
                                } else {
                                    List<UsbStorageGetModel.StorageList> list = responseBean.getList();
                                    if (list.size() > 0) {
                                        UsbStoragePresenter.this.storageView.showUsbStorages(list);
                                    } else {
                                        UsbStoragePresenter.this.storageView.onUsbEmpty();
                                    }
                                }
                            } else {
                                UsbStoragePresenter.this.storageView.onUsbEmpty();
                            }
                        } else {
                            UsbStoragePresenter.this.storageView.onUsbEmpty();
                        }
                    }
                });
	}
	
	/**
	 * Sends the partition path for removal. onStorageMode receives true only when the result code
	 * is 1. A non-OK status calls no view method, so the view gets no answer in that case.
	 */
	public void removeUsbStorage(String partition_path){
		boolean isExist = true;
        final String params = RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
                UsbStorageGetModel.getRemoveUsbRequestParamsString(isExist, partition_path));
        UsbStorageApi.requestResult(isExist,
                RouterSession.getInstance().buildRequestUrl("usb_storage.asp"), params,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (NetHelper.NetCode_OK == statusCode) {
                            final UsbStorageGetModel.Result result = (UsbStorageGetModel.Result) resultObject;
                            storageView.onStorageMode(1 == result.getResultcode());
                        }
                    }
                });
	}
}
