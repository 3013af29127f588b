/*
 * Fetches key/value parameters from the server and stores them locally. Only when a network is
 * available and it is Wi-Fi, it posts the app key as JSON to getAllparameters under
 * UmsConstants.BASE_URL. Each entry of reply.parameters is then written through SharedPrefUtil.
 * Off Wi-Fi nothing is requested.
 */
package com.wbtech.ums;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理自定义参数类
 * @file CustomParameterManager.java
 * @package com.wbtech.ums
 * 
 */
public class CustomParameterManager {
	Context context;

	public CustomParameterManager(Context context) {
		this.context = context;
	}

	public void getParameters() {
		JSONObject request = new JSONObject();
		try {
			request.put("appKey", AppInfo.getAppKey(context));
			
			if (CommonUtil.isNetworkAvailable(context) && CommonUtil.isNetworkTypeWifi(context)){
				MyMessage msg = NetworkUtil.Post(UmsConstants.BASE_URL
						+ "/getAllparameters", request.toString());
	
				try {
					CobubLog.d("UMSAgent", CustomParameterManager.class, msg.getMsg());
	
					JSONObject object;
					// A missing "reply" object throws JSONException, which the inner handler logs.
					// A reply without "parameters" stores nothing. Entries are written one by one,
					// so a malformed entry stops the loop and keeps the entries already saved.
					object = new JSONObject(msg.getMsg());
					JSONObject reply = object.getJSONObject("reply");

					if (reply.has("parameters")) {
						JSONArray array = reply.getJSONArray("parameters");
						for (int i = 0; i < array.length(); i++) {
							JSONObject parameter = array.getJSONObject(i);
							new SharedPrefUtil(context).setValue(
									parameter.getString("key"), parameter.getString("value"));
						}
					}
				} catch (JSONException e) {
					CobubLog.e("UMSAgent", e);
				}
			}
		} catch (JSONException e) {
			CobubLog.e("UMSAgent", e);
		}
	}
}
