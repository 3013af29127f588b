/*
 * Fetches the routers bound to the cloud account and unbinds selected ones, showing the
 * LoadingView's loading indicator around each cloud request. loadBindRouters sends a
 * get-bound-devices request with the stored access token. It maps each returned device onto a
 * Router model and hands the list to the RouterListCallback. unbindRouters joins the given names
 * into one comma-separated parameter, sends a single unbind request, and on success records a flag
 * per device in AppPreferences. In both methods, every response path ends in exactly one callback
 * method call.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindDevices;
import com.quarinor.zlapp.models.cloudv1.CloudV1UnbindDevices;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterListCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindRouterPresenter {
	private LoadingView view;
	private RouterListCallback callback;
	
    public BindRouterPresenter(LoadingView loadingView, RouterListCallback callback) {
    	this.view = loadingView;
        this.callback = callback;
    }

	/**
	 * The outcome depends on the response's error code. Error "0" gives the mapped list, which may
	 * be empty. Error "113" gives an empty list. Any other error, or a failed request, calls
	 * onLoading instead.
	 */
	public void loadBindRouters(){
		view.showLoading(R.string.loading);
		CloudApiClient.requestBindDevices(JsonUtils2.toStringMap(new CloudV1GetBindDevices.Request()), AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback(){

			@Override
			public void onRequestOK(Object resultObject) {
				// The indicator is hidden before the response is inspected, so it is dismissed on
				// every success-status path.
				view.hideLoading();
				
				CloudV1GetBindDevices.Response response = (CloudV1GetBindDevices.Response) resultObject;
				// Error codes are compared as strings, so a numeric-looking value only matches
				// when the text is exactly "0".
				if ("0".equals(response.getError())) {
					List<CloudV1GetBindDevices.Device> dataList = response.getData();
					List<CloudBindRouterListGetModel.Router> routerList = new ArrayList<CloudBindRouterListGetModel.Router>();
					// A null or empty data list leaves routerList empty, so onRoutersLoaded still
					// receives a non-null list.
					if (dataList != null && dataList.size() != 0){
						for(CloudV1GetBindDevices.Device device : response.getData()){
							CloudBindRouterListGetModel.Router router = new CloudBindRouterListGetModel.Router();
							router.setMacAdd(device.getDevMac());
							router.setDevcTyp(device.getDevModel());
							router.setOtherNm(device.getDevName());
							router.setDevcCntro(device.getDevRemoteIP());
							router.setPort(device.getDevRemotePort());
							router.setNetType(device.getNetType());
							router.setOnline(device.getOnline());
							
							routerList.add(router);
						}
					}
					
					callback.onRoutersLoaded(routerList);
				}else if("113".equals(response.getError())){
					callback.onRoutersLoaded(new ArrayList<CloudBindRouterListGetModel.Router>());
				}else{
					callback.onLoading();
				}
			}

			@Override
			public void onRequestFail(boolean autoError) {
				view.hideLoading();
				callback.onLoading();
			}
			
		});
		
	}
	
	/**
	 * All names go out in one request, so the outcome covers the whole batch. On error "0" every
	 * name gets a device flag; on any other error or a failed request none does. Each path also
	 * logs a matching UMeng event.
	 */
	public void unbindRouters(final List<String> names){
		view.showLoading(R.string.unbinding);
		
		Map<String, String> params = JsonUtils2.toStringMap(new CloudV1UnbindDevices.Request(this.joinNames(names)));
		UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_UNBIND_START");
		
		CloudApiClient.requestUnbindDevices(params, AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback(){

			@Override
			public void onRequestOK(Object resultObject) {
				view.hideLoading();
				CloudV1UnbindDevices.Response response = (CloudV1UnbindDevices.Response) resultObject;
				if ("0".equals(response.getError())) {
					// Each name is used as a device MAC key and flagged with the current cloud
					// username.
					for(String devmac : names){
						AppPreferences.getInstance().setDeviceFlag(devmac, AppPreferences.getInstance().getCloudUsername());
					}
					callback.onEmpty();
					UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_UNBIND_SUCCESS");
				}else{
					callback.onFinish();
					UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_UNBIND_FAIL");
				}
			}

			@Override
			public void onRequestFail(boolean autoError) {
				view.hideLoading();
				callback.onFinish();
				UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_UNBIND_FAIL");
			}
			
		});
	}
	
    /**
     * Joins entries with commas and no trailing separator. For example, ["a","b","c"] gives
     * "a,b,c", and a single entry is returned unchanged.
     */
    private String joinNames(List<String> list){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < list.size(); i++){
			sb.append(list.get(i));
			if(i != list.size() - 1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
}
