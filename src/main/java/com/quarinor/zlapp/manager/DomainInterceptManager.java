/*
 * Decides whether the phone is connected to a repeater. It first checks the current Wi-Fi SSID and
 * then asks the device at the fixed router domain for its wireless info. Exactly one of onRepeater
 * or onNotRepeater is called per check, and a positive answer also stores the returned wireless
 * info in RouterSession.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.WifiUtils;

public class DomainInterceptManager {

    private static DomainInterceptManager instance = null;
    /**
     * Serves here as the host for the wireless query, and RouterConnectManager uses it as the
     * router host when a repeater is found.
     */
    public static final String routerDomain = "router.example";
    public static final String TAG = "DomainInterceptManager";
    private DomainInterceptManager() {
        super();
    }

    public static DomainInterceptManager getInstance() {
        if (null == instance) {
            synchronized (DomainInterceptManager.class) {
                if (null == instance) {
                    instance = new DomainInterceptManager();
                }
            }
        }
        return instance;
    }

    public void checkExtenderSsid(final DomainInterceptCallback callback) {
        FileLogger.verbose(TAG,"ssid:"+WifiUtils.getCurrentSsid(ZLApplication.getInstance().getApplicationContext()));
        // A null SSID, or one without the substring _EX, skips the network query and reports not
        // repeater; an SSID such as Home_EX_5G would be queried.
        if (WifiUtils.getCurrentSsid(ZLApplication.getInstance().getApplicationContext()) != null&&WifiUtils.getCurrentSsid(ZLApplication.getInstance().getApplicationContext()).contains("_EX")) {
            queryWifiDeviceType(callback);
        } else {
            callback.onNotRepeater();
        }
    }

    private void queryWifiDeviceType(final DomainInterceptCallback callback) {
        RouterSettingRequests.getWlanInfo(String.format("http://%s/%s", routerDomain,"wirelesssetup.asp"),
                SettingWifiInfoGetModel.getRequestParamsString(), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int what, Object data) {
                        // A non-OK code, a null response or wireless info, or a device type other
                        // than repeater all fall through to onNotRepeater.
                        if(what == NetHelper.NetCode_OK){
                            SettingWifiInfoGetModel.Response response = (SettingWifiInfoGetModel.Response) data;
                            if (response != null&&response.getRetWlanInfo() != null&& "repeater".equals(response.getRetWlanInfo().getDeviceType())) {
                                // Saved before onRepeater, so the callback can already read the
                                // wireless info from RouterSession.
                                RouterSession.getInstance().setWifiInfo(response.getRetWlanInfo());
                                callback.onRepeater();
                                return;
                            }
                        }
                        callback.onNotRepeater();
                    }
                });
    }

    public interface DomainInterceptCallback {
        void onNotRepeater();

        void onRepeater();
    }

}
