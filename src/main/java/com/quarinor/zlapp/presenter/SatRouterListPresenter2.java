/*
 * Fetches the router's list of sub-routers from SonRouterReListGet.asp and hands it to a
 * SatRouterListCallback: onSuccess with the list on NetCode_OK, onError on any other code. The
 * instance method uses the callback passed to the constructor; the static method takes one per
 * call and needs no instance. With a null callback the result is dropped silently.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.SatRouterRequests;

import java.util.List;

/**
 * 子路由器列表 Presenter
 */

public class SatRouterListPresenter2 {
  private SatRouterListCallback callback;

  public SatRouterListPresenter2(SatRouterListCallback settingsView) {
    this.callback = settingsView;
  }

  public void loadSatRouterList() {
    // Encryption defaults to on and is turned off only when Wi-Fi info exists and reports no
    // support, so missing info still sends an encrypted request.
    boolean isEncrypt = true;
    if (!(RouterSession.getInstance().getWifiInfo() == null || RouterSession.getInstance().getWifiInfo().isSupportEncryption())) {
      isEncrypt = false;
    }

    SatRouterRequests.getSatRouterList(isEncrypt, RouterSession.getInstance().buildRequestUrl("SonRouterReListGet.asp"),
        RouterSession.getInstance().wrapRemoteParams("SonRouterReListGet.asp", SatRouterListModel.getRequestParamsString(isEncrypt)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {

            if (code == NetHelper.NetCode_OK) {
              SatRouterListModel.Response response = (SatRouterListModel.Response) result;
              if (callback != null) {
                callback.onSuccess(response.getRetReListInfo().getReList());
              }
            } else {
              if (callback != null) {
                callback.onError();
              }
            }
          }
        });
  }

  /**
   * Same request as the instance method, for callers that hold no presenter. The callback is final
   * so the anonymous listener can read it.
   */
  public static void loadSatRouterList(final SatRouterListCallback satRouterListCallback) {
    boolean isEncrypt = true;
    if (!(RouterSession.getInstance().getWifiInfo() == null || RouterSession.getInstance().getWifiInfo().isSupportEncryption())) {
      isEncrypt = false;
    }

    SatRouterRequests.getSatRouterList(isEncrypt, RouterSession.getInstance().buildRequestUrl("SonRouterReListGet.asp"),
        RouterSession.getInstance().wrapRemoteParams("SonRouterReListGet.asp", SatRouterListModel.getRequestParamsString(isEncrypt)),
        new NetHelper.ResultCallback() {
          @Override
          public void onResult(int code, Object result) {

            if (code == NetHelper.NetCode_OK) {
              SatRouterListModel.Response response = (SatRouterListModel.Response) result;
              if (satRouterListCallback != null) {
                satRouterListCallback.onSuccess(response.getRetReListInfo().getReList());
              }
            } else {
              if (satRouterListCallback != null) {
                satRouterListCallback.onError();
              }
            }
          }
        });
  }

  public interface SatRouterListCallback {
    void onSuccess(List<SatRouterListModel.SatRouterInfo> sonRouters);

    void onError();
  }
}
