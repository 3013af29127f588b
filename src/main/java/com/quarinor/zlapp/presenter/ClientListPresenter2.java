/*
 * Fetches the router's connected clients and its white and block lists, and reports the results
 * through a ClientPairCallback while a LoadingView shows progress. loadClientList depends on
 * router info held in the RouterSession singleton. If that info is missing, loadRouterConfig
 * fetches it, stores it, and calls loadClientList again, which then takes the list branch. The
 * list comes from the new or the old endpoint, chosen by a Wi-Fi info flag, and is filtered and
 * ordered through ClientListManager. When shared Wi-Fi is on and the session error count is
 * exactly 1, removeSharedWifiDevices drops devices reported by the shared Wi-Fi service before
 * delivery. loadWhiteList and enableWhiteList read and send the white/block settings.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWifiStatusBean;
import com.quarinor.zlapp.beans.SharedWifiStatusSonBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.WhiteListEnableModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.sharedwifi.SharedWiFiModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.view.ClientPairCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ClientListPresenter2 {
    /**
     * Receives every outcome: split lists, loaded or stopped client lists, and the white-list
     * enable results.
     */
    private ClientPairCallback callback;
    private LoadingView view;

    public ClientListPresenter2(ClientPairCallback callback, LoadingView view) {
        this.callback = callback;
        this.view = view;
    }

    public void loadWhiteList(final int level) {
        view.showLoading(R.string.loading);
        // Falls back to encrypt = true when no Wi-Fi info is cached. The same flag picks the
        // parameter format and is handed to the API call, so the two always agree.
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance()
                .getWifiInfo().isSupportEncryption();
        // buildRequestUrl and wrapRemoteParams are given the same page name; both depend on that
        // name matching.
        WhiteListApi
                .getWhiteList(encrypt, RouterSession.getInstance().buildRequestUrl("getWhiteList.asp"),
                        RouterSession.getInstance().wrapRemoteParams("getWhiteList.asp",
                                WhiteListGetModel.getRequestParamsString(encrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                // Only an OK code with a non-null response produces split lists. A
                                // null response, NetCode_Fail and any other code all end in
                                // callback.onCode(level), so the caller sees one failure path.
                                if (msgID == NetHelper.NetCode_OK) {
                                    WhiteListGetModel.Response response = (WhiteListGetModel.Response) object;
                                    if (response != null) {
                                        WhiteListGetModel.ResponseBean ret = response.getRetWhiteListInfo();
                                        List<Client> whiteList = new ArrayList<>();
                                        List<Client> blockList = new ArrayList<>();
                                        // Each router entry becomes a Client through
                                        // Client.createClientByWhiteDevice, and the router's order
                                        // is kept.
                                        for (WhiteClient client : ret.getWhiteList()) {
                                            whiteList.add(Client.createClientByWhiteDevice(client));
                                        }
                                        for (WhiteClient client : ret.getBlockList()) {
                                            blockList.add(Client.createClientByWhiteDevice(client));
                                        }
                                        // Only the white list goes through ClientListManager's
                                        // markSelf and moveSelfToFront; the block list is passed
                                        // on in the order the router returned.
                                        ClientListManager.getInstance().markSelf(whiteList);
                                        ClientListManager.getInstance().moveSelfToFront(whiteList);
                                        // The router's enable flag goes straight through with both
                                        // lists. level is not used here and is echoed back so the
                                        // caller can match this reply to its request.
                                        callback.onClientsSplit(ret.getWhiteListEnable(), whiteList, blockList,
                                                level);
                                    } else {
                                        callback.onCode(level);
                                    }
                                } else if (msgID == NetHelper.NetCode_Fail) {
                                    callback.onCode(level);
                                } else {
                                    callback.onCode(level);
                                }
                            }
                        });
    }

    /**
     * white and block are put into the request parameters as given. Unlike loadWhiteList, this
     * method shows no loading view. A router result of exactly 1 calls onEmpty. Any other result,
     * a null result bean, NetCode_Fail or another code calls onFinish.
     */
    public void enableWhiteList(String white, String block) {
        boolean encrypt = RouterSession.getInstance().getWifiInfo() == null ? true : RouterSession.getInstance()
                .getWifiInfo().isSupportEncryption();
        WhiteListApi
                .enableWhiteList(encrypt, RouterSession.getInstance().buildRequestUrl("enableWhiteList.asp"),
                        RouterSession.getInstance().wrapRemoteParams("enableWhiteList.asp",
                                WhiteListEnableModel.getRequestParamsString(encrypt, white, block)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                if (msgID == NetHelper.NetCode_OK) {
                                    WhiteListEnableModel.Response response = (WhiteListEnableModel.Response) object;
                                    if (response != null) {
                                        WhiteListEnableModel.ResponseBean ret = response.getRetWhiteListResult();
                                        if (ret != null && ret.getWhiteListResult() == 1) {
                                            callback.onEmpty();
                                        } else {
                                            callback.onFinish();
                                        }
                                    }
                                } else if (msgID == NetHelper.NetCode_Fail) {
                                    callback.onFinish();
                                } else {
                                    callback.onFinish();
                                }
                            }
                        });
    }

    /**
     * Three cases. With no router info it hands off to loadRouterConfig, which re-enters here on
     * success. With router info but no Wi-Fi info it does nothing and calls no callback. With both
     * it requests the client list.
     */
    public void loadClientList() {
        if (RouterSession.getInstance().getRouterInfo() == null) {
            loadRouterConfig();
        } else if (RouterSession.getInstance().getWifiInfo() != null) {
            // isNew selects devicelist.asp with ClientNewListGetModel, otherwise clientlist.asp
            // with ClientOldListGetModel. Apart from that the two branches process the reply the
            // same way.
            final boolean isNew = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
            final boolean encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            if (isNew) {
                ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("devicelist.asp",
                                ClientNewListGetModel.getRequestParamsString(encrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                // Hides the loading view on every reply. This method never shows
                                // it, so the caller is expected to have shown it first.
                                view.hideLoading();
                                if (msgID == NetHelper.NetCode_OK) {
                                    List<Client> list = ((ClientNewListGetModel.Response) object).getRetClientInfo()
                                            .getClientlist();
                                    List<Client> simpList = new ArrayList<>();
                                    if (list != null) {
                                        for (Client client : list) {
                                            // Keeps non-null clients whose block flag is not "1"
                                            // and whose interface type is not "0". The literal is
                                            // the receiver of equals, so null fields pass.
                                            // Example: blockUser "1" is dropped; blockUser null
                                            // with ifType "2" is kept.
                                            if (client != null && !"1".equals(client.getBlockUser())
                                                    && !"0".equals(client.getIfType())) {
                                                simpList.add(client);
                                            }
                                        }
                                        // Each ClientListManager call returns the manager, so the
                                        // steps run in this order: mark, sort by online, remove
                                        // nulls, then move self to front. Because the move comes
                                        // last, the sort cannot displace the entry it places.
                                        ClientListManager.getInstance().markSelf(simpList).sortByOnline
                                                (simpList).removeNulls(simpList).moveSelfToFront(simpList);
                                        // Shared Wi-Fi devices are filtered out only when the
                                        // sharedwifi flag is non-zero and the session error count
                                        // is exactly 1. Example: sharedwifi = 1 with errorCount =
                                        // 0 delivers the list unfiltered.
                                        if (RouterSession.getInstance().getWifiInfo() != null && (RouterSession
                                                .getInstance()
                                                .getWifiInfo().getSharedwifi() != 0) && RouterSession.getInstance()
                                                .getErrorCount() == 1) {
                                            removeSharedWifiDevices(simpList);
                                        } else {
                                            callback.onClientsLoaded(simpList);
                                        }
                                        // Returning here keeps onStopped from also firing after a
                                        // successful delivery.
                                        return;
                                    }
                                }
                                // Reached for any non-OK code, or an OK reply whose client list is
                                // null.
                                callback.onStopped();
                            }
                        });
            } else {
                // Old-rule endpoint. It applies the same filter, ordering and shared Wi-Fi check
                // as the new-rule branch above.
                ClientApi.getOldClientList(RouterSession.getInstance().buildRequestUrl("clientlist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("clientlist.asp",
                                ClientOldListGetModel.getRequestParamsString(encrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int msgID, Object object) {
                                view.hideLoading();
                                if (msgID == NetHelper.NetCode_OK) {
                                    List<Client> list = ((ClientOldListGetModel.Response) object).getRetClientInfo()
                                            .getClientlist();
                                    List<Client> simpList = new ArrayList<>();
                                    if (list != null) {
                                        for (Client client : list) {
                                            if (client != null && !"1".equals(client.getBlockUser())
                                                    && !"0".equals(client.getIfType())) {
                                                simpList.add(client);
                                            }
                                        }
                                        ClientListManager.getInstance().markSelf(simpList).sortByOnline
                                                (simpList).removeNulls(simpList).moveSelfToFront(simpList);
                                        if (RouterSession.getInstance().getWifiInfo() != null && (RouterSession
                                                .getInstance().getWifiInfo()
                                                .getSharedwifi() != 0) && RouterSession.getInstance()
                                                .getErrorCount() == 1) {
                                            removeSharedWifiDevices(simpList);
                                        } else {
                                            callback.onClientsLoaded(simpList);
                                        }
                                        return;
                                    }
                                }
                                callback.onStopped();
                            }
                        });
            }
        }
    }

    /**
     * Runs only when Wi-Fi info is cached; otherwise nothing is requested and no callback fires.
     * On success it stores the system info, which makes the next loadClientList take the list
     * branch instead of coming back here.
     */
    private void loadRouterConfig() {
        if (RouterSession.getInstance().getWifiInfo() != null) {
            final boolean encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            RouterSettingRequests.getSysInfo(encrypt,
                    RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                            SettingRouterInfoGetModel.getRequestParamsString(encrypt)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int msgID, Object object) {
                            if (msgID == NetHelper.NetCode_OK) {
                                SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response)
                                        object;
                                if (response != null && response.getRetSysInfo() != null) {
                                    SettingRouterInfoGetModel.ResponseBean ret = response.getRetSysInfo();
                                    // The info must be stored before loadClientList runs;
                                    // otherwise that call would come back here again.
                                    RouterSession.getInstance().setRouterInfo(ret);
                                    // The app data report runs before the client list reload is
                                    // started.
                                    AppDataReporter.reportAppData(true);
                                    loadClientList();
                                    return;
                                }
                            }
                            // A non-OK code, a null response or missing system info ends the chain
                            // with onStopped, and the client list is never requested.
                            callback.onStopped();
                        }
                    });
        }
    }

    /**
     * Asks the shared Wi-Fi service for its current device records. Clients whose MAC matches any
     * record's device_mac, ignoring case, are removed from mList itself, and the trimmed list is
     * delivered. Example: client "AA:BB:CC:DD:EE:FF" matches record "aa:bb:cc:dd:ee:ff" and is
     * removed.
     */
    private void removeSharedWifiDevices(final List<Client> mList) {
        SharedWiFiModel.getInstance().getSharedWifiRemainingTime(new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                ResultsFromBackground<SharedWifiStatusBean> result =
                        (ResultsFromBackground<SharedWifiStatusBean>) response;
                // datas stays empty if the result is null, err_code is non-zero, or the bean or
                // its data is null. In that case nothing is removed and the full list is still
                // delivered.
                List<SharedWifiStatusSonBean> datas = new ArrayList<>();
                if (result != null) {
                    if (result.getErr_code() == 0) {
                        SharedWifiStatusBean bean = result.getResult();
                        if (bean != null) {
                            List<SharedWifiStatusSonBean> data = bean.getData();
                            if (data != null) {
                                datas.addAll(data);
                            }
                        }
                    }
                }

                // Matches are collected first and removed afterwards. Removing inside the for-each
                // over mList would throw ConcurrentModificationException. A client matching
                // several records is added more than once, which removeAll handles.
                List<Client> cutList = new ArrayList<>();
                for (Client client : mList) {
                    for (SharedWifiStatusSonBean bean : datas) {
                        if (client != null && client.getMAC() != null && client.getMAC().equalsIgnoreCase(bean
                                .getDevice_mac())) {
                            cutList.add(client);
                        }
                    }
                }
                mList.removeAll(cutList);
                callback.onClientsLoaded(mList);
            }

            @Override
            public void onFailure(boolean isErrorMsgCode) {
                //分享wifi失败会影响列表的显示
                callback.onStopped();
            }
        });
    }
}
