/*
 * Loads a router's client list and, depending on the Purpose, adds white-list rates or family
 * device data and shared WiFi times, then hands one merged list to a DeviceListCallback. load
 * fetches the client list first, and its answer drives onPurposeFetched, which either reports at
 * once or starts the extra requests in parallel. Each extra request sets its loaded flag and calls
 * dispatchIfReady, and whichever finishes last triggers the report and the reset of flags and
 * per-cycle lists. All requests write the same instance fields, and the router session supplies
 * the capability flags that decide which requests run.
 */
package com.quarinor.zlapp.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;
import com.quarinor.zlapp.beans.SharedWifiStatusBean;
import com.quarinor.zlapp.beans.SharedWifiStatusSonBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.BooleanResultEvent;
import com.quarinor.zlapp.events.CodeEvent;
import com.quarinor.zlapp.events.SwitchEvent;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.models.sharedwifi.SharedWiFiModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinates network calls and state set for the device list.
 *
 */
public class DeviceListManager {

    /**
     * HOME_INIT shows the raw list once and then enriches it, POLL_REFRESH enriches it and may
     * skip the family request, and CLIENT_ONLY reports the client list alone.
     */
    public enum Purpose {
        HOME_INIT,
        POLL_REFRESH,
        CLIENT_ONLY
    }

    public interface DeviceListCallback {
        void onSuccess(List<Client> list);
        void onFailure();
    }

    /**
     * The list passed to onSuccess after a merge; resetLoadFlags clears this same list right after
     * onSuccess returns, so a receiver that needs the items later has to copy them.
     */
    private List<Client> displayedClients = new ArrayList<>();
    /**
     * Latest client list from the router with null entries dropped; the old client rule also drops
     * blocked users.
     */
    private List<Client> serverClients = new ArrayList<>();
    /**
     * Not cleared by resetLoadFlags, so when a cycle skips the family request the devices from an
     * earlier cycle are merged again.
     */
    private List<FamilyDevice> familyDevices = new ArrayList<>();
    /**
     * White-list entries converted to Client; refilled only when the router reports the white list
     * as enabled.
     */
    private List<Client> whiteClients = new ArrayList<>();
    private List<SharedWifiStatusSonBean> sharedWifiSons = new ArrayList<>();

    private Purpose purpose;
    private DeviceListCallback callback;

    /**
     * Only HOME_INIT reads it; the raw list is shown once per instance, because nothing sets it
     * back to true.
     */
    private boolean firstLoad = true;
    /**
     * Set by the client request; it decides between onSuccess and onFailure but does not affect
     * readiness.
     */
    private boolean clientListLoaded;
    private boolean familyLoaded;
    private boolean whiteListLoaded;
    private boolean shareWifiLoaded;

    public DeviceListManager(Purpose purpose, DeviceListCallback callback) {
        this.purpose = purpose;
        this.callback = callback;
    }

    /**
     * Start loading.
     */
    public void load() {
        fetchClientList();
    }

    /**
     * Called after every request completes; reports once the required set is done. The family
     * devices are always required, and the white list too when supported; shared wifi is required only
     * when supported. clientListLoaded chooses success or failure and does not affect readiness.
     */
    private void dispatchIfReady() {
        // A null wifi info makes both extras not required, so readiness then depends on
        // familyLoaded alone; e.g. with the white list supported and shared WiFi not, dispatch
        // waits for familyLoaded and whiteListLoaded.
        boolean listReady = familyLoaded
                && (RouterSession.getInstance().getWifiInfo() == null
                || !RouterSession.getInstance().getWifiInfo().isSupportWhiteList()
                || whiteListLoaded);
        boolean wifiReady = RouterSession.getInstance().getWifiInfo() == null
                || !RouterSession.getInstance().getWifiInfo().isSupportShareWifi()
                || shareWifiLoaded;

        if (listReady && wifiReady) {
            if (purpose == Purpose.HOME_INIT) {
                ClientListManager.getInstance().logClients(displayedClients);
            } else if (purpose == Purpose.POLL_REFRESH) {
                // Polling turns itself off after each dispatch, so the next POLL_REFRESH skips the
                // family request unless PollingManager is enabled again elsewhere.
                PollingManager.getInstance().setEnabled(false);
            }
            if (clientListLoaded) {
                callback.onSuccess(buildClientList());
            } else {
                callback.onFailure();
            }
            // Runs after the callback so that the next cycle waits for fresh answers instead of
            // reusing this cycle's flags.
            resetLoadFlags();
        }
    }

