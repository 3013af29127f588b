/*
 * Applies edits to a router client (name, speed limits, block state, family membership) and
 * reports the outcome to two view callbacks. updateClient chooses one of two router endpoints
 * based on whether the session's wifi info supports the new client rule. On success, control moves
 * through addToBlackList (older path, blocked clients only) and then addClientToFamily, whose
 * family-manager callbacks end in onFamilyResult, which posts a ClientHolderEvent. The loading
 * indicator is shown at the start of each step and hidden when the chain ends or fails, and the
 * ProgressView receives the final result. setWhiteList and validateClientInput work on their own:
 * one sends whitelist settings to the router, the other checks form input and returns a message
 * resource id or -1.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ClientHolderEvent;
import com.quarinor.zlapp.manager.FamilyDeviceManager;
import com.quarinor.zlapp.manager.PollingManager;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceOperateResult;
import com.quarinor.zlapp.models.router.ClientNewItemUpdateModel;
import com.quarinor.zlapp.models.router.ClientOldBlackItemAddModel;
import com.quarinor.zlapp.models.router.ClientOldNameUpdateModel;
import com.quarinor.zlapp.models.router.WhiteListSetModel;
import com.quarinor.zlapp.net.ClientApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.WhiteListApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProgressView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

public class ClientPresenter {

    /**
     * Shows and hides the loading indicator around each network step; a success step may show it
     * again before the previous step's hide.
     */
    private LoadingView view;
    /**
     * Receives final outcomes: showResult with a failure message, showProgress on completion,
     * hideProgress or onCancel for the whitelist, and onSelect when the family step fails.
     */
    private ProgressView actions;

    public ClientPresenter(LoadingView view, ProgressView actions) {
        this.view = view;
        this.actions = actions;
    }

    /**
     * Sends the client's settings to the router, then syncs family membership. Nothing happens,
     * not even the loading indicator, unless the session is ready and has wifi info. newName is
     * sent only when client.isFamily() is true; otherwise the client's current rename is sent, so
     * isNameChange only selects analytics events. isChecked selects the speed-limit or unlimited
     * events; the limits themselves come from the client's downMax and upMax.
     */
    public void updateClient(final Client client, final String newName, final boolean isChecked) {
        // Precondition: getDeviceRename() must be non-null, since equals is called on it before
        // the session check.
        final boolean isNameChange = !client.getDeviceRename().equals(newName);
        if (RouterSession.getInstance().isReady() && RouterSession.getInstance().getWifiInfo() != null) {
            // The block state is read from the client's string flag, where "1" means blocked. On
            // the older path the same flag decides whether addToBlackList runs.
            final boolean isDeny = "1".equals(client.getBlockUser());
            if (isDeny) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_DEVICE_DENY_CONFIRM");
            }
            if (isNameChange) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_DEVICE_NAME");
            }

            view.showLoading(R.string.loading);
            // Routers that support the new client rule take MAC, limits, IP, block flag and name
            // in one MACConfig request. Other routers get only a rename here, and blocking is sent
            // as a separate macfilter request.
            boolean isSupportNewClientRule = RouterSession.getInstance().getWifiInfo().isSupportNewClientRule();
            boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            if (isSupportNewClientRule) {
                if (isChecked) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_DEVICE_SPEEDLIMIT");
                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_DEVICE_SPEEDUNLIMIT");
                }
                // Params are built with the same encryption flag as the API call, then wrapped by
                // the session for the named endpoint.
                ClientApi.updateClientMac(isSupportEncryption,
                        RouterSession.getInstance().buildRequestUrl("MACConfig.asp"),
                        RouterSession.getInstance().wrapRemoteParams("MACConfig.asp", ClientNewItemUpdateModel.getRequestParamsString(
                                isSupportEncryption,
                                client.getMAC(), client.getDownMax(),
                                client.getUpMax(),
                                client.getIP(),
                                client.getBlockUser(), client.isFamily() ? newName : client.getDeviceRename())), new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int flag, Object response) {
                                if (NetHelper.NetCode_OK == flag) {
                                    ClientNewItemUpdateModel.Response resp
                                            = (ClientNewItemUpdateModel.Response) response;
                                    // The router reports success as the string "1"; any other
                                    // value carries an error code.
                                    if ("1".equals(resp.getRetMACConfigresult().getMACConfigresult())) {
                                        // Success continues into the family step, which shows the
                                        // loading indicator again and hides it when it finishes.
                                        addClientToFamily(client);
                                        if (isDeny) {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_DENY_SUCCESS");
                                        }
                                        if (isNameChange) {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_NAME_SUCCESS");
                                        }
                                        if (isChecked) {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_SPEEDLIMIT_SUCCESS");
                                        } else {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_SPEEDUNLIMIT_SUCCESS");
                                        }
                                        if (client.isFamily()) {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_JOINFAMILY_SUCCESS");
                                        } else {
                                            UMengUtils.logEvent(ZLApplication.getInstance(),
                                                    "CLIENTM_DEVICE_OUTFAMILY_SUCCESS");
                                        }
                                        // Returns before hideLoading and the failure events below,
                                        // leaving the indicator to addClientToFamily's completion.
                                        return;
                                    } else {
                                        String errorCode = resp.getRetMACConfigresult().getErrorCode();

                                        // Two router error codes map to dedicated messages; any
                                        // other code, including null, falls back to the generic
                                        // failure message.
                                        if ("4002".equals(errorCode)) {
                                            actions.showResult(R.string.operate_client_conflict);
                                        } else if ("4003".equals(errorCode)) {
                                            actions.showResult(R.string.operate_client_is_max);
                                        } else {
                                            actions.showResult(R.string.operate_client_fail);
                                        }
                                    }
                                } else {
                                    actions.showResult(R.string.operate_client_fail);
                                }
                                // Reached only on failure, whether a transport failure or a
                                // router-reported one, so each failure event below is logged once
                                // per failed call.
                                view.hideLoading();
                                if (isDeny) {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_DENY_FAIL");
                                }
                                if (isNameChange) {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_NAME_FAIL");
                                }
                                if (isChecked) {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_SPEEDLIMIT_FAIL");
                                } else {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_SPEEDUNLIMIT_FAIL");
                                }
                                if (client.isFamily()) {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_JOINFAMILY_FAIL");
                                } else {
                                    UMengUtils.logEvent(ZLApplication.getInstance(),
                                            "CLIENTM_DEVICE_OUTFAMILY_FAIL");
                                }
                            }
                        }
                );
            } else {
                // Older routers get only the name and MAC in this request; limits and IP are not
                // sent on this path.
                ClientApi.setDeviceName(isSupportEncryption,
                        RouterSession.getInstance().buildRequestUrl("DeviceRename.asp"),
                        RouterSession.getInstance()
                                .wrapRemoteParams(
                                        "DeviceRename.asp",
                                        ClientOldNameUpdateModel.getRequestParamsString(
                                                isSupportEncryption,
                                                client.isFamily() ? newName : client.getDeviceRename(),
                                                client.getMAC())
                                ), new NetHelper.ResultCallback() {
                            @Override
                            public void onResult(int flag, Object response) {
                                // Loading is hidden before the result is checked; on success the
                                // next step shows it again.
                                view.hideLoading();
                                // success first means the transport succeeded, then is narrowed to
                                // the router returning "1".
                                boolean success = NetHelper.NetCode_OK == flag;
                                if (success) {
                                    ClientOldNameUpdateModel.Response resp =
                                            (ClientOldNameUpdateModel.Response) response;
                                    success = "1".equals(resp.getRetDeviceRenameresult().getDeviceRenameresult());
                                }

                                if (success) {
                                    if (isDeny) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_DENY_SUCCESS");
                                    }
                                    if (isNameChange) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_NAME_SUCCESS");
                                    }
                                    if (client.isFamily()) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_JOINFAMILY_SUCCESS");
                                    } else {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_OUTFAMILY_SUCCESS");
                                    }
                                    // Same test as isDeny. A blocked client goes through the MAC
                                    // filter first, and that step calls addClientToFamily itself;
                                    // an unblocked client goes straight to the family step.
                                    if ("1".equals(client.getBlockUser())) {
                                        addToBlackList(client);
                                    } else {
                                        addClientToFamily(client);
                                    }
                                } else {
                                    view.hideLoading();
                                    actions.showResult(R.string.operate_client_fail);
                                    if (isDeny) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_DENY_FAIL");
                                    }
                                    if (isNameChange) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_NAME_FAIL");
                                    }
                                    if (client.isFamily()) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_JOINFAMILY_FAIL");
                                    } else {
                                        UMengUtils.logEvent(ZLApplication.getInstance(),
                                                "CLIENTM_DEVICE_OUTFAMILY_FAIL");
                                    }
                                }
                            }
                        });
            }
        }
    }

    private String cachedName = null;

    /**
     * Sends whitelist settings to the router; the five strings are passed to the request builder
     * unchanged. The result goes to hideProgress when the router returns 1, and to onCancel for
     * any other result or a non-OK flag.
     */
    public void setWhiteList(String type, String WoWhiteList, String macData, String ipData,
                             String lastConIpData) {
        view.showLoading(R.string.loading);
        // Defaults to an encrypted request when the session has no wifi info yet, whereas
        // updateClient does nothing in that case.
        boolean isSupportEncryption =
                RouterSession.getInstance().getWifiInfo() == null ? true
                        : RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        WhiteListApi.setWhiteList(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl("setWhiteList.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams(
                                "setWhiteList.asp",
                                WhiteListSetModel.getRequestParamsString(
                                        isSupportEncryption,
                                        type,
                                        WoWhiteList,
                                        macData,
                                        ipData,
                                        lastConIpData)
                        ), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int flag, Object response) {
                        view.hideLoading();
                        if (NetHelper.NetCode_OK == flag) {
                            WhiteListSetModel.Response whiteListSetModelResponse = (WhiteListSetModel.Response) response;
                            // A null response or result bean reaches neither hideProgress nor
                            // onCancel; only the loading indicator is hidden.
                            if (whiteListSetModelResponse != null) {
                                WhiteListSetModel.ResponseBean retSetWhiteListResult = whiteListSetModelResponse.getRetSetWhiteListResult();
                                if (retSetWhiteListResult != null) {
                                    // Here the result is an int compared with 1, not the string
                                    // "1" that the client endpoints return.
                                    if (1 == retSetWhiteListResult.getSetWhiteListResult()) {
                                        actions.hideProgress();
                                    } else {
                                        actions.onCancel();
                                    }
                                }
                            }
                        } else if (NetHelper.NetCode_Fail == flag) {
                            actions.onCancel();
                        } else {
                            actions.onCancel();
                        }
                    }
                });
    }

    /**
     * Adds the client's MAC to the router's MAC filter; it runs only on the older path after a
     * successful rename. It reads wifi info directly, which updateClient checked before the chain
     * began. On failure it hides loading and reports the generic failure, with no analytics
     * events.
     */
    private void addToBlackList(final Client client) {
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        ClientApi.addBlockItem(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl(
                        "macfilter.asp"),
                RouterSession.getInstance()
                        .wrapRemoteParams(
                                "macfilter.asp",
                                ClientOldBlackItemAddModel.getRequestParamsString(
                                        isSupportEncryption,
                                        client.getMAC())
                        ), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int flag, Object response) {
                        boolean success = NetHelper.NetCode_OK == flag;
                        if (success) {
                            ClientOldBlackItemAddModel.Response resp =
                                    (ClientOldBlackItemAddModel.Response) response;
                            // Success is the string "1" in the block-add result; then the chain
                            // continues into the family step.
                            success = "1".equals(resp.getRetBlockaddresult().getBlockaddresult());
                        }

                        if (success) {
                            addClientToFamily(client);
                        } else {
                            view.hideLoading();
                            actions.showResult(R.string.operate_client_fail);
                        }
                    }
                });
    }

    /**
     * Brings the family-device record in line with client.isFamily(). There are four cases: family
     * with no record id adds; family with an id updates; not family with a family id deletes; not
     * family with no id finishes at once with showProgress. Each manager call ends in
     * onFamilyResult, and every path hides the loading it shows first.
     */
    public void addClientToFamily(final Client client) {
        view.showLoading(R.string.loading);
        // The record is tied to the app user id and to the router MAC as the bind id.
        String uid = AppPreferences.getInstance().getUid();
        String bindId = RouterSession.getInstance().getRouterMac();
        if (client.isFamily()) {
            FamilyDevice family = FamilyDevice.createFamilyDeviceByClient(client, uid, bindId);
            // An empty id on the built record is treated as no existing record, so the device is
            // added rather than updated.
            if (TextUtils.isEmpty(family.getId())) {
                FamilyDeviceManager.getInstance().addDevice(family, new FamilyDeviceManager.Callback() {
                    @Override
                    public void onResult(Object rs) {
                        onFamilyResult(client, rs);
                    }
                });
            } else {
                // For a client that is only in the family list, its family name replaces the app
                // device name before the update.
                if (client.isOnlyInFamily()) {
                    family.setAppDeviceName(client.getFamilyName());
                }
                FamilyDeviceManager.getInstance().updateDevice(family, new FamilyDeviceManager.Callback() {
                    @Override
                    public void onResult(Object rs) {
                        onFamilyResult(client, rs);
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(client.getFamilyId())) {
                FamilyDeviceManager.getInstance().deleteDevice(client.getFamilyId(), new FamilyDeviceManager.Callback() {
                    @Override
                    public void onResult(Object rs) {
                        onFamilyResult(client, rs);
                    }
                });
            } else {
                // There is no record to delete, so completion is reported directly, without the
                // polling or event steps of onFamilyResult.
                view.hideLoading();
                actions.showProgress();
            }
        }

    }

    /**
     * Common end of each family-manager call. rs is cast to FamilyDeviceOperateResult, and a ret
     * of "0" means success. A null result or any other ret reports the generic failure through
     * onSelect. On success, polling is enabled, a ClientHolderEvent carrying the client is posted
     * on the default EventBus, and showProgress signals completion.
     */
    private void onFamilyResult(Client client, Object rs) {
        view.hideLoading();
        if (rs == null || !"0".equals(((FamilyDeviceOperateResult) rs).getRet())) {
            actions.onSelect(R.string.operate_client_fail);
            return;
        }

        // Reached only on success; a failure leaves the polling state unchanged.
        PollingManager.getInstance().setEnabled(true);

        org.greenrobot.eventbus.EventBus.getDefault().post(new ClientHolderEvent(client));

        actions.showProgress();
    }

    /**
     * Checks the edit form in order and returns the first failing message resource id, or -1 when
     * every check passes. A limit is checked only when both its enable flag and its grant flag are
     * true: downMax goes with familyEnable and isGrantFamily, upMax with deviceEnable and
     * isGrantDevice.
     */
    public int validateClientInput(String deviceName, boolean familyEnable, boolean deviceEnable, boolean isGrantFamily, boolean isGrantDevice, String downMax, String upMax) {

        if (TextUtils.isEmpty(deviceName)) {
            return R.string.device_name_is_null;
        }

        String name = null;
        int count = 0;
        // Both branches strip Chinese characters before the character checks. They differ only in
        // how count is found: a dedicated counter, or the length lost by stripping.
        if (NetworkSettingsValidator.isRuleVersionAbove1()) {
            name = StringUtils2.removeChineseChars(deviceName);
            count = StringUtils2.countChineseChars(deviceName);
        } else {
            name = StringUtils2.removeChineseChars(deviceName);
            count = deviceName.length() - name.length();
        }

        // Newer rule versions reject only a double quote. Older ones reject special characters and
        // illegal Wi-Fi characters. Both checks run on the stripped name.
        if (NetworkSettingsValidator.isRuleVersionAbove1()) {
            if (NetworkSettingsValidator.containsDoubleQuote(name)) {
                return R.string.device_name_illegal;
            }
        } else {
            if (StringUtils2.containsSpecialChar(name)) {
                return R.string.device_name_illegal;
            }
            if (NetworkSettingsValidator.containsIllegalWifiChar(name)) {
                return R.string.device_name_illegal;
            }
        }
        // Each Chinese character counts three toward the limit of 32: one in length() plus two
        // more. Example: "abc" plus 10 Chinese characters gives 13 + 20 = 33 and is rejected; with
        // 9 it gives 12 + 18 = 30 and passes.
        if (deviceName.length() + (count * 2) > 32) {
            return R.string.device_name_length_illegal;
        }

        if (familyEnable) {
            if (isGrantFamily) {
                if (TextUtils.isEmpty(downMax)) {
                    return R.string.client_downmax_is_null;
                }

                // Zero, values above 4096 and text that Integer.parseInt cannot read all return
                // the same range message. Example: "5000" fails the upper bound; "abc" throws and
                // is caught.
                int downMaxInteger;
                try {
                    downMaxInteger = Integer.parseInt(downMax);
                    if (downMaxInteger == 0) {
                        return R.string.client_downmax_is_from_1_to_4096;
                    }
                    if ((downMaxInteger > 4096)) {
                        return R.string.client_downmax_is_from_1_to_4096;
                    }
                } catch (Exception e) {
                    return R.string.client_downmax_is_from_1_to_4096;
                }
            }
        }

        if (deviceEnable) {
            if (isGrantDevice) {
                if (TextUtils.isEmpty(upMax)) {
                    return R.string.client_upmax_is_null;
                }

                // Same checks as for downMax, using the upload messages.
                int upMaxInteger;
                try {
                    upMaxInteger = Integer.parseInt(upMax);
                    if (upMaxInteger == 0) {
                        return R.string.client_upmax_is_from_1_to_4096;
                    } else if ((upMaxInteger > 4096)) {
                        return R.string.client_upmax_is_from_1_to_4096;
                    }
                } catch (Exception e) {
                    return R.string.client_upmax_is_from_1_to_4096;
                }
            }
        }
        // -1 means every check passed.
        return -1;
    }
}
