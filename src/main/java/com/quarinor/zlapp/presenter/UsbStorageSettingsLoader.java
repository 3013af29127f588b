/*
 * Runs the settings screen's USB storage checks, Samba start and device removal against
 * usb_storage.asp, plus a router system-info refresh. All storage requests share one URL built
 * when the instance is created. The storage reads copy the Samba username and password into
 * AppPreferences before passing the list on. loadRouterSettings stores fresh router info in
 * RouterSession before clearing SMB tasks through SmbTaskManager.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.UsbStorageApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageResultCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.List;

/**
 * Settings-screen counterpart of UsbStorageLoader for usb_storage.asp. It reports through
 * UsbStorageResultCallback and signals a disabled Samba with onPaused.
 */
public class UsbStorageSettingsLoader {
  /**
   * Receives every outcome; loadStorages and loadStorageList use onFinish, onStopped and onPaused
   * for their own outcomes.
   */
  private UsbStorageResultCallback callback;
  private LoadingView presenter;
  private UsbStorageGetModel.Response storageResponse;
  private List<UsbStorageGetModel.StorageList> storageList = null;
  /**
   * Field initializers run before the constructor body, so this URL reflects the RouterSession
   * state at construction, and the instance keeps it even if the session changes later.
   */
  String usbStorageUrl =
      RouterSession.getInstance().buildRequestUrl("usb_storage.asp");

  public UsbStorageSettingsLoader(LoadingView presenter, UsbStorageResultCallback callback) {
    this.presenter = presenter;
    this.callback = callback;
  }

  /**
   * A resultcode of 0, an empty list, a null body or a non-10 code all go to onFinish. A
   * samba_enable of "0" goes to onPaused and hides loading. Otherwise the list goes to
   * onStorageList with the first storage's root dir and an encryption flag.
   */
  public void loadStorages() {

    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getInfoRequestParamsString(true));
    UsbStorageApi.requestStorageInfo(true, usbStorageUrl, requestParams,
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            // resultcode is checked before samba_enable, so a resultcode of 0 reports onFinish
            // even when Samba is off.
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.ResponseBean usbmodel = (UsbStorageGetModel.ResponseBean) result;
              if (usbmodel != null) {
                if (usbmodel.getResultcode() == 0) {
                  callback.onFinish();
                } else {
                  if (usbmodel.getSamba_enable().equals("0")) {
                    callback.onPaused();
                    presenter.hideLoading();
                  } else {
                    // Only the Samba-disabled and empty-list paths hide loading in this method.
                    if (usbmodel.getList().size() == 0) {
                      callback.onFinish();
                      presenter.hideLoading();
                    } else {
                      List<UsbStorageGetModel.StorageList> list = usbmodel.getList();
                      FileLogger.verbose("usbmodel.getList", "" + usbmodel.getList());
                      AppPreferences.getInstance().setSmbUsername(usbmodel.getSamba_user());

                      AppPreferences.getInstance().setSmbPassword(usbmodel.getSamba_passwd());
                      // samba_encrypt "0" passes false and "1" passes true; any other value runs
                      // no callback, so the screen receives no list.
                      if (list.size() > 0) {
                        if (usbmodel.getSamba_encrypt().equals("0")) {
                          callback.onStorageList(list, list.get(0).getRoot_dir(), false);
                        } else if (usbmodel.getSamba_encrypt().equals("1")) {
                          callback.onStorageList(list, list.get(0).getRoot_dir(), true);
                        }
                      } else {
                        callback.onFinish();
                      }
                    }
                  }
                }
              } else {
                callback.onFinish();
              }
            } else {
              callback.onFinish();
            }
          }
        });
  }

  /**
   * Checks whether any storage exists. At least one listed storage gives onQuit. A resultcode of
   * 0, an empty list or a null body gives onStopped. A samba_enable of "0" gives
   * onPaused. A non-10 code runs no callback.
   */
  public void loadStorageList() {
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getInfoRequestParamsString(true));
    UsbStorageApi.requestStorageInfo(true, usbStorageUrl, requestParams,
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.ResponseBean usbmodel = (UsbStorageGetModel.ResponseBean) result;
              if (usbmodel != null) {
                if (usbmodel.getResultcode() == 0) {
                  callback.onStopped();
                } else if (usbmodel.getSamba_enable().equals("0")) {
                  callback.onPaused();
                  presenter.hideLoading();
                } else {
                  if (usbmodel.getList().size() == 0) {
                    callback.onStopped();
                    presenter.hideLoading();
                  } else {
                    List<UsbStorageGetModel.StorageList> list = usbmodel.getList();
                    AppPreferences.getInstance().setSmbUsername(usbmodel.getSamba_user());
                    AppPreferences.getInstance().setSmbPassword(usbmodel.getSamba_passwd());
                    // The Samba credentials are saved before onQuit, so they are already in
                    // AppPreferences when the callback runs.
                    if (list.size() > 0) {
                      callback.onQuit();
                    } else {
                      callback.onStopped();
                    }
                  }
                }
              } else {
                callback.onStopped();
              }
            }
          }
        });
  }

  /**
   * Loading is shown here. An OK code passes the cast OpenResult to onOpenResult, and any other
   * code gives onPaused, the same signal used for disabled Samba.
   */
  public void openSmb() {
    presenter.showLoading(R.string.opensmb);
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getStartSmbRequestParamsString(true));
    UsbStorageApi.requestOpenResult(true, usbStorageUrl, requestParams,
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.OpenResult openResult = (UsbStorageGetModel.OpenResult) result;
              callback.onOpenResult(openResult);
            } else {
              callback.onPaused();
            }
          }
        });
  }

  /**
   * An OK code delivers the cast Result to onResult; any other code runs no callback.
   */
  public void removeStorage(String device) {
    presenter.showLoading(R.string.removing);
    String requestParams =
        RouterSession.getInstance().wrapRemoteParams("usb_storage.asp",
            UsbStorageGetModel.getRemoveUsbRequestParamsString(true, device));
    UsbStorageApi.requestResult(true, usbStorageUrl, requestParams,
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              UsbStorageGetModel.Result res = (UsbStorageGetModel.Result) result;
              callback.onResult(res);
            }
          }
        });

  }

  /**
   * Does nothing when wifi info is null and never reports to the callback. The encryption flag is
   * passed both to getSysInfo and to the params builder.
   */
  public void loadRouterSettings() {
    if (RouterSession.getInstance().getWifiInfo() != null) {
      boolean isNewEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
      String url = RouterSession.getInstance().buildRequestUrl("parameterlist.asp");

      RouterSettingRequests.getSysInfo(isNewEncrypt, url, RouterSession.getInstance()
              .wrapRemoteParams("parameterlist.asp",
                  SettingRouterInfoGetModel.getRequestParamsString(isNewEncrypt)),
          new NetHelper.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
              if (NetHelper.NetCode_OK == resultCode) {
                SettingRouterInfoGetModel.Response response =
                    (SettingRouterInfoGetModel.Response) result;
                if (response != null && response.getRetSysInfo() != null) {
                  SettingRouterInfoGetModel.ResponseBean sysInfo = response.getRetSysInfo();
                  // Router info is stored before the SMB task cleanup, and the cleanup runs only
                  // on an OK code with sys info present.
                  RouterSession.getInstance().setRouterInfo(sysInfo);
                  SmbTaskManager.getInstance(ZLApplication.getInstance()).deleteByRouterMac();
                }
              }
            }
          });
    }
  }

}
