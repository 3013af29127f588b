/*
 * Manages the router's access lists: it reads and writes the white and block lists through the
 * router's .asp endpoints, and it loads the connected-client list. Every outcome goes to one
 * ClientFullCallback, and LoadingView shows a spinner while most requests run. loadClientList
 * needs RouterSession to hold router info. When that info is missing, loadRouterInfo fetches and
 * stores it, then calls loadClientList again. Fetched client lists are filtered and reordered
 * through ClientListManager. When the router reports shared Wi-Fi, removeSharedWifiClients may
 * then strip matching guests before the list reaches the view.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWifiStatusBean;
import com.quarinor.zlapp.beans.SharedWifiStatusSonBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.WhiteListEnableModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.router.WhiteListSetModel;
import com.quarinor.zlapp.models.router.WhiteListUpdateModel;
import com.quarinor.zlapp.models.sharedwifi.SharedWiFiModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.presenter.view.ClientFullCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the router's white list and client list. Replies go to the ClientFullCallback and
 * the spinner runs on LoadingView. Every request sends the same encryption flag to both the API
 * call and the parameter builder, so the payload matches how it is sent.
 */
public class WhiteListPresenter2 {
    /**
     * Receives every result from this presenter. Which callback fires carries the outcome, which
     * differs by method: for example, onSelect marks a failed white-list load and onLevelChange
     * marks a failed client-list load.
     */
    private ClientFullCallback whiteListView;
    /**
     * Shown at the start of most requests. It is hidden only in the callbacks that call
     * hideLoading, so some paths leave it visible for the view to handle.
     */
    private LoadingView loadingView;

    public WhiteListPresenter2(ClientFullCallback whiteListView, LoadingView loadingView) {
        this.whiteListView = whiteListView;
        this.loadingView = loadingView;
    }

