/*
 * Fetches the router's connected-client list, filters it, and hands it to a ClientListLoadView
 * twice: first as soon as it arrives (isNew true), then again after the client running this app is
 * marked, entries are ordered by online state and family devices are merged in (isNew false). If
 * RouterSession has no router info yet, the system info is fetched first and the load restarts.
 * Clients flagged as shared Wi-Fi are kept out of the visible list in a field until the
 * family-device merge copies that flag back onto matching entries. It also registers every cached
 * client as a family device.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ClientDao;
import com.quarinor.zlapp.events.VisibleEvent;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.FamilyDeviceManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.family.FamilyDeviceOperateResult;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ClientListLoadView;
import com.quarinor.zlapp.presenter.view.ClientListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ClientListPresenter {
    private ClientListLoadView view;
    private LoadingView model;
    /**
     * Filled by the router-list callbacks and read by the asynchronous family merge; it is cleared
     * only at the end of that merge, after the merged list has been delivered.
     */
    private List<Client> sharedWiFiClients = new ArrayList<>();

    public ClientListPresenter(ClientListLoadView view, LoadingView model) {
        this.view = view;
        this.model = model;
    }

    /**
     * For a screen that takes the list as a ClientListView: the same results, with the isNew flag
     * first.
     */
    public ClientListPresenter(final ClientListView listView, LoadingView model) {
        this(new ClientListLoadView() {
            @Override
            public void onLoadStart() {
                listView.onLoadStart();
            }

            @Override
            public void onClientsLoaded(List<Client> clientList, boolean isNew) {
                listView.onClientsUpdated(isNew, clientList);
            }
        }, model);
    }

    /**
     * Entry point for a refresh. On success the view gets onClientsLoaded twice; on a failed
     * request or a null client list it gets onLoadStart instead; with no Wi-Fi info it gets
     * nothing.
     */
    public void loadClientList() {
        if (RouterSession.getInstance().getRouterInfo() == null) {
            // loadRouterInfo stores the router info and then calls back into this method, so the
            // second pass takes the else branch.
            loadRouterInfo();
        } else {
            AppDataReporter.reportAppData(true);
            // Returns without notifying the view, so a caller waiting on a callback gets none.
            if (RouterSession.getInstance().getWifiInfo() == null) {
                return;
            }
            // The router's Wi-Fi info selects the endpoint: devicelist.asp with the newer response
            // model, or clientlist.asp with the older one. Both responses are filtered the same
            // way.
            boolean isHasUseParam = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
            boolean needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            if (isHasUseParam) {
                ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("devicelist.asp",
                                ClientNewListGetModel.getRequestParamsString(needEncrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object resultData) {
                                if (resultCode == NetHelper.NetCode_OK) {
                                    List<Client> tempList = ((ClientNewListGetModel.Response) resultData)
                                            .getRetClientInfo().getClientlist();
                                    List<Client> clientList = new ArrayList<Client>();
                                    // A null client list falls through to onLoadStart below, the
                                    // same as a failed request.
                                    if (tempList != null) {
                                        for (Client client : tempList) {
                                            if (client == null) {
                                                continue;
                                            }
                                            // Blocked clients ("1") are left out of both lists.
                                            if ("1".equals(client.getBlockUser())) {
                                                continue;
                                            }
                                            // Shared Wi-Fi clients are held aside rather than
                                            // shown; mergeFamilyDevices later uses them only to
                                            // set the shared flag on entries with the same MAC.
                                            if (client.getIsSharedWiFi() == 1) {
                                                sharedWiFiClients.add(client);
                                                continue;
                                            }
                                            clientList.add(client);
                                        }
                                        ClientListManager.getInstance().removeNulls(clientList);
                                        ClientListManager.getInstance().arrangeClients(clientList);
                                        // The same list instance is then changed in place by the
                                        // three calls below, so the view receives an object whose
                                        // contents change after this call.
                                        view.onClientsLoaded(clientList, true);
                                        // Self is marked before sorting and merging because
                                        // mergeFamilyDevices and reorderClients both rely on the
                                        // self flag. The merge runs last because it is
                                        // asynchronous and produces the second callback.
                                        markSelfClient(clientList);
                                        sortByOnline(clientList);
                                        mergeFamilyDevices(clientList);
                                        return;
                                    }
                                }
                                view.onLoadStart();
                            }
                        });

            } else {
                // Older routers: same filtering and follow-up steps as the branch above, with only
                // the endpoint and response model changed.
                ClientApi.getOldClientList(RouterSession.getInstance().buildRequestUrl("clientlist.asp"),
                        RouterSession.getInstance().wrapRemoteParams("clientlist.asp",
                                ClientOldListGetModel.getRequestParamsString(needEncrypt)),
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object resultData) {
                                if (resultCode == NetHelper.NetCode_OK) {
                                    List<Client> tempList = ((ClientOldListGetModel.Response) resultData)
                                            .getRetClientInfo().getClientlist();
                                    List<Client> clientList = new ArrayList<Client>();
                                    if (tempList != null) {
                                        for (Client client : tempList) {
                                            if (client == null) {
                                                continue;
                                            }
                                            if ("1".equals(client.getBlockUser())) {
                                                continue;
                                            }
                                            if (client.getIsSharedWiFi() == 1) {
                                                sharedWiFiClients.add(client);
                                                continue;
                                            }
                                            clientList.add(client);
                                        }
                                        ClientListManager.getInstance().removeNulls(clientList);
                                        ClientListManager.getInstance().arrangeClients(clientList);
                                        view.onClientsLoaded(clientList, true);
                                        markSelfClient(clientList);
                                        sortByOnline(clientList);
                                        mergeFamilyDevices(clientList);
                                        return;
                                    }
                                }
                                view.onLoadStart();
                            }
                        });
            }
        }
    }

    /**
     * Runs only when router info is missing. A success stores the info and restarts
     * loadClientList; a failure or an empty response reports onLoadStart.
     */
    private void loadRouterInfo() {
        if (RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        boolean needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.getSysInfo(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                        SettingRouterInfoGetModel.getRequestParamsString(needEncrypt)), 
                        new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, Object resultData) {
                                if (resultCode == NetHelper.NetCode_OK) {
                                    SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response) resultData;
                                    // Router info is stored only when the response and its sys
                                    // info are both non-null; otherwise the retry would find it
                                    // still missing.
                                    if (response != null && response.getRetSysInfo() != null) {
                                        SettingRouterInfoGetModel.ResponseBean responseBean = response.getRetSysInfo();
                                        RouterSession.getInstance().setRouterInfo(responseBean);
                                        // This path calls reportAppData(true) here and again
                                        // inside the loadClientList call below.
                                        AppDataReporter.reportAppData(true);
                                        loadClientList();
                                        // The event is posted after the client request has been
                                        // started, not after its result arrives.
                                        EventBus.getDefault().post(new VisibleEvent(true));
                                        return;
                                    }
                                }
                                view.onLoadStart();
                            }
                        });
    }

    // 将自己的客户端设备标记为自己
    private void markSelfClient(List<Client> clientList) {
        // Marks at most one client. A case-insensitive MAC match wins outright. Otherwise an IP
        // match counts only when the router is not remote-access-only and the client's ONLINE
        // value is non-null and not "0".
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        String myMac = DeviceUtils.getMacAddress2(ZLApplication.getInstance());

        for (Client client : clientList) {
            if (client == null) {
                continue;
            }
            if (client.getMAC().equalsIgnoreCase(myMac)) {
                client.setSelf(true);
                break;
            } else {
                // Over remote-only access the phone's local IP is compared with nothing, so only a
                // MAC match can mark self.
                if (router == null || (router != null && !router.isRemoteAccessOnly())) {
                    if (client.getIP().equals(DeviceUtils.getIpAddress())) {
                        if (client.getONLINE() != null) {
                            if (!"0".equals(client.getONLINE())) {
                                client.setSelf(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // 冒泡排序，将在线的排在离线的前面
    private void sortByOnline(List<Client> clientList) {
        // Bubble sort from the end toward index i. Online entries (non-"0") move ahead of "0"
        // entries, and among online entries the smaller parsed ONLINE value comes first. Example
        // ["0","5","3"]: i=0 swaps 3 before 5, then 3 before 0, giving ["3","0","5"]; i=1 swaps 5
        // before 0, giving ["3","5","0"].
        for (int i = 0; i < clientList.size() - 1; i++) {
            for (int j = clientList.size() - 1; j > i; j--) {
                // An empty ONLINE on either side leaves that pair unchanged, so such entries can
                // stop others from moving past them.
                if (TextUtils.isEmpty(clientList.get(j).getONLINE()) || TextUtils.isEmpty(clientList.get(j - 1).getONLINE())) {
                    continue;
                }
                // Any value other than "0" is passed to Integer.parseInt here.
                if ("0".equals(clientList.get(j).getONLINE())) {
                    continue;
                } else if ("0".equals(clientList.get(j - 1).getONLINE())
                        || Integer.parseInt(clientList.get(j).getONLINE()) < Integer
                        .parseInt(clientList.get(j - 1).getONLINE())) {

                    Client client = clientList.get(j);
                    clientList.set(j, clientList.get(j - 1));
                    clientList.set(j - 1, client);
                }
            }
        }

    }

    /**
     * Requests the family devices bound to this user and router. When the reply's ret is "0", each
     * device either tags the clients whose MAC equals its identity (case-sensitive) or, if none
     * match, is added as a family-only client. After that the shared flag is applied, the list is
     * reordered and arranged, and it is delivered with isNew false. A null reply or another ret
     * code skips the merge but still reorders and delivers the list.
     */
    private void mergeFamilyDevices(final List<Client> clients) {
        String uid = AppPreferences.getInstance().getUid();
        String mac = RouterSession.getInstance().getRouterMac();
        FamilyDeviceManager.getInstance().getFamilyDevices(uid, mac, new FamilyDeviceManager.Callback() {
            @Override
            public void onResult(Object data) {
                boolean isExist;
                if (data != null) {
                    FamilyDeviceList deviceList = (FamilyDeviceList) data;
                    if ("0".equals(deviceList.getRet())) {
                        List<FamilyDevice> list = deviceList.getList();
                        String myMac = DeviceUtils.getMacAddress2(ZLApplication.getInstance());
                        for (FamilyDevice device : list) {
                            isExist = false;
                            for (Client client : clients) {
                                if (device.getDeviceIdentity().equals(client.getMAC())) {
                                    // The self check against this phone's MAC ignores case, unlike
                                    // the identity match just above.
                                    if (myMac.equalsIgnoreCase(device.getDeviceIdentity())) {
                                        client.setSelf(true);
                                    }
                                    client.setFamily(true);
                                    client.setFamilyId(device.getId());
                                    client.setFamilyName(device.getAppDeviceName());
                                    isExist = true;
                                }
                            }
                            // 本地没有该客户端
                            if (!isExist) {
                                // Family devices with no matching router client still appear,
                                // built from the device record and flagged onlyInFamily.
                                Client client = Client.createClientByFamilyDevice(device);
                                client.setOnlyInFamily(true);
                                if (myMac.equalsIgnoreCase(device.getDeviceIdentity())) {
                                    client.setSelf(true);
                                }
                                clients.add(client);
                            }
                        }
                    }
                }
                // Case-insensitive MAC match against the clients held aside during loading, so a
                // listed entry sharing a MAC with a hidden shared-Wi-Fi client shows the shared
                // flag.
                for (Client client : clients) {
                    for (Client client1 : sharedWiFiClients) {
                        if (client.getMAC().equalsIgnoreCase(client1.getMAC())) {
                            client.setIsSharedWiFi(1);
                        }
                    }
                }
                reorderClients(clients);
                // The merged list goes through the same null removal and arrangement as the first
                // delivery, after reorderClients has grouped it.
                ClientListManager.getInstance().removeNulls(clients).arrangeClients(clients);
                view.onClientsLoaded(clients, false);
                sharedWiFiClients.clear();
            }
        });
    }

    // 只保留最后一个自己的设备（在线或家庭设备时），其后是家庭设备和在线设备
    private void reorderClients(List<Client> clients) {
        // Rebuilds the list as: the self client (kept only if online or family), then family
        // clients, then online non-family clients. Other non-self entries are dropped. If several
        // clients are flagged self, the last one wins and the rest are discarded. Example: [A self
        // offline, B family offline, C online "2", D offline] becomes [B, C].
        List<Client> selfClientList = new ArrayList<>();
        List<Client> familyClients = new ArrayList<>();
        List<Client> onlineClients = new ArrayList<>();
        Client selfClient = null;
        for (Client client : clients) {
            if (client.isSelf()) {
                selfClient = client;
            } else {
                if (client.isFamily()) {
                    familyClients.add(client);
                } else if (!TextUtils.isEmpty(client.getONLINE()) && !"0".equals(client.getONLINE())) {
                    onlineClients.add(client);
                }
            }
        }
        // && binds tighter than ||, so this reads self is non-null and (online or family); an
        // online value is neither "0" nor empty.
        if (selfClient != null
                && (!"0".equals(selfClient.getONLINE()) && !TextUtils.isEmpty(selfClient.getONLINE())
                || selfClient.isFamily())) {
            selfClientList.add(selfClient);
        }
        // Cleared and refilled in place, so the caller's list reference holds the reordered
        // result.
        clients.clear();
        clients.addAll(selfClientList);
        clients.addAll(familyClients);
        clients.addAll(onlineClients);
    }

    /**
     * True only when ClientDao returns a non-null, non-empty list; it says nothing about whether a
     * network load has run.
     */
    public boolean hasCachedClients() {
        List<Client> clients = ClientDao.getInstance().getClients();
        return clients != null && clients.size() != 0;
    }

    /**
     * Sends every cached client to FamilyDeviceManager as a family device. The callback gets true
     * only for a non-null result whose ret is "0"; any other reply gives false.
     */
    public void addFamilyDevices(String uid, String mac, final ClientListLoader2.OperationCallback callback) {
        List<FamilyDevice> list = buildFamilyDeviceList(uid, mac);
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

    // 全部客户端作为家庭设备
    private List<FamilyDevice> buildFamilyDeviceList(String uid, String mac) {
        // Uses the cached client list from ClientDao, not the list most recently delivered to the
        // view, so entries dropped by filtering or reordering are still included.
        List<Client> clients = ClientDao.getInstance().getClients();
        List<FamilyDevice> list = new ArrayList<>();
        for (Client client : clients) {
            list.add(FamilyDevice.createFamilyDeviceByClient(client, mac, uid));
        }
        return list;
    }
}
