/*
 * Queries the router's USB storage state, starts Samba and removes a device, all by posting
 * wrapped params to usb_storage.asp. The two storage reads cache the Samba username and password
 * in AppPreferences. They also store the total and free space of any storage whose device name
 * appears in the upload path. loadStorages also stores the encryption flag and passes on the first
 * storage's root dir, while loadStoragesForSmb posts the list as a StorageListEvent before calling
 * back.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.StorageListEvent;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.UsbStorageApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageListCallback;
import com.quarinor.zlapp.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Reads and manages USB storage through the router's usb_storage.asp page. Results go to
 * UsbStorageListCallback, and progress is shown on the LoadingView.
 */
public class UsbStorageLoader {

  private UsbStorageListCallback callback;

  private LoadingView presenter;

  public UsbStorageLoader(LoadingView presenter, UsbStorageListCallback callback) {
    this.presenter = presenter;
    this.callback = callback;
  }

  /**
   * Loading is hidden at the top of the callback, so every outcome clears it. A resultcode of 0,
   * an empty list, a null body or a non-OK code gives onLoading; samba_enable "0" gives onEmpty.
   */
  public void loadStorages() {
    presenter.showLoading(R.string.linking);
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getInfoRequestParamsString(true));
    UsbStorageApi.requestStorageInfo(true,
        RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
        requestParams, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            presenter.hideLoading();
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.ResponseBean responseBean =
                  (UsbStorageGetModel.ResponseBean) result;
              if (responseBean != null) {
                // resultcode is checked before samba_enable, so a resultcode of 0 gives onLoading
                // even when Samba is disabled.
                if (responseBean.getResultcode() == 0) {
                  callback.onLoading();
                } else if ("0".equals(responseBean.getSamba_enable())) {
                  callback.onEmpty();
                } else {
                  if (responseBean.getList().size() == 0) {
                    callback.onLoading();
                  } else {
                    List<UsbStorageGetModel.StorageList> list = responseBean.getList();
                    AppPreferences.getInstance().setSmbUsername(responseBean.getSamba_user());
                    AppPreferences.getInstance().setSmbPassword(responseBean.getSamba_passwd());
                    // Matching is a substring test on the upload path, and if several storages
                    // match, the last one's figures win. For a path "/mnt/sda1/backup" with
                    // devices sda1 and sdb1, only sda1's total and free are stored; a device named
                    // sda would match it too.
                    for (UsbStorageGetModel.StorageList storage : list) {
                      if (AppPreferences.getInstance()
                          .getUploadPath()
                          .contains(storage.getDev())) {
                        AppPreferences.getInstance()
                            .setSmbTotalSpace(Long.valueOf(storage.getTotal()));
                        AppPreferences.getInstance()
                            .setSmbUsableSpace(Long.valueOf(storage.getFree()));
                      }
                    }
                    if (list.size() > 0) {
                      // Any samba_encrypt other than "0" is stored as encrypted, so "1" and "2"
                      // both give true.
                      AppPreferences.getInstance()
                          .setSmbEncrypt(!"0".equals(responseBean.getSamba_encrypt()));
                      // Only the first storage's root dir is passed on, even when several storages
                      // are listed.
                      callback.onStorageListWithName(list, list.get(0).getRoot_dir());
                    } else {
                      callback.onLoading();
                    }
                  }
                }
              } else {
                callback.onLoading();
              }
            } else {
              callback.onLoading();
            }
          }
        });
  }

  /**
   * Unlike loadStorages it shows no loading, yet it hides loading on the Samba-disabled and
   * empty-list paths; a non-OK code runs no callback.
   */
  public void loadStoragesForSmb() {
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getInfoRequestParamsString(true));
    UsbStorageApi.requestStorageInfo(true,
        RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
        requestParams, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.ResponseBean usbmodel = (UsbStorageGetModel.ResponseBean) result;
              if (usbmodel != null) {
                if (usbmodel.getResultcode() == 0) {
                  callback.onFinish();
                } else {
                  if (usbmodel.getSamba_enable().equals("0")) {
                    callback.onEmpty();
                    presenter.hideLoading();
                  } else {

                    if (usbmodel.getList().size() == 0) {
                      callback.onFinish();
                      presenter.hideLoading();
                    } else {
                      List<UsbStorageGetModel.StorageList> list = usbmodel.getList();
                      AppPreferences.getInstance().setSmbUsername(usbmodel.getSamba_user());
                      AppPreferences.getInstance().setSmbPassword(usbmodel.getSamba_passwd());
                      for (UsbStorageGetModel.StorageList storage : list) {
                        if (AppPreferences.getInstance()
                            .getUploadPath()
                            .contains(storage.getDev())) {
                          AppPreferences.getInstance()
                              .setSmbTotalSpace(Long.valueOf(storage.getTotal()));
                          AppPreferences.getInstance()
                              .setSmbUsableSpace(Long.valueOf(storage.getFree()));
                        }
                      }
                      // The list is non-empty here, so the event is posted first and onStorageList
                      // runs after it; EventBus subscribers see the list before the callback does.
                      if (list.size() == 0) {
                        callback.onFinish();
                      } else {
                        EventBus.getDefault().post(new StorageListEvent(list));
                        callback.onStorageList(list);
                      }
                    }
                  }
                }
              } else {
                callback.onFinish();
              }
            }
          }
        });
  }

  /**
   * Loading is shown but not hidden in this method. An OK code passes the cast OpenResult to
   * onOpenResult, and any other code gives onEmpty.
   */
  public void openSmb() {
    presenter.showLoading(R.string.opensmb);
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getStartSmbRequestParamsString(true));
    UsbStorageApi.requestOpenResult(true,
        RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
        requestParams, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.OpenResult openResult = (UsbStorageGetModel.OpenResult) result;
              callback.onOpenResult(openResult);
            } else {
              callback.onEmpty();
            }
          }
        });
  }

  /**
   * Sends a remove request for the given device name to the same page while the removing message
   * is shown.
   */
  public void removeStorage(String device) {
    presenter.showLoading(R.string.removing);
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getRemoveUsbRequestParamsString(true, device));
    UsbStorageApi.requestResult(true,
        RouterSession.getInstance().buildRequestUrl("usb_storage.asp"),
        requestParams, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.Result res = (UsbStorageGetModel.Result) result;
            }
          }
        });

  }

}
