package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WirelessExpandApi;
import com.quarinor.zlapp.presenter.view.WirelessView;

import java.util.Map;

/**
 * 无线扩展（WISP）设置：查询/切换工作模式、扫描上级热点、查询上网方式和扩展后的路由器信息。
 * Every reply goes to the view given with the call, with the request status: 10 with the parsed
 * reply, or 11 (failure) / 12 (timeout) with null. Requests are encrypted unless the router's
 * Wi-Fi info says it does not support encryption.
 */
public class RouterSettingPresenter2 {

    private static boolean isEncrypted() {
        return RouterSession.getInstance().getWifiInfo() == null
                || RouterSession.getInstance().getWifiInfo().isSupportEncryption();
    }

    private static int status(int statusCode) {
        return statusCode == 10 || statusCode == 11 ? statusCode : 12;
    }

    /** The current operation mode and WISP link; it is kept in the session too. */
    public void loadOperationMode(final WirelessView view) {
        boolean encrypted = isEncrypted();
        WirelessExpandApi.getWirelessExpand(encrypted,
                RouterSession.getInstance().buildRequestUrl("getOperationMode.asp"),
                RouterSession.getInstance().wrapRemoteParams("getOperationMode.asp",
                        WirelessExpandModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object data) {
                        WirelessExpandModel.Response response = statusCode == NetHelper.NetCode_OK
                                ? (WirelessExpandModel.Response) data : null;
                        view.onApInfo(status(statusCode), response);
                    }
                });
    }

    /** Turns wireless expansion on (with the chosen upstream AP) or off. */
    public void switchOperationMode(Map<String, String> params, final WirelessView view) {
        boolean encrypted = isEncrypted();
        WirelessExpandApi.setWirelessExpand(encrypted,
                RouterSession.getInstance().buildRequestUrl("switchOperationMode.asp"),
                RouterSession.getInstance().wrapRemoteParams("switchOperationMode.asp",
                        WirelessExapndSetModel.getRequestParamsString(encrypted, params)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object data) {
                        WirelessExapndSetModel.Response response = statusCode == NetHelper.NetCode_OK
                                ? (WirelessExapndSetModel.Response) data : null;
                        view.onApInfo(status(statusCode), response);
                    }
                });
    }

    /** Scans the access points around the router; forceRefresh asks for a new scan. */
    public void scanApList(String forceRefresh, final WirelessView view) {
        boolean encrypted = isEncrypted();
        WirelessExpandApi.getApList(encrypted,
                RouterSession.getInstance().buildRequestUrl("scanApList.asp"),
                RouterSession.getInstance().wrapRemoteParams("scanApList.asp",
                        ApModel.getRequestParamsString(encrypted, forceRefresh)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object data) {
                        ApModel.Response response = statusCode == NetHelper.NetCode_OK ? (ApModel.Response) data : null;
                        view.onApInfo(status(statusCode), response);
                    }
                });
    }

    /** The WAN connection type (DHCP, PPPoE or static). */
    public void loadNetworkType(final WirelessView view) {
        boolean encrypted = isEncrypted();
        RouterSettingRequests.getNetworkType(encrypted,
                RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams("networktype.asp",
                        SettingNetworkTypeGetModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object data) {
                        SettingNetworkTypeGetModel.Response response = statusCode == NetHelper.NetCode_OK
                                ? (SettingNetworkTypeGetModel.Response) data : null;
                        view.onApInfo(status(statusCode), response);
                    }
                });
    }

    /**
     * Reloads the router info after a mode change, since expansion can move the router to another
     * LAN address: on success the view gets 10 and the new LAN IP, else the status and null.
     */
    public void loadRouterInfo(final WirelessView view) {
        boolean encrypted = isEncrypted();
        RouterSettingRequests.getSysInfo(encrypted,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                        SettingRouterInfoGetModel.getRequestParamsString(encrypted)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object data) {
                        SettingRouterInfoGetModel.Response response = statusCode == NetHelper.NetCode_OK
                                ? (SettingRouterInfoGetModel.Response) data : null;
                        if (response != null && response.getRetSysInfo() != null) {
                            RouterSession.getInstance().setRouterInfo(response.getRetSysInfo());
                            view.onWirelessError(10, response.getRetSysInfo().getLANIP());
                        } else {
                            view.onWirelessError(statusCode == NetHelper.NetCode_OK ? 11 : status(statusCode), null);
                        }
                    }
                });
    }
}