    /**
     * resultFlag is not sent to the router. It is handed back unchanged in every callback, so the
     * caller can tell which load a reply belongs to.
     */
    public void loadWhiteList( final int resultFlag) {
        loadingView.showLoading(R.string.loading);
        // The flag falls back to true when no Wi-Fi info is cached, so the request is then built
        // in its encrypted form.
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        // The URL and the wrapped parameters are both keyed by the same endpoint name. The flag is
        // passed to the API call and also to the builder of the plain parameter string.
        WhiteListApi.getWhiteList(flag,
                RouterSession.getInstance().buildRequestUrl("getWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("getWhiteList.asp", WhiteListGetModel.getRequestParamsString(flag)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        if (retCode == NetHelper.NetCode_OK) {
                            final WhiteListGetModel.Response wResponse = (WhiteListGetModel.Response) obj;
                            WhiteListGetModel.ResponseBean wBean = wResponse == null ? null : wResponse.getRetWhiteListInfo();
                            // Both lists must be present. If either list or the response bean is
                            // null, the whole reply counts as a failure and onSelect fires, so
                            // partial data is never delivered.
                            if (wBean != null && wBean.getWhiteList() != null && wBean.getBlockList() != null) {
                                List<Client> whiteList = new ArrayList<Client>();
                                List<Client> blockList = new ArrayList<Client>();
                                // Each WhiteClient is converted into a Client, so the view gets
                                // the same element type it gets from the client-list loads.
                                for (WhiteClient wClient : wBean.getWhiteList()) {
                                    whiteList.add(Client.createClientByWhiteDevice(wClient));
                                }
                                for (WhiteClient wClient : wBean.getBlockList()) {
                                    blockList.add(Client.createClientByWhiteDevice(wClient));
                                }
                                // The current device is marked and then moved to the front of the
                                // white list only. The block list keeps the order the router sent.
                                ClientListManager.getInstance().markSelf(whiteList);
                                ClientListManager.getInstance().moveSelfToFront(whiteList);
                                // Passes the router's enable state together with both lists, and
                                // echoes resultFlag.
                                whiteListView.onClientsSplitWithCode(wBean.getWhiteListEnable(), whiteList, blockList, resultFlag);
                            } else {
                                whiteListView.onSelect(resultFlag);
                            }
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            whiteListView.onSelect(resultFlag);
                        } else {
                            whiteListView.onSelect(resultFlag);
                        }
                    }
                });
    }

    /**
     * All five arguments go straight into WhiteListSetModel's parameter string. The spinner is
     * hidden first on every reply, before any branching.
     */
    public void setWhiteList( String listEnable, String ip, String mac, String name, String msg) {
        loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WhiteListApi.setWhiteList(
                flag,
                RouterSession.getInstance().buildRequestUrl("setWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("setWhiteList.asp", WhiteListSetModel.getRequestParamsString(flag, listEnable,ip,mac,name,msg)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        loadingView.hideLoading();
                        if (retCode == NetHelper.NetCode_OK) {
                            WhiteListSetModel.Response wResponse = (WhiteListSetModel.Response) obj;
                            if (wResponse != null) {
                                WhiteListSetModel.ResponseBean wBean = wResponse.getRetSetWhiteListResult();
                                if (wBean != null) {
                                    // A result of 1 means the router accepted the change. Any
                                    // other value ends with onEnd. A null response or null bean
                                    // ends with the spinner hidden and no view callback.
                                    if (1 == wBean.getSetWhiteListResult()) {
                                        whiteListView.onSettingSuccess();
                                    } else {
                                        whiteListView.onEnd();
                                    }
                                }
                            }
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            whiteListView.onEnd();
                        } else {
                            whiteListView.onEnd();
                        }
                    }
                });
    }

    /**
     * Unlike its siblings, this method neither shows nor hides the spinner. enable and listType
     * are passed unchanged into WhiteListEnableModel.
     */
    public void enableWhiteList( String enable, String listType) {
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WhiteListApi.enableWhiteList(
                flag,
                RouterSession.getInstance().buildRequestUrl("enableWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("enableWhiteList.asp",
                        WhiteListEnableModel.getRequestParamsString(flag, enable, listType)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        if (retCode == NetHelper.NetCode_OK) {
                            WhiteListEnableModel.Response wResponse = (WhiteListEnableModel.Response) obj;
                            if (wResponse != null) {
                                WhiteListEnableModel.ResponseBean wBean = wResponse.getRetWhiteListResult();
                                // A null bean counts as failure here, and onStopped fires. Only a
                                // null response ends with no callback at all.
                                if (wBean != null && wBean.getWhiteListResult() == 1) {
                                    whiteListView.onFinish();
                                } else {
                                    whiteListView.onStopped();
                                }
                            }
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            whiteListView.onStopped();
                        } else {
                            whiteListView.onStopped();
                        }
                    }
                });
    }

    /**
     * opType and addClientName are forwarded as they are. The spinner shown here is hidden only on
     * the failure paths.
     */
    public void updateWhiteList( String opType, String addClientName) {
        loadingView.showLoading(R.string.loading);
        boolean flag;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            flag = true;
        } else {
            flag = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        WhiteListApi.updateWhiteList(
                flag,
                RouterSession.getInstance().buildRequestUrl("opWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("opWhiteList.asp",WhiteListUpdateModel.getRequestParamsString(flag, opType, addClientName)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        if (retCode == NetHelper.NetCode_OK) {
                            WhiteListUpdateModel.Response wResponse = (WhiteListUpdateModel.Response) obj;
                            if (wResponse != null) {
                                WhiteListUpdateModel.ResponseBean wBean = wResponse.getRetOpWhiteListResult();
                                if (wBean != null) {
                                    if (1 == wBean.getOpWhiteListResult()) {
                                        // On success the spinner is left showing, and onPaused
                                        // fires. Each failure path hides it before calling onQuit.
                                        whiteListView.onPaused();
                                    } else {
                                        loadingView.hideLoading();
                                        whiteListView.onQuit();
                                    }
                                }
                            }
                        } else if (retCode == NetHelper.NetCode_Fail) {
                            loadingView.hideLoading();
                            whiteListView.onQuit();
                        } else {
                            loadingView.hideLoading();
                            whiteListView.onQuit();
                        }
                    }
                });
    }

    /**
     * dvxSharedWifiFlag is not sent to the router. It is echoed back in onClientsLoadedWithCode or
     * onLevelChange, so the caller can match the reply.
     */
    public void loadClientList(final int dvxSharedWifiFlag) {
        loadingView.showLoading(R.string.loading);
        // Router info must be fetched first before the client list can be requested
        if (RouterSession.getInstance().getRouterInfo() == null) {
            loadRouterInfo(dvxSharedWifiFlag);
            return;
        }
        // With no cached Wi-Fi info the method returns without any callback, because both the
        // endpoint choice and the encryption flag come from that info.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        // newClientRule selects devicelist.asp with the new model, or clientlist.asp with the old
        // one. encrypt only shapes the parameter string, since ClientApi takes no flag.
        boolean newClientRule = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
        boolean encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        if (newClientRule) {
            ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("devicelist.asp",
                            ClientNewListGetModel.getRequestParamsString(encrypt)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int retCode, Object obj) {
                            // This branch does not hide the spinner in its callback, whereas the
                            // old-list branch below hides it first.
                            if (retCode == NetHelper.NetCode_OK) {
                                ClientNewListGetModel.Response wResponse = (ClientNewListGetModel.Response) obj;
                                ClientNewListGetModel.ResponseBean wResponseBean = wResponse == null ? null : wResponse.getRetClientInfo();
                                List<Client> list = wResponseBean == null ? null : wResponseBean.getClientlist();
                                List<Client> temp = new ArrayList<Client>();
                                if (list != null) {
                                    for (Client client : list) {
                                        // A client is kept unless it is null, has blockUser "1",
                                        // or has ifType "0". Calling equals on the constant lets
                                        // null fields pass, so a client with a null ifType is
                                        // kept.
                                        if (client != null && !"1".equals(client.getBlockUser()) && !"0".equals(client.getIfType()))
                                            temp.add(client);
                                    }
                                    // The chain runs in this order: mark self, sort by online
                                    // state, drop nulls, then move self to the front. The current
                                    // device therefore ends up first even after the online sort.
                                    ClientListManager.getInstance().markSelf(temp).sortByOnline(temp).removeNulls(temp).moveSelfToFront(temp);
                                    // Shared-Wi-Fi filtering runs only when the router reports a
                                    // non-zero sharedwifi value and the session error count is
                                    // exactly 1. Otherwise the filtered list is delivered
                                    // directly.
                                    if (RouterSession.getInstance().getWifiInfo() != null &&
                                            RouterSession.getInstance().getWifiInfo().getSharedwifi() != 0 && RouterSession.getInstance().getErrorCount() == 1)
                                        removeSharedWifiClients(temp, dvxSharedWifiFlag);
                                    else
                                        whiteListView.onClientsLoadedWithCode(temp, dvxSharedWifiFlag);
                                } else {
                                    // A missing list, like a non-OK return code, ends with
                                    // onLevelChange and no list.
                                    whiteListView.onLevelChange(dvxSharedWifiFlag);
                                }
                            } else {
                                whiteListView.onLevelChange(dvxSharedWifiFlag);
                            }
                        }

                    });
        } else {
            // Applies the same filtering and ordering as the new-list branch. It differs in its
            // endpoint, its response model, and in hiding the spinner before anything else.
            ClientApi.getOldClientList(RouterSession.getInstance().buildRequestUrl("clientlist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("clientlist.asp",
                            ClientOldListGetModel.getRequestParamsString(encrypt)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int retCode, Object obj) {
                            loadingView.hideLoading();
                            if (retCode == NetHelper.NetCode_OK) {
                                ClientOldListGetModel.Response wResponse = (ClientOldListGetModel.Response) obj;
                                ClientOldListGetModel.ResponseBean wResponseBean = wResponse == null ? null : wResponse.getRetClientInfo();
                                List<Client> list = wResponseBean == null ? null : wResponseBean.getClientlist();
                                List<Client> temp = new ArrayList<Client>();
                                if (list != null) {
                                    for (Client client : list) {
                                        if (client != null && !"1".equals(client.getBlockUser()) && !"0".equals(client.getIfType()))
                                            temp.add(client);
                                    }
                                    ClientListManager.getInstance().markSelf(temp).sortByOnline(temp).removeNulls(temp).moveSelfToFront(temp);
                                    if (RouterSession.getInstance().getWifiInfo() != null &&
                                            RouterSession.getInstance().getWifiInfo().getSharedwifi() != 0 && RouterSession.getInstance().getErrorCount() == 1)
                                        removeSharedWifiClients(temp, dvxSharedWifiFlag);
                                    else
                                        whiteListView.onClientsLoadedWithCode(temp, dvxSharedWifiFlag);
                                } else {
                                    whiteListView.onLevelChange(dvxSharedWifiFlag);
                                }
                            } else {
                                whiteListView.onLevelChange(dvxSharedWifiFlag);
                            }
                        }
                    });
        }
    }

    /**
     * Fetches system info from parameterlist.asp. On success it stores the bean in RouterSession,
     * then calls loadClientList again, which now gets past the router-info check.
     */
    private void loadRouterInfo(final int dvxSharedWifiFlag) {
        // With no cached Wi-Fi info this returns without a callback, so the loadClientList call
        // that led here also ends with no reply.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        boolean encrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.getSysInfo(encrypt,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                        SettingRouterInfoGetModel.getRequestParamsString(encrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int retCode, Object obj) {
                        // Hides the spinner before branching. On success, the repeated
                        // loadClientList call shows it again.
                        loadingView.hideLoading();
                        if (retCode == NetHelper.NetCode_OK) {
                            SettingRouterInfoGetModel.Response lResponse = (SettingRouterInfoGetModel.Response) obj;
                            // The bean is stored only when it is non-null. A null bean, like a
                            // failed call, ends with onLevelChange instead of a retry.
                            if (lResponse != null && lResponse.getRetSysInfo() != null) {
                                SettingRouterInfoGetModel.ResponseBean rBean = lResponse.getRetSysInfo();
                                RouterSession.getInstance().setRouterInfo(rBean);
                                // App data is reported once router info is known, before the
                                // client list is requested again.
                                AppDataReporter.reportAppData(true);
                                loadClientList(dvxSharedWifiFlag);
                            } else {
                                whiteListView.onLevelChange(dvxSharedWifiFlag);
                            }
                        } else {
                            whiteListView.onLevelChange(dvxSharedWifiFlag);
                        }
                    }
                });
    }

    /**
     * Asks SharedWiFiModel for the current shared sessions. It drops from the list any client
     * whose MAC equals a session's device MAC, ignoring case, then delivers the list. The list is
     * changed in place.
     */
    private void removeSharedWifiClients(final List<Client> list, final int dvxSharedWifiFlag) {
        SharedWiFiModel.getInstance().getSharedWifiRemainingTime(new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                ResultsFromBackground info = (ResultsFromBackground) response;
                List<SharedWifiStatusSonBean> remainSharedWifis = new ArrayList<SharedWifiStatusSonBean>();
                // A non-zero err_code, a missing result or missing data leaves remainSharedWifis
                // empty. Nothing then matches, and the full list is delivered unchanged.
                if (info != null && info.getErr_code() == 0) {
                    SharedWifiStatusBean statusBean = (SharedWifiStatusBean) info.getResult();
                    if (statusBean != null) {
                        List<SharedWifiStatusSonBean> shareWifiStates = statusBean.getData();
                        if (shareWifiStates != null)
                            remainSharedWifis.addAll(shareWifiStates);
                    }
                }
                // Matches are collected first and removed afterwards with removeAll. This avoids
                // changing the list while iterating it, which would throw
                // ConcurrentModificationException. A client that matches two sessions is added
                // twice, but it is still removed.
                List<Client> tempSharedClient = new ArrayList<Client>();
                for (Client client : list) {
                    for (SharedWifiStatusSonBean remain : remainSharedWifis)
                        if (client != null && client.getMAC() != null && client.getMAC().equalsIgnoreCase(remain.getDevice_mac())) {
                            tempSharedClient.add(client);
                        }
                }
                list.removeAll(tempSharedClient);
                whiteListView.onClientsLoadedWithCode(list, dvxSharedWifiFlag);
            }

            @Override
            public void onFailure(boolean timeout) {
                // When the shared-session query fails or times out, the already filtered client
                // list is not delivered, and only onLevelChange fires.
                whiteListView.onLevelChange(dvxSharedWifiFlag);
            }
        });
    }
}
