/*
 * Builds the form that asks for a device id and models the reply, which carries a return code, a
 * device id and a temp id. The form holds the OS name, system version, device model, a device
 * UUID, the IMEI, the Android ID and a MAC address. Several of these values are read through
 * ZLApplication.getInstance().
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.SystemInfoUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloudGetDeviceIdModel {
    private static String OS = "Android";

    public static String getRequestUrl() {
        return "https://routerapp.example/Service/App/RequestDeviceid";
    }

    /**
     * 表单获取deviceId
     */
    public static String getRequestParamsString() {
        // The map keeps insertion order, so buildParamString receives the keys in the order they
        // are written here.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("os", OS);
        map.put("osver", SystemInfoUtils.getSystemVersion());
        map.put("mobiletype", SystemInfoUtils.getDeviceModel());
        map.put("puid", DeviceUtils.getDeviceUuid());
        map.put("imei", DeviceUtils.getImei(ZLApplication.getInstance()));
        map.put("androidid", DeviceUtils.getAndroidId(ZLApplication.getInstance()));
        map.put("wifimac", DeviceUtils.getValidMacAddress(ZLApplication.getInstance()));
        return GsonUtils.buildParamString(false, map);
    }

    public static class Response {

        private int ret;
        private String deviceid;
        private String tempid;

        public int getRet() {
            return ret;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public String getTempid() {
            return tempid;
        }
    }
}
