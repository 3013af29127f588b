/*
 * Handles the router's wireless-extension operations: reading the current operation mode and root
 * APs, scanning APs, switching the operation mode, and reading the network type. Each request
 * method takes its encryption flag from the Wi-Fi info captured at construction, defaulting to
 * true when that is null. Results go to the ApListView, or to a WirelessView passed into the call.
 * checkUnsupportedSecurity sends no request. It shows an alert dialog and returns true when either
 * given AP uses one of three listed security modes.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.WifiStatusRequest;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.wifi.QueryOperationModeModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.net.WirelessExpandApi;
import com.quarinor.zlapp.presenter.view.ApListView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.WirelessView;

import java.util.Map;

public class WifiExpandPresenter {
	private ApListView expandView;
	private LoadingView baseView;
	/**
	 * Captured once when the presenter is created, so Wi-Fi info loaded into the session later is
	 * not seen here. Every request method reads this field rather than the session.
	 */
	private SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
	
    public WifiExpandPresenter(ApListView expandView,LoadingView baseView) {
    	this.expandView = expandView;
        this.baseView = baseView;
    }
	
	/**
	 * Does not touch the loading indicator. An error code of 0 passes the operation mode and root
	 * AP list to the view. A non-zero code shows the router's own error message, and a non-OK
	 * status shows the localized query-failure text.
	 */
	public void loadOperationMode()
	{
		boolean isExist = true;

        if (wifiInfo != null) {
            isExist = wifiInfo.isSupportEncryption();
        }
        final boolean finalExist = isExist;
        WifiStatusRequest.getOperationMode(finalExist,
                RouterSession.getInstance().buildRequestUrl("getExtendOperationMode.asp"),
                RouterSession.getInstance().wrapRemoteParams("getExtendOperationMode.asp",
                		QueryOperationModeModel.getRequestParamsString(finalExist)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            QueryOperationModeModel.Response response = (QueryOperationModeModel.Response) resultObject;
                            if(response.getErrCode() == 0){
                            	expandView.showRootApList(response.getOperationMode(),response.getRootApList());
                            }else{
                            	expandView.showMessage(response.getErrMsg());
                            }
                        } else {
                        	expandView.showMessage(ZLApplication.getInstance().getApplicationContext().getResources().getString(R.string.query_fail));
                        }
                    }
                });
	}
	
	/**
	 * Shows the loading indicator and hides it on every response. The operationMode argument is
	 * placed into the request parameters. A non-zero error code shows the router's message through
	 * showApName, and a non-OK status shows the localized get-failure text.
	 */
	public void scanApList(String operationMode){
		baseView.showLoading(R.string.loading);
		boolean isExist = true;
        if (wifiInfo != null) {
            isExist = wifiInfo.isSupportEncryption();
        }


        final boolean finalExist = isExist;

        WirelessExpandApi.getApList(finalExist,
                RouterSession.getInstance().buildRequestUrl("scanApList.asp"),
                RouterSession.getInstance().wrapRemoteParams("scanApList.asp",
                		ApModel.getRequestParamsString(finalExist,operationMode)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                    	baseView.hideLoading();
                        if (statusCode == NetHelper.NetCode_OK) {
                            ApModel.Response response = (ApModel.Response) resultObject;
                            if(response.getErrCode() == 0){
	                            expandView.showApList(response.getAplist());
                            }else{
                            	expandView.showApName(response.getErrMsg());
                            }
                        } else {
                        	expandView.showApName(ZLApplication.getInstance().getApplicationContext().getString(R.string.get_fail));
                        }
                    }
                });
	}
	
	/**
	 * Reports to the WirelessView passed in, not to the presenter's own views, tagged with a code.
	 * The code is 10 with the parsed response on an OK status, 11 with null on NetCode_Fail, and
	 * 12 with null for any other status. The view must therefore tell the two null cases apart by
	 * code alone.
	 */
	public void switchOperationMode(Map<String,String>paramsMap,final WirelessView view){
		boolean isExist = true;
        if (wifiInfo != null) {
            isExist = wifiInfo.isSupportEncryption();
        }
        final boolean finalExist = isExist;

        WirelessExpandApi.setWirelessExpand(finalExist,
                RouterSession.getInstance().buildRequestUrl("switchOperationMode.asp"), RouterSession
                        .getInstance().wrapRemoteParams("switchOperationMode.asp",
                		WirelessExapndSetModel.getRequestParamsString(finalExist, paramsMap)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            WirelessExapndSetModel.Response response = (WirelessExapndSetModel.Response)resultObject;
                            view.onApInfo(10, response);
                        }else if(statusCode == NetHelper.NetCode_Fail){
                        	view.onApInfo(11, (WirelessExapndSetModel.Response)null);
                        } else {
                            view.onApInfo(12, (WirelessExapndSetModel.Response)null);
                        }
                    }
                });
	}
	
	/**
	 * Uses the same 10/11/12 scheme as switchOperationMode. It carries the network-type response
	 * only on an OK status and passes null otherwise.
	 */
	public void loadNetworkType(final WirelessView view) {
        boolean isExist = true;
        if (wifiInfo != null) {
            isExist = wifiInfo.isSupportEncryption();
        }

        final boolean finalExist = isExist;

        RouterSettingRequests.getNetworkType(finalExist,
                RouterSession.getInstance().buildRequestUrl("networktype.asp"),
                RouterSession.getInstance().wrapRemoteParams("networktype.asp",
                		SettingNetworkTypeGetModel.getRequestParamsString(finalExist)),
                new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int statusCode, Object resultObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            SettingNetworkTypeGetModel.Response response = (SettingNetworkTypeGetModel.Response) resultObject;
                            view.onApInfo(10, response);
                        } else if(statusCode == NetHelper.NetCode_Fail){
                        	view.onApInfo(11, (SettingNetworkTypeGetModel.Response)null);
                        } else {
                            view.onApInfo(12, (SettingNetworkTypeGetModel.Response)null);
                        }
                    }
                });
    }
	
	/**
	 * Checks the selected AP first, then the connected AP. The first one whose security mode is
	 * exactly "wep", "unsupport" or "wpaEnterprice" shows the alert on the fragment's activity and
	 * returns true, so at most one dialog appears. Matching is case-sensitive, and null APs are
	 * skipped. Example: a selected AP with "wpa2" and a connected AP with "wep" shows one dialog
	 * and returns true.
	 */
	public boolean checkUnsupportedSecurity(ApModel.AccessPoint ap,ApModel.AccessPoint connectAp,final BaseFragment fragment){
        if (ap != null) {
            String security = ap.getSecurityMode();
            if ("wep".equals(security) || "unsupport".equals(security) || "wpaEnterprice".equals(security)) {
                DialogManager.getInstance().showAlertDialogWithResId(fragment.getActivity(),
                		R.string.expand_not_support_wep, R.string.i_have_know, null);
                return true;
            }
            
        }
        if(null != connectAp){
        	String security = connectAp.getSecurityMode();
            if ("wep".equals(security) || "unsupport".equals(security) || "wpaEnterprice".equals(security)) {
                DialogManager.getInstance().showAlertDialogWithResId(fragment.getActivity(),
                		R.string.expand_not_support_wep, R.string.i_have_know, null);
                return true;
            }
        }
        // False means neither AP is null-and-matching, including the case where both arguments are
        // null.
        return false;
    }
}
