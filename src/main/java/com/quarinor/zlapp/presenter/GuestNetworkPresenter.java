/*
 * Reads and writes the router's guest network settings through GuestNetworkApi, always addressing
 * GuestNetwork.asp on the URL built by RouterSession. Both requests choose encryption from the
 * session's wifi info and fall back to encrypted when there is none. Load results go to
 * guestView.onObjectResult, and save results go to onFlagResult with a success flag and a reboot
 * timeout. loadGuestNetwork shows the loading indicator, and saveGuestNetwork hides it only on its
 * failure paths.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.models.router.VistorNetworkSetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.GuestNetworkApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ObjectBoolCallback;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.net.NetHelper;

import java.util.LinkedHashMap;

public class GuestNetworkPresenter {

  private LoadingView baseView;
  private ObjectBoolCallback guestView;

  public GuestNetworkPresenter(LoadingView baseView, ObjectBoolCallback guestView) {
    this.baseView = baseView;
    this.guestView = guestView;
  }

  public void loadGuestNetwork() {
    baseView.showLoading(R.string.loading);
    // Without wifi info the request is encrypted by default; otherwise the router's reported
    // support decides.
    boolean encrypt =
        (RouterSession.getInstance().getWifiInfo() == null) ? true
            : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    GuestNetworkApi.requestGuestNetworkInfo(encrypt,
        RouterSession.getInstance().buildRequestUrl("GuestNetwork.asp"), RouterSession.getInstance()
            .wrapRemoteParams("GuestNetwork.asp",
                VistorNetworkGetModel.getRequestParamsString(encrypt)),
        new NetHelper.ResultCallback() {

          @Override
          public void onResult(int statusCode, Object data) {
            // On a non-OK status the view still gets the status code, but with a null response.
            if (statusCode == NetHelper.NetCode_OK) {
              VistorNetworkGetModel.Response response = (VistorNetworkGetModel.Response) data;
              guestView.onObjectResult(statusCode, response);
            } else {

              // 不能获取来宾网络数据
              guestView.onObjectResult(statusCode, null);
            }
          }
        });
  }

  /**
   * When the save succeeds, settings must hold a "STATUS" entry, because its value is compared
   * directly; only "ON" records the usage point.
   */
  public void saveGuestNetwork(final LinkedHashMap<String, String> settings) {
    boolean encrypt =
        (RouterSession.getInstance().getWifiInfo() == null) ? true
            : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    GuestNetworkApi.requestGuestNetworkSet(encrypt,
        RouterSession.getInstance().buildRequestUrl("GuestNetwork.asp"), RouterSession.getInstance()
            .wrapRemoteParams("GuestNetwork.asp",
                VistorNetworkSetModel.getRequestParamsString(encrypt, settings)),
        new NetHelper.ResultCallback() {

          @Override
          public void onResult(int statusCode, Object data) {
            if (statusCode == NetHelper.NetCode_OK) {
              VistorNetworkSetModel.Response response = (VistorNetworkSetModel.Response) data;
              // The router reports success as 1 in its guest network result.
              if (1 == response.getRetGuestNetworkresult().getGuestNetworkresult()) {

                //开启来宾网络打点
                if (settings.get("STATUS").equals("ON")) {
                  // The usage point is stamped with the device clock at the moment the save is
                  // confirmed.
                  ModuleInfo moduleInfo = new ModuleInfo(System.currentTimeMillis(),
                      "1_011");
                  PointUploader.recordModule(moduleInfo);
                }

                // On success the loading indicator stays shown here, and the router's reboot
                // timeout is passed on.
                guestView.onFlagResult(statusCode, true, response.getRetGuestNetworkresult().getRebootTimeout());
              } else {
                baseView.hideLoading();
                // Error 101 replaces the status code given to the view; every other router error
                // reports the OK status with false and -1.
                if (response.getRetGuestNetworkresult().getErrorCode() == 101) {
                  guestView.onFlagResult(101, false, -1);
                } else {
                  guestView.onFlagResult(statusCode, false, -1);
                }
              }
            } else {
              baseView.hideLoading();

              // 设置失败
              guestView.onFlagResult(statusCode, false, -1);
            }
          }
        });
  }
}
