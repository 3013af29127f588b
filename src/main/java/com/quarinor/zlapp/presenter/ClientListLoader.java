/*
 * Fetches the router's connected-client list and reads or writes the cloud-side online concern
 * list, reporting outcomes to a ClientListCallback and loading state to a LoadingView. The
 * concern-list calls go to CloudApiClient with the router MAC from RouterSession and the stored
 * access token. loadClientList picks the router page by the wifi info's new-client-rule flag. When
 * the session has no router info yet, it first fetches system info through
 * loadRouterSettingsThenClients, stores it and calls loadClientList again. Null and blocked
 * clients are dropped before the list reaches the callback.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineConcernListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1OnlineConcernListSetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ClientListCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

public class ClientListLoader {
  /**
   * Receives every result; onClientsLoaded gets the filtered list, and onPaused covers each failed
   * client-list or settings fetch.
   */
  private ClientListCallback callback;

  /**
   * Only showLoading and hideLoading are used, and hideLoading is called only from
   * loadRouterSettingsThenClients.
   */
  private LoadingView presenter;

  public ClientListLoader(LoadingView presenter, ClientListCallback callback) {
    this.presenter = presenter;
    this.callback = callback;
  }

  /**
   * Shows no loading for this read. An error of "0" sends the MAC list to onError; any other
   * error, a null result or a failed request goes to onStopped.
   */
  public void loadConcernList() {
    String routerMac = RouterSession.getInstance().getRouterMac();
    CloudApiClient.requestGetOnlineConcernList(JsonUtils2.toStringMap(new CloudV1OnlineConcernListGetModel.Request(routerMac)),
        AppPreferences.getInstance().getAccessToken(),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            if (result != null) {
              CloudV1OnlineConcernListGetModel.Response response =
                  (CloudV1OnlineConcernListGetModel.Response) result;
              // True only when error is exactly "0"; null, empty or any other code goes to
              // onStopped.
              if (!TextUtils.isEmpty(response.getError()) && "0".equals(response.getError())) {
                callback.onError(response.getMaclist());
              } else {
                callback.onStopped();
              }
            } else {
              callback.onStopped();
           }
          }

          @Override
          public void onRequestFail(boolean fail) {
            callback.onStopped();
          }
        });
  }

  /**
   * checked and maclist go straight into the request model. Error "0" gives onEmpty, and anything
   * else, including a null result or a failed request, gives onFinish.
   */
  public void setConcernList(String checked, String maclist) {
    presenter.showLoading(R.string.loading);
    String routerMac = RouterSession.getInstance().getRouterMac();
    CloudApiClient.requestSetOnlineConcernList(JsonUtils2.toStringMap(new CloudV1OnlineConcernListSetModel.Request(checked, routerMac, maclist)),
        AppPreferences.getInstance().getAccessToken(),
        new CloudApiClient.RequestCallback() {
          @Override
          public void onRequestOK(Object result) {
            if (result != null) {
              CloudV1OnlineConcernListSetModel.Response response =
                  (CloudV1OnlineConcernListSetModel.Response) result;
              if (!TextUtils.isEmpty(response.getError()) && "0".equals(response.getError())) {
                callback.onEmpty();
              } else {
                callback.onFinish();
              }
            } else {
              callback.onFinish();
            }
          }

          @Override
          public void onRequestFail(boolean fail) {
            callback.onFinish();
          }
        });
  }

  /**
   * Three cases: with no router info it fetches settings first and re-enters here; with router and
   * wifi info both present it sends the client-list request; with router info present but wifi
   * info null it sends nothing and runs no callback.
   */
  public void loadClientList() {
    presenter.showLoading(R.string.loading);
    if (RouterSession.getInstance().getRouterInfo() == null) {
      loadRouterSettingsThenClients();
    } else if (RouterSession.getInstance().getWifiInfo() != null) {
      // The new-rule flag picks devicelist.asp with ClientNewListGetModel, otherwise
      // clientlist.asp with ClientOldListGetModel; the encryption flag shapes the request params
      // in both.
      boolean isNewClientRule =
          RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
      boolean isNewEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
      if (isNewClientRule) {
        String url = RouterSession.getInstance().buildRequestUrl("devicelist.asp");

        // The page name is passed to both buildRequestUrl and wrapRemoteParams, so changing the
        // page means updating both calls.
        String params = RouterSession.getInstance()
            .wrapRemoteParams("devicelist.asp",
                ClientNewListGetModel.getRequestParamsString(isNewEncrypt));
        ClientApi.getNewClientList(url, params, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              ClientNewListGetModel.Response response =
                  (ClientNewListGetModel.Response) result;
              // A 10 reply without a response or client info is handled like a null clientlist.
              List<Client> clientList = response != null && response.getRetClientInfo() != null
                  ? response.getRetClientInfo().getClientlist() : null;
              List<Client> list = new ArrayList<>();
              // Only a null list falls through to onPaused; an empty list still reaches
              // onClientsLoaded as an empty list. For example, client A with blockUser "0", a null
              // entry and client B with "1" yield just [A].
              if (clientList != null) {
                for (Client client : clientList) {
                  if ((client != null && !"1".equals(client.getBlockUser()))) {
                    list.add(client);
                  }
                }
                // Each step is chained on the ClientListManager instance and receives the same
                // list, which is then passed to the callback.
                ClientListManager.getInstance()
                    .markSelf(list)
                    .sortByOnline(list)
                    .removeNulls(list);
                callback.onClientsLoaded(list);
                return;
              }
            }
            callback.onPaused();
          }
        });
      } else {
        // Same flow as the new-rule branch, differing only in the page and the response model.
        String url = RouterSession.getInstance().buildRequestUrl("clientlist.asp");
        String params = RouterSession.getInstance()
            .wrapRemoteParams("clientlist.asp",
                ClientOldListGetModel.getRequestParamsString(isNewEncrypt));
        ClientApi.getOldClientList(url, params, new NetHelper.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object result) {
            if (NetHelper.NetCode_OK == resultCode) {
              ClientOldListGetModel.Response response =
                  (ClientOldListGetModel.Response) result;
              List<Client> clientList = response != null && response.getRetClientInfo() != null
                  ? response.getRetClientInfo().getClientlist() : null;
              List<Client> list = new ArrayList<>();
              if (clientList != null) {
                for (Client client : clientList) {
                  if ((client != null && !"1".equals(client.getBlockUser()))) {
                    list.add(client);
                  }
                }
                ClientListManager.getInstance()
                    .markSelf(list)
                    .sortByOnline(list)
                    .removeNulls(list);
                callback.onClientsLoaded(list);
                return;
              }
            }
            callback.onPaused();
          }
        });

      }

    }
  }

  /**
   * Does nothing, not even onPaused, when wifi info is null. The loading shown by loadClientList
   * is hidden at the top of the callback, before either outcome.
   */
  private void loadRouterSettingsThenClients() {
    if (RouterSession.getInstance().getWifiInfo() != null) {
      boolean isNewEncrypt =
          RouterSession.getInstance().getWifiInfo().isSupportEncryption();
      String url =
          RouterSession.getInstance().buildRequestUrl("parameterlist.asp");

      RouterSettingRequests.getSysInfo(isNewEncrypt, url,
          RouterSession.getInstance()
              .wrapRemoteParams("parameterlist.asp",
                  SettingRouterInfoGetModel.getRequestParamsString(isNewEncrypt)),
          new NetHelper.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
              presenter.hideLoading();
              if (NetHelper.NetCode_OK == resultCode) {
                SettingRouterInfoGetModel.Response response =
                    (SettingRouterInfoGetModel.Response) result;
                if (response != null && response.getRetSysInfo() != null) {
                  SettingRouterInfoGetModel.ResponseBean sysInfo =
                      response.getRetSysInfo();
                  // Router info is stored before the re-call so that loadClientList takes the
                  // client-list branch instead of coming back here. The app-data upload gets
                  // isBind true, so it is sent whatever the remote-access mode.
                  RouterSession.getInstance().setRouterInfo(sysInfo);
                  AppDataReporter.reportAppData(true);
                  // 进去之后，重新调一次获取接口
                  loadClientList();
                  return;
                }
              }
              // A non-OK code, a null response or missing sys info ends with onPaused and no
              // client fetch.
              callback.onPaused();
            }
          });
    }
  }
}