    /**
     * Rebuilds the list from serverClients on each dispatch. White-list rates are merged when the
     * white list is supported and switched ON, otherwise family device data is merged. Shared WiFi
     * times are added only when sharing is on, and offline clients outside the white list are
     * dropped only when the white list is ON.
     */
    private List<Client> buildClientList() {
        displayedClients.clear();
        displayedClients.addAll(serverClients);

        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportWhiteList()
                && RouterSession.getInstance().getStatus() == Status.ON) {
            ClientListManager.getInstance().mergeRates(displayedClients, whiteClients);
        } else {
            ClientListManager.getInstance().mergeFamilyDevices(displayedClients, familyDevices);
        }

        // The error count holds the shared WiFi enable value stored by fetchSharedWifi, so 1 means
        // sharing is on.
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportShareWifi()
                && RouterSession.getInstance().getErrorCount() == 1) {
            ClientListManager.getInstance().applySharedWifiTime(displayedClients, sharedWifiSons);
        }

        List<Client> offLineClients = new ArrayList<>();
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportWhiteList()
                && RouterSession.getInstance().getStatus() == Status.ON) {
            for (Client client : displayedClients) {
                // A client counts as offline when ONLINE is null, empty or "0"; e.g. a
                // non-white-list client with ONLINE "0" is removed, one with ONLINE "1" stays.
                if (!client.isWhiteList() &&
                        (TextUtils.isEmpty(client.getONLINE()) || "0".equals(client.getONLINE()))) {
                    offLineClients.add(client);
                }
            }
        }
        // The offline clients are collected first and removed afterwards, because removing them
        // inside the for-each loop would throw ConcurrentModificationException.
        displayedClients.removeAll(offLineClients);

        // Nulls are removed before markSelf and classifyClients work on the list.
        ClientListManager.getInstance().removeNulls(displayedClients).markSelf(displayedClients).classifyClients(displayedClients);
        return displayedClients;
    }

    /**
     * Runs after every client-list answer, success or failure, and decides which follow-up
     * requests start for the current Purpose.
     */
    private void onPurposeFetched() {
        if (purpose == Purpose.HOME_INIT) {
            // First fetched data display directly.
            if (firstLoad) {
                // This runs even when the client request failed, and on the first call
                // serverClients is then empty, so onSuccess receives an empty list.
                firstLoad = false;
                ClientListManager.getInstance().markSelf(serverClients).classifyClients(serverClients).removeNulls(serverClients);
                callback.onSuccess(serverClients);
            }
            // The extra requests run in parallel; dispatchIfReady ignores every answer except the
            // last one required.
            if (RouterSession.getInstance().getWifiInfo() != null
                    && RouterSession.getInstance().getWifiInfo().isSupportWhiteList()) {
                fetchWhiteList();
            }
            fetchFamilyDevices();
            if (RouterSession.getInstance().getWifiInfo() != null
                    && RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
                fetchSharedWifi();
            }
        } else if (purpose == Purpose.POLL_REFRESH) {
            if (RouterSession.getInstance().getWifiInfo() != null
                    && RouterSession.getInstance().getWifiInfo().isSupportWhiteList()) {
                fetchWhiteList();
            }
            if (PollingManager.getInstance().getEnabled()) {
                fetchFamilyDevices();
            } else {
                // The family request is skipped but marked done, so dispatchIfReady is called
                // here; with neither extra supported the report happens right here, before this
                // method returns.
                familyLoaded = true;
                dispatchIfReady();
            }
            if (RouterSession.getInstance().getWifiInfo() != null
                    && RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
                fetchSharedWifi();
            }
        } else if (purpose == Purpose.CLIENT_ONLY) {
            // CLIENT_ONLY reports without calling dispatchIfReady, so no flags or lists are reset.
            if (clientListLoaded) {
                ClientListManager.getInstance().markSelf(serverClients).classifyClients(serverClients).removeNulls(serverClients);
                callback.onSuccess(serverClients);
            } else {
                callback.onFailure();
            }
        }
    }

    private void fetchClientList() {
        // Without wifi info nothing is requested and neither callback method is ever called.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        // The new client rule uses devicelist.asp and the old one clientlist.asp; both answers
        // fill serverClients the same way and call onPurposeFetched exactly once.
        final boolean clientListNew = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        if (clientListNew) {
            ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("devicelist.asp",
                            ClientNewListGetModel.getRequestParamsString(isEncrypt)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object response) {
                            if (resultCode == NetHelper.NetCode_OK) {
                                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
                                ClientNewListGetModel.Response rsp = (ClientNewListGetModel.Response) response;
                                List<Client> respClientInfoList = rsp.getRetClientInfo().getClientlist();
                                if (respClientInfoList != null) {
                                    clientListLoaded = true;
                                    serverClients.clear();
                                    for (Client client : respClientInfoList) {
                                        if (client == null) {
                                            continue;
                                        }
                                        serverClients.add(client);
                                    }
                                    onPurposeFetched();
                                    return;
                                }
                            }
                            // Reached on a non-OK code or a missing list; serverClients keeps
                            // whatever it held before.
                            clientListLoaded = false;
                            onPurposeFetched();
                        }
                    });
        } else {
            ClientApi.getOldClientList(
                    RouterSession.getInstance().buildRequestUrl("clientlist.asp"),
                    RouterSession.getInstance().wrapRemoteParams("clientlist.asp",
                            ClientOldListGetModel.getRequestParamsString(isEncrypt)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object response) {
                            if (resultCode == NetHelper.NetCode_OK) {
                                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_PAGE_LIST_SUCCESS");
                                ClientOldListGetModel.Response rsp = (ClientOldListGetModel.Response) response;
                                List<Client> respClientInfoList = rsp.getRetClientInfo().getClientlist();
                                if (respClientInfoList != null) {
                                    clientListLoaded = true;
                                    serverClients.clear();
                                    for (Client client : respClientInfoList) {
                                        if (client == null) {
                                            continue;
                                        }
                                        // Only the old client rule skips clients whose BlockUser
                                        // is "1".
                                        if ("1".equals(client.getBlockUser())) {
                                            continue;
                                        }
                                        serverClients.add(client);
                                    }
                                    onPurposeFetched();
                                    return;
                                }
                            }
                            clientListLoaded = false;
                            onPurposeFetched();
                        }
                    });
        }
    }

    private void fetchWhiteList() {
        // Encryption defaults to true when wifi info is missing.
        boolean isEncrypted = RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        WhiteListApi.getWhiteList(isEncrypted,
                RouterSession.getInstance().buildRequestUrl("getWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("getWhiteList.asp",
                        WhiteListGetModel.getRequestParamsString(isEncrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Object response) {
                        if (resultCode == NetHelper.NetCode_OK) {
                            WhiteListGetModel.Response rsp = (WhiteListGetModel.Response) response;
                            if (rsp != null) {
                                WhiteListGetModel.ResponseBean wlInfo = rsp.getRetWhiteListInfo();
                                // Enable 0 sets the session status OFF, which makes
                                // buildClientList merge family data and skip the offline filter;
                                // any other value sets ON and refills whiteClients.
                                if (wlInfo.getWhiteListEnable() == 0) {
                                    RouterSession.getInstance().setStatus(Status.OFF);
                                    EventBus.getDefault().post(new BooleanResultEvent(false));
                                } else {
                                    RouterSession.getInstance().setStatus(Status.ON);
                                    EventBus.getDefault().post(new BooleanResultEvent(true));
                                    whiteClients.clear();
                                    for (WhiteClient client : wlInfo.getWhiteList()) {
                                        Client finalClient = Client.createClientByWhiteDevice(client);
                                        whiteClients.add(finalClient);
                                    }
                                }
                            }
                        }
                        // Marked done on any outcome, including a non-OK code, so a failed request
                        // never holds up dispatch.
                        whiteListLoaded = true;
                        dispatchIfReady();
                    }
                });
    }

    private void fetchFamilyDevices() {
        // Requests the family devices for the signed-in uid on this router's MAC.
        String uid = AppPreferences.getInstance().getUid();
        String routerBssid = RouterSession.getInstance().getRouterMac();
        FamilyDeviceManager.getInstance().getFamilyDevices(uid, routerBssid, new FamilyDeviceManager.Callback() {
            @Override
            public void onResult(Object object) {
                if (object != null) {
                    FamilyDeviceList fl = (FamilyDeviceList) object;
                    // Only a ret of "0" replaces familyDevices and posts their count; otherwise
                    // the earlier devices stay in place.
                    if ("0".equals(fl.getRet())) {
                        familyDevices.clear();
                        familyDevices.addAll(fl.getList());
                        EventBus.getDefault().post(new CodeEvent(familyDevices.size()));
                    }
                }
                // Marked done on success, failure or a null result alike.
                familyLoaded = true;
                dispatchIfReady();
            }
        });
    }

    /**
     * Accepts two answer shapes: a SharedWiFiParamsFromRouterBean directly, or a cloud response
     * whose data is Base64-encoded JSON of the same bean. The enable value is stored as the
     * session error count and posted as a SwitchEvent; enable 1 hands completion over to
     * fetchSharedWifiTime.
     */
    private void fetchSharedWifi() {
        SharedWiFiModel.getInstance().getSharedWiFiParaFromRouter(new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    if (object instanceof SharedWiFiParamsFromRouterBean) {
                        SharedWiFiParamsFromRouterBean resp = (SharedWiFiParamsFromRouterBean) object;
                        RouterSession.getInstance().setErrorCount(resp.getEnable());
                        EventBus.getDefault().post(new SwitchEvent(resp.getEnable() == 1));
                        if (resp.getEnable() == 1) {
                            fetchSharedWifiTime();
                            // Returning here leaves shareWifiLoaded false until the time request
                            // answers, so dispatch waits for it.
                            return;
                        }
                    } else if (object instanceof CloudV1CommandRemoteDevice.Response) {
                        CloudV1CommandRemoteDevice.Response resp = (CloudV1CommandRemoteDevice.Response) object;
                        if ("0".equals(resp.getError())) {
                            String result = resp.getData();
                            if (!TextUtils.isEmpty(result)) {
                                byte[] base64decode = Base64Codec.decode(result);
                                String dataFromRouter = new String(base64decode);
                                SharedWiFiParamsFromRouterBean bean = JsonUtils2.fromJson(dataFromRouter,
                                        new TypeToken<SharedWiFiParamsFromRouterBean>() {
                                        });
                                if (bean != null) {
                                    RouterSession.getInstance().setErrorCount(bean.getEnable());
                                    EventBus.getDefault().post(new SwitchEvent(bean.getEnable() == 1));
                                    if (bean.getEnable() == 1) {
                                        fetchSharedWifiTime();
                                        return;
                                    }
                                }
                            } else {
                                // Empty data is treated as sharing off.
                                EventBus.getDefault().post(new SwitchEvent(false));
                            }
                        } else {
                            EventBus.getDefault().post(new SwitchEvent(false));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new SwitchEvent(false));
                }
                // Every other path, including enable 0, an unknown answer type or a JSON that
                // parses to null, finishes the shared WiFi step here; a null parse posts no
                // SwitchEvent.
                shareWifiLoaded = true;
                dispatchIfReady();
            }

            @Override
            public void onFailure(boolean isTimeOut) {
                // A failure finishes the step without posting a SwitchEvent or changing the stored
                // enable value.
                shareWifiLoaded = true;
                dispatchIfReady();
            }
        });
    }

    /**
     * Adds the remaining-time entries when err_code is 0; any other result still finishes the
     * shared WiFi step so dispatch is not held up.
     */
    private void fetchSharedWifiTime() {
        SharedWiFiModel.getInstance().getSharedWifiRemainingTime(new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                ResultsFromBackground rfb = (ResultsFromBackground) object;
                if (rfb != null && rfb.getErr_code() == 0) {
                    SharedWifiStatusBean statusBean = (SharedWifiStatusBean) rfb.getResult();
                    if (statusBean != null) {
                        List<SharedWifiStatusSonBean> data = statusBean.getData();
                        if (data != null) {
                            // Entries are appended, and sharedWifiSons is emptied only by
                            // resetLoadFlags.
                            sharedWifiSons.addAll(data);
                        }
                    }
                }
                shareWifiLoaded = true;
                dispatchIfReady();
            }

            @Override
            public void onFailure(boolean isTimeOut) {
                shareWifiLoaded = true;
                dispatchIfReady();
            }
        });
    }

    /**
     * Clears the four flags and the per-cycle lists; familyDevices, firstLoad and the session
     * status are kept for later cycles.
     */
    private void resetLoadFlags() {
        clientListLoaded = false;
        familyLoaded = false;
        whiteListLoaded = false;
        shareWifiLoaded = false;
        displayedClients.clear();
        serverClients.clear();
        whiteClients.clear();
        sharedWifiSons.clear();
    }

    /**
     * Requests already in flight report to whichever callback is set when they finish.
     */
    public void setCallback(DeviceListCallback callback) {
        this.callback = callback;
    }
}
