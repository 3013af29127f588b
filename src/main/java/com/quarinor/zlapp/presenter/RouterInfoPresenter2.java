/*
 * Fetches two pieces of router metadata. System info comes from the router itself and is cached
 * into RouterSession. The supported-function list comes from the cloud, keyed by a router's
 * hardware and product IDs. Results go to two callback interfaces passed in the constructor.
 * loadFunctionList takes a ResponseBean, which can be the one loadSysInfo has just stored.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

public class RouterInfoPresenter2 {

    private FunctionListCallback functionListCallback;
    private SysInfoCallback sysInfoCallback;

    public RouterInfoPresenter2(FunctionListCallback functionListCallback, SysInfoCallback sysInfoCallback) {
        this.functionListCallback = functionListCallback;
        this.sysInfoCallback = sysInfoCallback;
    }

    public void loadSysInfo() {
        // Without cached WiFi info nothing is requested and neither SysInfoCallback method is
        // called.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            return;
        }
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterSettingRequests.getSysInfo(isSupportEncryption,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                        SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object response) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            SettingRouterInfoGetModel.Response rsp = (SettingRouterInfoGetModel.Response) response;
                            // The sys info is stored in RouterSession before onSysInfoLoaded
                            // fires, so the callback can read it there. A null response or a null
                            // RetSysInfo counts as failure, like a non-OK status.
                            if (rsp != null && rsp.getRetSysInfo() != null) {
                                SettingRouterInfoGetModel.ResponseBean responseBean = rsp.getRetSysInfo();
                                RouterSession.getInstance().setRouterInfo(responseBean);
                                sysInfoCallback.onSysInfoLoaded();
                            } else {
                                sysInfoCallback.onSysInfoFailed();
                            }
                        } else {
                            sysInfoCallback.onSysInfoFailed();
                        }
                    }
                });
    }

    public void loadFunctionList(SettingRouterInfoGetModel.ResponseBean bean) {
        // bean must be non-null. Its HW_ID and PRODUCT_ID plus the stored authorization code form
        // the request.
        CloudV1GetFunctionListModel.Request request = new CloudV1GetFunctionListModel.Request(bean.getHW_ID(),
                bean.getPRODUCT_ID(), AppPreferences.getInstance().getAuthorizationCode());
        CloudApiClient.requestFunctionList(JsonUtils2.toStringMap(request), null, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object object) {
                CloudV1GetFunctionListModel.Response response = (CloudV1GetFunctionListModel.Response) object;
                // Success needs a non-null response, an error equal to the string "0" and a
                // non-empty data list. Anything else, including a transport failure, calls
                // onFunctionListFailed.
                if (response != null && "0".equals(response.getError())
                        && !response.getData().isEmpty()) {
                    functionListCallback.onFunctionListLoaded(response);
                } else {
                    functionListCallback.onFunctionListFailed();
                }
            }

            @Override
            public void onRequestFail(boolean isServerError) {
                functionListCallback.onFunctionListFailed();
            }
        });
    }

    /**
     * onFunctionListLoaded gets the whole response, whose data list has been checked to be
     * non-empty.
     */
    public interface FunctionListCallback {

        void onFunctionListLoaded(CloudV1GetFunctionListModel.Response response);

        void onFunctionListFailed();
    }

    /**
     * onSysInfoLoaded carries no data; the result is read from RouterSession.
     */
    public interface SysInfoCallback {

        void onSysInfoLoaded();

        void onSysInfoFailed();
    }
}
