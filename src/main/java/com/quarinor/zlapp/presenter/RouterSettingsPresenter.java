/*
 * Configures the router and checks it against the cloud: it writes a serial number to the router,
 * checks a serial through SnCheckManager and loads system info into RouterSession. Results reach
 * one ActionSequenceCallback through separate methods: onDone or onOpen for writing the serial,
 * onError or onPaused for the check, and onQuit or onRestart for loading info. Router requests go
 * through RouterSession's URL and parameter wrapping, and setSerialNumber chooses encryption from
 * the wifi info, defaulting to encrypted. setSerialNumber hides the loading indicator without
 * showing it, while loadRouterInfo shows it without hiding it.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.SnCheckManager;
import com.quarinor.zlapp.models.dailyGain.RouterSnCheckModel;
import com.quarinor.zlapp.models.router.RouterSerialNumberSetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ActionSequenceCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

/**
 * <pre>
 *     desc   : 路由器配置:SN、系统信息
 * </pre>
 */
public class RouterSettingsPresenter {

  private ActionSequenceCallback listener;
  private LoadingView v;

  public RouterSettingsPresenter(
      LoadingView loadingView, ActionSequenceCallback ac) {
    v = loadingView;
    listener = ac;
  }

  public void setSerialNumber(String sn) {
    boolean encrypt =
        (RouterSession.getInstance().getWifiInfo() == null) ? true
            : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    // Encryption defaults to true when no wifi info is known, the same fallback the guest network
    // requests use.
    RouterSettingRequests.setSerialNumber(encrypt,
        RouterSession.getInstance().buildRequestUrl("setSerialNumber.asp"), RouterSession.getInstance()
            .wrapRemoteParams("setSerialNumber.asp",
                RouterSerialNumberSetModel.getRequestParamsString(encrypt, sn)),
        new NetHelper.ResultCallback() {

          @Override
          public void onResult(int statusCode, Object data) {
            // The indicator is hidden before either outcome is reported.
            v.hideLoading();
            // Success needs an OK status, non-null data and a router error code of 0; anything
            // else calls onOpen.
            if (NetHelper.NetCode_OK == statusCode && data != null && ((RouterSerialNumberSetModel.Response) data)
                .getRetSetSN().getErrorCode() == 0) {
              listener.onDone();
            } else {
              listener.onOpen();
            }
          }
        });
  }

  /**
   * A null response, a non-zero error, an empty hidden code and the flag-only result all route to
   * onPaused. Only error 0 with a non-empty hidden code reaches onError.
   */
  public void checkSerialNumber(String serial, String serialSid) {
    RouterSnCheckModel.Request req = new RouterSnCheckModel.Request(serial, serialSid);

    // The check is authenticated with the access token stored in AppPreferences.
    SnCheckManager.checkRouterSn(JsonUtils2.toJsonExcluding(req, null),
        AppPreferences.getInstance().getAccessToken(), new SnCheckManager.SnCheckCallback() {
          @Override
          public void onResult(Object data) {
            if (data != null) {
              RouterSnCheckModel.Response response = (RouterSnCheckModel.Response) data;
              if (response.getError() == 0 && !TextUtils.isEmpty(response.getHidden_code())) {
                // The hidden code is passed as the argument to onError.
                listener.onError(response.getHidden_code());
              } else {
                listener.onPaused();
              }
            } else {
              listener.onPaused();
            }

          }

          @Override
          public void onResultFlag(boolean result) {
            listener.onPaused();
          }
        });
  }

  public void loadRouterInfo() {
    // This loading indicator is not hidden anywhere in this class, on either outcome.
    v.showLoading(R.string.loading);
    // Without wifi info no request is sent and the listener is told the data cannot be loaded.
    if (RouterSession.getInstance().getWifiInfo() != null) {
      boolean encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();

      RouterSettingRequests.getSysInfo(encrypt,
          RouterSession.getInstance().buildRequestUrl("parameterlist.asp"), RouterSession.getInstance()
              .wrapRemoteParams("parameterlist.asp",
                  SettingRouterInfoGetModel.getRequestParamsString(encrypt)),
          new NetHelper.ResultCallback() {

            @Override
            public void onResult(int statusCode, Object data) {
              if (statusCode == NetHelper.NetCode_OK) {
                SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response) data;
                if (response != null && response.getRetSysInfo() != null) {
                  SettingRouterInfoGetModel.ResponseBean info = response.getRetSysInfo();

                  // The info is stored in RouterSession before app data is reported and before
                  // onQuit runs.
                  RouterSession.getInstance().setRouterInfo(info);
                  AppDataReporter.reportAppData(true);
                  listener.onQuit();
                } else {
                  // 返回数据错误
                  listener.onRestart();
                }
              } else {

                // 不能获取路由器数据
                listener.onRestart();
              }
            }
          });
    } else {
      listener.onRestart();
    }
  }
}
