/*
 * Loads a router's parental-control rules for display and switches the feature on or off, using
 * asynchronous request helpers whose callbacks drive each next step. A load starts at
 * loadAccessPolicy, which fetches the rules into controlItems and rewrites their times.
 * loadClients then fills clientList from the new or old client endpoint and names each rule,
 * loadFamilyDeviceNames lays cloud account names over them, and loadWhiteListClients may filter
 * the rules before ParentControlListView receives them. The fields controlItems, clientList and
 * parentCtrlDevNum are shared by those callbacks, so a second load started before the first ends
 * works on the same state. mergeItems is a separate helper that combines paired rules into one.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.ClientDao;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.manager.ClientListManager;
import com.quarinor.zlapp.manager.FamilyDeviceManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.custom.WhiteClient;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.router.ClientNewListGetModel;
import com.quarinor.zlapp.models.router.ClientOldListGetModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.models.router.ParentControlSwitchSetModel;
import com.quarinor.zlapp.models.router.WhiteListGetModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.ParentControlApi;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ParentControlListView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentControlPresenter {
    private LoadingView view;
    private ParentControlListView callback;
    /**
     * Rules from the last successful policy response, null until one arrives. Later steps rename
     * these items in place, and loadWhiteListClients reads them to build its filtered list.
     */
    private List<ParentControlListGetModel.ControlItem> controlItems = null;
    /**
     * Stays -1 until a policy response with info arrives, then holds the router's reported value
     * for getParentCtrlDevNum.
     */
    private int parentCtrlDevNum = -1;
    /**
     * Clients gathered by loadClients. It is cleared at each loadAccessPolicy so a reload does not
     * add to the previous list, and loadWhiteListClients reads it to keep rules for clients whose
     * ifType is "0".
     */
    private List<Client> clientList = new ArrayList<Client>();

    public ParentControlPresenter(LoadingView view, ParentControlListView callback) {
        this.view = view;
        this.callback = callback;
    }

    public int getParentCtrlDevNum() {
        return parentCtrlDevNum;
    }

    // 1 获取控制列表也就是初始
    public void loadAccessPolicy(final boolean showLoading) {
        // Cleared even when the session is not ready; in that case nothing else runs, and neither
        // a callback nor hideLoading is called.
        clientList.clear();
        if (RouterSession.getInstance().isReady()) {
            if (showLoading) {
                view.showLoading(R.string.loading);
            }
            // The flag goes to both the parameter builder and the API call, so the request form
            // follows the router's capability.
            final boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            ParentControlApi.getAccessPolicyList(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"), RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
                    ParentControlListGetModel.getRequestParamsString(isSupportEncryption)), new NetHelper.ResultCallback() {
                @Override
                public void onResult(int code, Object result) {
                    // Only code 10 counts as success. Any other code, or a missing policy info,
                    // ends the load with onLoadFailed.
                    if (code == NetHelper.NetCode_OK) {
                        final ParentControlListGetModel.Response response = (ParentControlListGetModel.Response) result;
                        if (response.getRetAccessPolicyinfo() != null) {
                            parentCtrlDevNum = response.getRetAccessPolicyinfo().getParentCtrlDevNum();
                            // Only the exact string "1" means enabled; any other value, including
                            // null, gives false, and the flag is carried down the chain to
                            // onControlListLoaded.
                            final boolean enable = "1".equals(response.getRetAccessPolicyinfo().getAccessPolicyStatus());

                            controlItems = response.getRetAccessPolicyinfo().getAccessPolicylist();
                            Log.e("items", "" + controlItems.size());
                            for (ParentControlListGetModel.ControlItem item : controlItems) {
                                String starttime = null;
                                String endtime = null;
                                // Times are rewritten as four digits without the colon, and only
                                // when both start and end are non-null. A value without a colon,
                                // or one that splits into other than two parts, is left as it is.
                                // Example: "7:3" gives hour "07" and minute "30", stored as
                                // "0730"; "12:45" becomes "1245".
                                if (item.getStartTime() != null && item.getEndtime() != null) {
                                    if (item.getStartTime().contains(":")) {
                                        String[] times = item.getStartTime().split(":");
                                        if (times != null && times.length == 2) {
                                            starttime = times[0];
                                            endtime = times[1];
                                            if (starttime.length() == 1) {
                                                starttime = "0" + starttime;
                                            }
                                            if (endtime.length() == 1) {
                                                endtime = endtime + "0";
                                            }
                                            FileLogger.verbose("timetime", starttime + endtime);
                                            item.setStartTime(starttime + endtime);
                                        }
                                    }
                                    // Same conversion for the end time; the locals starttime and
                                    // endtime are reused here to hold hour and minute.
                                    if (item.getEndtime().contains(":")) {
                                        String[] times = item.getEndtime().split(":");
                                        if (times != null && times.length == 2) {
                                            starttime = times[0];
                                            endtime = times[1];
                                            if (starttime.length() == 1) {
                                                starttime = "0" + starttime;
                                            }
                                            if (endtime.length() == 1) {
                                                endtime = endtime + "0";
                                            }
                                            FileLogger.verbose("timetime", starttime + endtime);
                                            item.setEndTime(starttime + endtime);
                                        }
                                    }
                                }
                                // The stored name is applied here only when the white-list step
                                // will not run, because this condition is the exact negation of
                                // the one loadFamilyDeviceNames uses before calling
                                // loadWhiteListClients.
                                if (AppPreferences.getInstance().getControlRuleDeviceName(item.getMAC()) != null) {
                                    if (RouterSession.getInstance().getWifiInfo() == null
                                            || !RouterSession.getInstance().getWifiInfo().isSupportWhiteList()
                                            || RouterSession.getInstance().getStatus() != Status.ON) {
                                        item.setDeviceName(AppPreferences.getInstance().getControlRuleDeviceName(item.getMAC()));
                                    }
                                }
                            }
                            // The load runs as a chain: rules, then clients, then family names,
                            // then the white list if supported. The final callback fires only at
                            // the end of it, and any failed step ends with onLoadFailed and hides
                            // loading.
                            loadClients(enable);

                        } else {
                            callback.onLoadFailed();
                            view.hideLoading();
                        }
                    } else {
                        callback.onLoadFailed();
                        view.hideLoading();
                    }
                }
            });
        }
    }

    // 获取终端列表
    private void loadClients(final boolean enable) {

        // Router capability picks the endpoint: devicelist.asp with the new model, or
        // clientlist.asp with the old one. Both branches then run the same steps.
        boolean isSupportNewClientRule = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
        final boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        if (isSupportNewClientRule) {
            ClientApi.getNewClientList(RouterSession.getInstance().buildRequestUrl("devicelist.asp"), RouterSession.getInstance().wrapRemoteParams("devicelist.asp", ClientNewListGetModel.getRequestParamsString(isSupportEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object result) {
                            if (code == NetHelper.NetCode_OK) {
                                ClientNewListGetModel.Response response = (ClientNewListGetModel.Response) result;
                                if (response.getRetClientInfo() != null) {
                                    List<Client> lists = response.getRetClientInfo().getClientlist();

                                    // Looping over a copy lets nulls be removed from lists without
                                    // a ConcurrentModificationException. Each null found removes
                                    // one null, so all of them are gone by the end.
                                    for (Client c : new ArrayList<Client>(lists)) {
                                        if (c == null) {
                                            lists.remove(null);
                                        }
                                    }

                                    clientList.addAll(lists);
                                    ClientListManager.getInstance().removeNulls(clientList);

                                    // Each client's rename is written to preferences under its MAC
                                    // and then read back for each rule. A rule takes the cached
                                    // name only when it is non-empty, and otherwise keeps the name
                                    // it already had.
                                    for (Client one : clientList) {
                                        AppPreferences.getInstance().setControlRuleDeviceName(one.getMAC(), one.getDeviceRename());
                                    }
                                    if (controlItems != null) {
                                        for (ParentControlListGetModel.ControlItem item : controlItems) {
                                            String name = AppPreferences.getInstance().getControlRuleDeviceName(item.getMAC());
                                            if (!TextUtils.isEmpty(name)) {
                                                item.setDeviceName(name);
                                            }
                                        }
                                    }
                                    // Rules that are still unnamed fall back to a stored client
                                    // record, then to their MAC. A name set here can still be
                                    // replaced by a family device name in the next step.
                                    fillDeviceNames(controlItems);
                                    //获取绑定账号昵称
                                    loadFamilyDeviceNames(enable);

                                } else {
                                    // A missing client info or a non-OK code ends the chain here,
                                    // so onControlListLoaded is not reached.
                                    view.hideLoading();
                                    callback.onLoadFailed();
                                }
                            } else {
                                view.hideLoading();
                                callback.onLoadFailed();
                            }
                        }
                    }
            );
        } else {

            // Mirrors the branch above step for step and differs only in the endpoint and the
            // response model.
            ClientApi.getOldClientList(RouterSession.getInstance().buildRequestUrl("clientlist.asp"), RouterSession.getInstance().wrapRemoteParams("clientlist.asp", ClientOldListGetModel.getRequestParamsString(isSupportEncryption)),
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int code, Object result) {
                            if (code == NetHelper.NetCode_OK) {
                                ClientOldListGetModel.Response response = (ClientOldListGetModel.Response) result;
                                if (response.getRetClientInfo() != null) {
                                    List<Client> lists = response.getRetClientInfo().getClientlist();
                                    for (Client c : new ArrayList<Client>(lists)) {
                                        if (c == null) {
                                            lists.remove(null);
                                        }
                                    }

                                    clientList.addAll(lists);
                                    ClientListManager.getInstance().removeNulls(clientList);

                                    for (Client one : clientList) {
                                        AppPreferences.getInstance().setControlRuleDeviceName(one.getMAC(), one.getDeviceRename());
                                    }
                                    if (controlItems != null) {
                                        for (ParentControlListGetModel.ControlItem item : controlItems) {
                                            String name = AppPreferences.getInstance().getControlRuleDeviceName(item.getMAC());
                                            if (!TextUtils.isEmpty(name)) {
                                                item.setDeviceName(name);
                                            }
                                        }
                                    }
                                    fillDeviceNames(controlItems);
                                    loadFamilyDeviceNames(enable);

                                } else {
                                    view.hideLoading();
                                    callback.onLoadFailed();
                                }
                            } else {
                                view.hideLoading();
                                callback.onLoadFailed();
                            }
                        }
                    }
            );
        }

    }

    private void loadFamilyDeviceNames(final boolean enable) {
        // Without a cloud login the chain ends here with the rules as named so far, and the
        // white-list filter is skipped even if the router supports it.
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            view.hideLoading();
            callback.onControlListLoaded(enable, controlItems);

            return;
        }
        String uid = AppPreferences.getInstance().getUid();
        String routerMac = RouterSession.getInstance().getRouterMac();

        // The lookup is keyed by user id and router MAC. Its callback continues the chain whether
        // or not it returns usable data.
        FamilyDeviceManager.getInstance().getFamilyDevices(uid, routerMac, new FamilyDeviceManager.Callback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    FamilyDeviceList familyDeviceList = (FamilyDeviceList) result;
                    // Names are applied only when ret is "0" and a list is present. A null result
                    // or any other ret leaves the earlier names in place.
                    if ("0".equals(familyDeviceList.getRet()) && familyDeviceList.getList() != null) {
                        List<FamilyDevice> devices = familyDeviceList.getList();
                        for (ParentControlListGetModel.ControlItem item : controlItems) {
                            for (FamilyDevice device : devices) {
                                // Matching is case-sensitive and takes the first device whose
                                // identity equals the rule's MAC. A matching family name replaces
                                // any name set earlier.
                                if (item.getMAC() != null && item.getMAC().equals(device.getDeviceIdentity())) {
                                    item.setDeviceName(device.getAppDeviceName());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Filtering by white list happens only when wifi info is present, the router
                // supports white lists and status is ON. Otherwise the full rule list is
                // delivered.
                if (RouterSession.getInstance().getWifiInfo() != null
                        && RouterSession.getInstance().getWifiInfo().isSupportWhiteList() && RouterSession.getInstance().getStatus() == Status.ON) {
                    loadWhiteListClients(enable);
                } else {
                    callback.onControlListLoaded(enable, controlItems);
                    view.hideLoading();
                }

            }

        });
    }

    /**
     * Fills only empty names, so names from preferences or earlier steps win. For each blank rule
     * it uses the rename from the local ClientDao record, or the MAC as a last resort. It returns
     * the same list it was given, changed in place.
     */
    private List<ParentControlListGetModel.ControlItem> fillDeviceNames(List<ParentControlListGetModel.ControlItem> items) {
        for (ParentControlListGetModel.ControlItem item : items) {
            if (TextUtils.isEmpty(item.getDeviceName())) {
                Client c = ClientDao.getInstance().findClient(item.getMAC());
                if (c != null && !TextUtils.isEmpty(c.getDeviceRename())) {
                    item.setDeviceName(c.getDeviceRename());
                } else {
                    item.setDeviceName(item.getMAC());
                }
            }
        }
        return items;
    }

    /**
     * Does nothing when the session is not ready, and then calls neither onEmpty nor onRetry. No
     * loading indicator is shown for this request.
     */
    public void setParentControlEnabled(final boolean enabled) {
        if (RouterSession.getInstance().isReady()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), enabled ? "PARENT_TURN_ON" : "PARENT_TURN_OFF");

            boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            // The switch value is sent as 1 for on and 0 for off.
            ParentControlApi.setAccessPolicySwitch(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("accesspolicy.asp"), RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
                    ParentControlSwitchSetModel.getRequestParamsString(isSupportEncryption, enabled ? 1 : 0)), new NetHelper.ResultCallback() {
                @Override
                public void onResult(int code, Object result) {
                    if (code == NetHelper.NetCode_OK) {
                        ParentControlSwitchSetModel.Response response = (ParentControlSwitchSetModel.Response) result;
                        // Success needs a non-null set result equal to "1". onEmpty reports
                        // success, and onRetry reports any failure, including a non-OK code.
                        if (response.getRetAccessPolicySetresult() != null
                                && "1".equals(response.getRetAccessPolicySetresult().getAccessPolicySetresult())) {
                            callback.onEmpty();
                            UMengUtils.logEvent(ZLApplication.getInstance(), enabled ? "PARENT_TURN_ON_SUCCESS" : "PARENT_TURN_OFF_SUCCESS");
                        } else {
                            callback.onRetry();
                            UMengUtils.logEvent(ZLApplication.getInstance(), enabled ? "PARENT_TURN_ON_FAIL" : "PARENT_TURN_OFF_FAIL");
                        }
                    } else {
                        callback.onRetry();
                        // event tag
                        UMengUtils.logEvent(ZLApplication.getInstance(), enabled ? "PARENT_TURN_ON_FAIL" : "PARENT_TURN_OFF_FAIL");
                    }

                }
            });
        }
    }

    //merge beginning
    public List<ParentControlListGetModel.ControlItem> mergeItems(List<ParentControlListGetModel.ControlItem> items) {
        // For each item except the last, scans the later items for the first one that overlaps it.
        // Both items of a found pair go into removeItems, and one combined rule goes into newList.
        // The result holds the unpaired originals in their order, followed by the combined rules.
        // The argument list is changed too, because paired items are removed from it.
        List<ParentControlListGetModel.ControlItem> removeItems = new ArrayList<>();
        List<ParentControlListGetModel.ControlItem> initialList = new ArrayList<>();
        List<ParentControlListGetModel.ControlItem> newList = new ArrayList<>();
        ParentControlListGetModel.ControlItem item1;
        ParentControlListGetModel.ControlItem item2 = null;
        // item2 keeps the last item checked; after a break that is the overlapping partner used
        // below.
        for (int i = 0; i < items.size() - 1; i++) {
            item1 = items.get(i);
            boolean isOverlapped = false;
            for (int j = i + 1; j < items.size(); j++) {
                item2 = items.get(j);
                isOverlapped = overlaps(item1, item2);
                if (isOverlapped) {
                    break;
                }
            }
            if (isOverlapped) {
                ParentControlListGetModel.ControlItem item;
                removeItems.add(item1);
                removeItems.add(item2);
                if ("1111111".equals(item1.getDay())) {
                    item = new ParentControlListGetModel.ControlItem();
                    item.setDeviceName(item1.getDeviceName());
                    item.setMAC(item1.getMAC());
                    item.setDay(item1.getDay());
                    // The combined num lists both nums with the smaller first by integer value, so
                    // nums "5" and "3" give "3|5". A non-numeric num throws NumberFormatException.
                    if (Integer.parseInt(item1.getNum()) > Integer.parseInt(item2.getNum())) {
                        item.setNum(String.format("%s|%s", item2.getNum(), item1.getNum()));
                    } else {
                        item.setNum(String.format("%s|%s", item1.getNum(), item2.getNum()));
                    }
                    // When item1's day is "1111111", the choice of ends depends on whether item1's
                    // end contains "2359". If it does, item1 gives the start and item2 the end;
                    // otherwise it is the reverse.
                    if (item1.getEndtime().contains("2359")) {
                        item.setStartTime(item1.getStartTime());
                        item.setEndTime(item2.getEndtime());
                    } else {
                        item.setStartTime(item2.getStartTime());
                        item.setEndTime(item1.getEndtime());
                    }
                } else if (item1.getDay().equals(String.format("%s%s", item2.getDay().substring(6), item2.getDay().substring(0, 6)))) {
                    item = new ParentControlListGetModel.ControlItem();
                    item.setDeviceName(item1.getDeviceName());
                    item.setDay(item2.getDay());
                    item.setStartTime(item2.getStartTime());
                    item.setEndTime(item1.getEndtime());
                    item.setMAC(item1.getMAC());
                    if (Integer.parseInt(item1.getNum()) > Integer.parseInt(item2.getNum())) {
                        item.setNum(String.format("%s|%s", item2.getNum(), item1.getNum()));
                    } else {
                        item.setNum(String.format("%s|%s", item1.getNum(), item2.getNum()));
                    }
                } else {
                    // Otherwise the rule keeps item1's day and runs from item1's start to item2's
                    // end.
                    item = new ParentControlListGetModel.ControlItem();
                    item.setDeviceName(item1.getDeviceName());
                    item.setDay(item1.getDay());
                    item.setStartTime(item1.getStartTime());
                    item.setEndTime(item2.getEndtime());
                    item.setMAC(item1.getMAC());
                    if (Integer.parseInt(item1.getNum()) > Integer.parseInt(item2.getNum())) {
                        item.setNum(String.format("%s|%s", item2.getNum(), item1.getNum()));
                    } else {
                        item.setNum(String.format("%s|%s", item1.getNum(), item2.getNum()));
                    }
                }
                newList.add(item);
            }
        }
        // removeAll matches by equals, so every entry equal to a paired item leaves the list.
        items.removeAll(removeItems);
        initialList.addAll(items);
        initialList.addAll(newList);
        return initialList;
    }

    private boolean overlaps(ParentControlListGetModel.ControlItem one, ParentControlListGetModel.ControlItem two) {
        return false;
    }

    public void loadWhiteListClients(final boolean switchState) {
        // With no wifi info, the request defaults to the encrypted form.
        final boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true :
                RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        WhiteListApi.getWhiteList(isSupportEncryption, RouterSession.getInstance().buildRequestUrl("getWhiteList.asp"),
                RouterSession.getInstance().wrapRemoteParams("getWhiteList.asp", WhiteListGetModel.getRequestParamsString(isSupportEncryption)), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result) {
                        // Starts empty, so a non-OK code or a null response delivers an empty rule
                        // list through onControlListLoaded rather than onLoadFailed.
                        List<ParentControlListGetModel.ControlItem> newItems = new ArrayList<ParentControlListGetModel.ControlItem>();
                        if (code == NetHelper.NetCode_OK) {
                            WhiteListGetModel.Response response = (WhiteListGetModel.Response) result;
                            if (response != null) {
                                WhiteListGetModel.ResponseBean bean = response.getRetWhiteListInfo();
                                // A rule is kept if its MAC matches a white-list entry, ignoring
                                // case, or matches a client whose ifType is "0". The contains
                                // check stops a rule that matches both from being added twice, and
                                // kept rules stay in controlItems order.
                                for (ParentControlListGetModel.ControlItem item : controlItems) {
                                    for (WhiteClient whiteClient : bean.getWhiteList()) {
                                        if (item.getMAC().equalsIgnoreCase(whiteClient.getMAC())) {
                                            newItems.add(item);
                                            break;
                                        }
                                    }
                                    for (Client client : clientList) {
                                        if (item.getMAC().equalsIgnoreCase(client.getMAC()) && "0".equals(client.getIfType())) {
                                            if (!newItems.contains(item)) {
                                                newItems.add(item);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        // Reports the switch state passed in, which loadFamilyDeviceNames takes
                        // from the policy status, together with the filtered rules.
                        callback.onControlListLoaded(switchState, newItems);
                        view.hideLoading();
                    }
                });
    }

}
