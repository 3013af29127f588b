/*
 * Loads the router's system information from parameterlist.asp and caches it in RouterSession.
 * loadRouterInfo takes the encryption flag from the session's cached Wi-Fi info, defaulting to
 * true when none is loaded, and sends one request. On an OK status the response's sys-info is
 * stored and the ExaminationCallback's onClose is called. Any other status calls onDone and leaves
 * the session unchanged.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;

public class RouterInfoPresenter {
	private ExaminationCallback view;
	
	public RouterInfoPresenter(ExaminationCallback view){
		this.view = view;
	}
	
	public void loadRouterInfo(){
		SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
		boolean isExist = true;
        if (wifiInfo != null) {
            isExist = wifiInfo.isSupportEncryption();
        }

        // The same flag value goes both into the request parameters and into the request call,
        // keeping the two consistent.
        final boolean finalExist = isExist;
		RouterSettingRequests.getSysInfo(finalExist,
                RouterSession.getInstance().buildRequestUrl("parameterlist.asp"),
                RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                		SettingRouterInfoGetModel.getRequestParamsString(finalExist)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        // Only the status code is checked here, not the response's own contents,
                        // before the sys-info is stored.
                        if (statusCode == NetHelper.NetCode_OK) {
                            SettingRouterInfoGetModel.Response response = (SettingRouterInfoGetModel.Response) resultObject;
                            RouterSession.getInstance().setRouterInfo(response.getRetSysInfo());
                            view.onClose();
                        } else {
                            view.onDone();
                        }
                    }
                });
	}
}
