/*
 * Polls the router for its connected clients, choosing the newer or the older list endpoint from
 * the cached Wi-Fi info, then enriches that list in chained stages. updateClients saves each
 * client's rename to preferences, has ClientListManager classify the list and gives the blocked
 * subset to the listener. When a listener is set, mergeFamilyInfo then fetches the account's
 * family devices, flags matching clients and appends family-only entries, and loadSharedWifiStatus
 * adds shared-Wi-Fi timing before posting a ClientListEvent on EventBus. Each stage runs inside
 * the previous stage's callback, so one clients list is mutated in place along the chain. Locally
 * stored clients can also be uploaded as family devices.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWifiStatusBean;
import com.quarinor.zlapp.beans.SharedWifiStatusSonBean;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ClientDao;
import com.quarinor.zlapp.events.ClientListEvent;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.FamilyDeviceManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.family.FamilyDeviceOperateResult;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientListLoader2 {

    /**
     * onClientsUpdated receives the blocked clients from updateClients; the family and non-family
     * callbacks are fed by syncFamilyDevices.
     */
    public interface ClientListListener {
        void onClientsUpdated(List<Client> clients);
        void onFamilyClientsUpdated(List<Client> clients);
        void onNonFamilyClientsUpdated(List<Client> clients);
    }


    private ClientListListener listener;
    private ClientListView view;

    /**
     * Holds the blocked clients from the latest updateClients pass. It is cleared and refilled
     * each time, and this same list instance is handed to onClientsUpdated, so a listener that
     * keeps it sees later refills. removeKnownFamilyDevices also reads it.
     */
    private List<Client> clientList = new ArrayList<>(); // 用于存储黑名单

    /**
     * Set just before a router list request is sent and cleared when its callback runs. While it
     * is set, a refresh poll fails at once with onLoadFail, but a non-refresh poll still sends
     * another request.
     */
    private boolean loading = false;

    public ClientListLoader2(ClientListView view) {
        this.view = view;
    }

    /**
     * 获取 Client 列表
     * @param refresh 是否为下拉刷新数据
     */
    public void pollClients(final boolean refresh) {
        FileLogger.verbose("family", "client   POLL:" + refresh);

        // Only overlapping refreshes are refused; the non-refresh path skips this guard.
        if (loading && refresh) {
            view.onLoadFail();
            return;
        }

        // With no cached Wi-Fi info, no request is sent and no view callback fires, so loading
        // keeps its previous value.
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo != null) {
            // supportNewClientRule picks devicelist.asp or clientlist.asp; supportEncryption goes
            // into the request parameters for either endpoint.
            boolean supportNewClientRule = wifiInfo.isSupportNewClientRule();
            boolean supportEncryption = wifiInfo.isSupportEncryption();
            loading = true;

            if (supportNewClientRule) { //支持新规则
                ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("devicelist.asp", ClientNewListGetModel.getRequestParamsString(supportEncryption)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int responseCode, Object data) {
                                // Cleared before any result check, so a failed or empty response
                                // does not block the next refresh.
                                loading = false;
                                if (responseCode == NetHelper.NetCode_OK) {
                                    ClientNewListGetModel.Response rs = (ClientNewListGetModel.Response) data;
                                    // An OK code without client info leaves response null and
                                    // fails the check below, which ends in view.onLoadStart.
                                    // Client info with an empty list still succeeds, with an empty
                                    // dataList.
                                    List<Client> response = rs.getRetClientInfo() == null ? null : rs.getRetClientInfo().getClientlist();

                                    // Null entries are dropped here, so [A, null, B] becomes [A,
                                    // B] and later steps can call getMAC on every element.
                                    List<Client> dataList = new ArrayList<>();
                                    if (response != null) {
                                        for (Client c : response) {
                                            if (c != null) {
                                                dataList.add(c);
                                            }
                                        }
                                    }

                                    if (rs.getRetClientInfo() != null) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
                                        for (Client client : dataList) {
                                            if (client == null) {
                                                FileLogger.verbose("zj", "Client is null(From ClientList)");
                                            }
                                        }
                                        // The return skips the failure call below; dataList is a
                                        // fresh ArrayList, which the family merge later appends
                                        // to.
                                        updateClients(refresh, dataList);
                                        return;
                                    }
                                }
                                // 失败
                                view.onLoadStart();
                            }
                        });
            } else {
                // Same handling as the new-rule branch, using the older endpoint and its response
                // model.
                ClientApi.getOldClientList(RouterSession.getInstance().buildRequestUrl("clientlist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("clientlist.asp", ClientOldListGetModel.getRequestParamsString(supportEncryption)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int responseCode, Object data) {
                                loading = false;
                                if (responseCode == NetHelper.NetCode_OK) {
                                    ClientOldListGetModel.Response rs = (ClientOldListGetModel.Response) data;
                                    List<Client> response = rs.getRetClientInfo() == null ? null : rs.getRetClientInfo().getClientlist();

                                    List<Client> dataList = new ArrayList<>();
                                    if (response != null) {
                                        for (Client c : response) {
                                            if (c != null) {
                                                dataList.add(c);
                                            }
                                        }
                                    }

                                    if (rs.getRetClientInfo() != null) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
                                        for (Client client : dataList) {
                                            if (client == null) {
                                                FileLogger.verbose("zj", "Client is null(From ClientList)");
                                            }
                                        }
                                        updateClients(refresh, dataList);
                                        return;
                                    }
                                }
                                // 失败
                                view.onLoadStart();
                            }
                        });
            }
        }
    }

    public void setListener(ClientListListener listener) {
        this.listener = listener;
    }


    /**
     * Expects no null entries, because getMAC is called on each one. The renames are saved even
     * without a listener, but classification and the family and shared-Wi-Fi stages run only when
     * a listener is set. The list must be modifiable, since mergeFamilyInfo appends to it.
     */
    public void updateClients(boolean refresh, final List<Client> clients) {
        // 将node_name设置保存到本地
        for (Client client : clients) {
            AppPreferences.getInstance().setControlRuleDeviceName(client.getMAC(), client.getDeviceRename());
        }
        if (listener != null) {
            // Runs before classifyClients, so classification sees the list after markSelf has
            // processed it.
            ClientListManager.getInstance().markSelf(clients);

            clientList.clear();
            ClientListManager.getInstance().classifyClients(clients);
            // Nulls are removed from the manager's blocked list before it is copied into
            // clientList.
            ClientListManager.getInstance().removeNulls(ClientListManager.getInstance().getBlockedClients());
            clientList.addAll(ClientListManager.getInstance().getBlockedClients());
            listener.onClientsUpdated(clientList);

            mergeFamilyInfo(clients);
        }
    }

    /**
     * Asks FamilyDeviceManager for the devices bound to the current uid and router MAC, then edits
     * the given clients in its callback.
     */
    private void mergeFamilyInfo(final List<Client> clients) {
        String uid = AppPreferences.getInstance().getUid();
        String routerMac = RouterSession.getInstance().getRouterMac();
        FamilyDeviceManager.getInstance().getFamilyDevices(uid, routerMac, new FamilyDeviceManager.Callback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    FamilyDeviceList list = (FamilyDeviceList) data;
                    // Devices are merged only when ret is "0". Otherwise the clients pass on
                    // unchanged but still go through null removal, classification and the
                    // shared-Wi-Fi stage.
                    if ("0".equals(list.getRet())) {
                        List<FamilyDevice> devices = list.getList();
                        String curMac = DeviceUtils.getMacAddress2(ZLApplication.getInstance());
                        // First pass: a client joins the family when its MAC equals the device
                        // identity exactly, so "AA:BB" does not match "aa:bb". The self flag
                        // instead compares the phone's own MAC ignoring case.
                        for (FamilyDevice device : devices) {
                            for (Client client : clients) {
                                if (device.getDeviceIdentity().equals(client.getMAC())) {
                                    if (curMac.equalsIgnoreCase(device.getDeviceIdentity())) {
                                        client.setSelf(true);
                                    }
                                    client.setFamily(true);
                                    client.setFamilyId(device.getId());
                                    client.setFamilyName(device.getAppDeviceName());
                                }
                            }
                        }
                        // Second pass: each device with no matching client becomes a new Client
                        // marked onlyInFamily and is appended. For example, three devices with two
                        // matches add one entry.
                        for (FamilyDevice device : devices) {
                            boolean inClient = false;
                            for (Client client : clients) {
                                if (device.getDeviceIdentity().equals(client.getMAC())) {
                                    inClient = true;
                                    break;
                                }
                            }
                            if (!inClient) {
                                Client client = Client.createClientByFamilyDevice(device);
                                client.setOnlyInFamily(true);
                                if (curMac.equalsIgnoreCase(device.getDeviceIdentity())) {
                                    client.setSelf(true);
                                }
                                clients.add(client);
                            }
                        }
                    }
                }

                //LOG 为 null 的 Client
                for (Client client : clients) {
                    if (client == null) {
                        FileLogger.verbose("zj", "Client is null(From ClientList)");
                    }
                }

                // Classification runs again so the manager sees the family flags and appended
                // entries; removeNulls returns the manager, which allows the chained call.
                ClientListManager.getInstance().removeNulls(clients).classifyClients(clients);

                //发起https查询请求
                loadSharedWifiStatus(clients);
            }
        });
    }

    /**
     * Posts a ClientListEvent in every outcome. The flag is true only from onSuccess, even when
     * the body fails to parse; fail and timeout send the clients without timing data.
     */
    private void loadSharedWifiStatus(List<Client> clients) {
        Map<String, String> params = new HashMap<>();
        params.put("router_mac", RouterSession.getInstance().getRouterMac());
        HttpUtils.requestWithAuthType(11, "https://sharedwifi.example/sharedwifi/v1/app/guest_online_status", params, AppPreferences.getInstance().getAccessToken(), 1, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                FileLogger.verbose("=====CLPresult", "onSuccess: " + data);
                ResultsFromBackground<SharedWifiStatusBean> result = JsonUtils2.fromJson(data, new TypeToken<ResultsFromBackground<SharedWifiStatusBean>>() {
                });
                List<SharedWifiStatusSonBean> statusList = new ArrayList<>();
                // A null result or a non-zero err_code leaves statusList empty, so no client gets
                // timing data, but the event below is still sent with true.
                if (result != null && result.getErr_code() == 0) {
                    SharedWifiStatusBean statusBean = result.getResult();
                    if (statusBean != null) {
                        List<SharedWifiStatusSonBean> statusData = statusBean.getData();
                        if (statusData != null) {
                            statusList.addAll(statusData);
                        }
                    }
                }
                //赋值
                for (Client client: clients) {
                    // MACs are compared ignoring case, and each client is checked against every
                    // status entry. If two entries match one client, the later entry's values win.
                    for (SharedWifiStatusSonBean bean : statusList){
                        if (client != null && client.getMAC()!=null && client.getMAC().equalsIgnoreCase(bean.getDevice_mac())){
                            client.setResidue_time(bean.getResidue_time());
                            client.setAccumulate_time(bean.getAccumulate_time());
                        }
                    }
                }
                //发送ClientListEvent
                EventBus.getDefault().post(new ClientListEvent(clients, true));
            }

            @Override
            public void onFail(String data) {
                FileLogger.verbose("=====CLPonFail", "onFail: " + data);
                // The clients sent here already carry the family and classification changes from
                // the earlier stages.
                EventBus.getDefault().post(new ClientListEvent(clients,false)); //如果失败，把基础数据传回去
            }

            @Override
            public void onTimeout() {
                FileLogger.verbose("=====CLPonTimeout", "onTimeout: ");
                EventBus.getDefault().post(new ClientListEvent(clients,false));
            }
        });
    }


    /**
     * Removes from the given list, which is mutated and returned, every family device whose
     * identity equals a blocked client's MAC, and sends those ids comma-joined for deletion. The
     * break removes only the first matching device per client. Example: blocked MAC X and devices
     * [X id 5, Y id 7] return [Y] and delete "5".
     */
    private List<FamilyDevice> removeKnownFamilyDevices(List<FamilyDevice> familyDevices) {
        List<String> removedIds = new ArrayList<>();
        List<FamilyDevice> removedFamilyDevices = new ArrayList<>();
        for (Client client : clientList) {
            for (FamilyDevice familyDevice : familyDevices) {
                if (client != null && familyDevice != null) {
                    if (client.getMAC().equals(familyDevice.getDeviceIdentity())) {
                        removedFamilyDevices.add(familyDevice);
                        removedIds.add(familyDevice.getId());
                        break;
                    }
                }
            }
        }

        familyDevices.removeAll(removedFamilyDevices);

        // No delete request is sent when nothing matched.
        if (removedIds.size() > 0) {
            FamilyDeviceManager.getInstance().deleteDevice(DeviceUtils.joinStrings(removedIds, ","), null);
        }
        return familyDevices;
    }

    /**
     * Builds the family list in device order: each entry is either the matching API client with
     * its family fields set, or a new family-only client. The listener must be non-null.
     */
    private void syncFamilyDevices(List<FamilyDevice> familyDevices, List<Client> apiData) {
        if (familyDevices == null) {
            familyDevices = new ArrayList<>();
        }
        List<Client> familyClients = new ArrayList<>();
        List<Client> okClients = new ArrayList<>();
        for (FamilyDevice familyDevice : familyDevices) {
            Client familyClient = null;
            for (Client client : apiData) {
                // This if has no braces, so the MAC comparison below runs only when both client
                // and device are non-null.
                if (client != null && familyDevice != null)
                if (client.getMAC().equals(familyDevice.getDeviceIdentity())) {
                    familyClient = client;
                    break;
                }
            }

            if (familyClient == null) {
                familyClient = Client.createClientByFamilyDevice(familyDevice);
                familyClient.setOnlyInFamily(true);
            } else {
                familyClient.setFamily(true);
                familyClient.setFamilyName(familyDevice.getAppDeviceName());
                familyClient.setFamilyId(familyDevice.getId());
            }
            familyClients.add(familyClient);
        }

        // Clients matched above now have isFamily set, so they are left out of the non-family
        // list.
        for (Client client : apiData) {
            if (client != null && !client.isFamily()) {
                okClients.add(client);
            }
        }

        // Family clients keep their offline entries; non-family clients are filtered with
        // isBlocked true, which drops the offline ones.
        listener.onFamilyClientsUpdated(filterClients(familyClients, false));
        listener.onNonFamilyClientsUpdated(filterClients(okClients, true));
    }

    /**
     * Orders the result as the first self client, then online clients, then, when isBlocked is
     * false, offline clients marked setOffline. Online means ONLINE is non-empty and not "0".
     * Example: [A "0", B self "1", C "1"] with isBlocked false gives [B, C, A].
     */
    private List<Client> filterClients(List<Client> clients, boolean isBlocked) {
        List<Client> result = new ArrayList<>();
        Client self = null;
        for (final Client client : clients) {
            if (client.isSelf()) {
                result.add(client);
                self = client;
                break;
            }
        }
        for (final Client client : clients) {
            if (!"0".equals(client.getONLINE()) && !TextUtils.isEmpty(client.getONLINE())) {
                // The identity check keeps the self client from appearing twice.
                if (self != client) {
                    result.add(client);
                }
            }
        }

        if (!isBlocked) {
            for (final Client client : clients) {
                if (!"0".equals(client.getONLINE()) && !TextUtils.isEmpty(client.getONLINE())) {
                    continue;
                }
                // A self client is never marked offline, even when its ONLINE is "0", since it is
                // already first in the result.
                if (self == client) {
                    continue;
                }
                client.setOffline(true);
                result.add(client);
            }
        }
        return result;
    }

    /**
     * Checks the stored clients in the local database, not the last polled list.
     */
    public boolean hasClients() {
        List<Client> devices = ClientDao.getInstance().getClients();
        return devices != null && devices.size() != 0;
    }

    /**
     * Uploads one family device per stored client and reports true only when the result is
     * non-null with ret "0". The callback must be non-null.
     */
    public void uploadFamilyDevices(String uid, String routerMac, final OperationCallback callback) {
        List<FamilyDevice> list = buildFamilyDevices(uid, routerMac);
        FamilyDeviceManager.getInstance().addDevices(list, new FamilyDeviceManager.Callback() {
            @Override
            public void onResult(Object data) {
                FamilyDeviceOperateResult result = (FamilyDeviceOperateResult) data;
                if (result != null && "0".equals(result.getRet())) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    public interface OperationCallback {
        void onResult(boolean ok);
    }


    /**
     * Maps the stored clients one to one, in order, into FamilyDevice records tied to the given
     * router MAC and uid.
     */
    private List<FamilyDevice> buildFamilyDevices(String uid, String routerMac) {
        List<Client> clients = ClientDao.getInstance().getClients();
        List<FamilyDevice> devices = new ArrayList<>();
        for (Client client : clients) {
            FamilyDevice device = FamilyDevice.createFamilyDeviceByClient(client, routerMac, uid);
            devices.add(device);
        }
        return devices;
    }
}
