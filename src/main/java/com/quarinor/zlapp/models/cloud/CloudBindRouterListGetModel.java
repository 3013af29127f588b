/*
 * Builds the request for the routers bound to an account and describes the reply. The reply nests
 * a ResponseBean under deviceList, with the routers under ModList; firstKey and secondKey hold
 * those two keys. Each Router carries the strings sent by the cloud plus two local fields: a
 * checked flag and a RouterNetMode that starts as REMOTE. Several getters add logic: getOtherNm
 * falls back to the device type, getMacAdd upper-cases and stores the MAC, and isAccessible
 * combines the mode with the online flag.
 */
package com.quarinor.zlapp.models.cloud;

import android.text.TextUtils;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定的路由器列表获取
 *
 */
public class CloudBindRouterListGetModel {
    /**
     * secondKey equals the ResponseBean field name ModList, not the getter name getRouterList, so
     * the key follows the field.
     */
    public static final String firstKey = "deviceList";
    public static final String secondKey = "ModList";

    /**
     * ownMac is read from the device on each call, and HashMap gives the two keys no fixed order.
     */
    public static String getRequestParamsString(String loginAccount) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ownMac", DeviceUtils.getWifiMacAddress(ZLApplication.getInstance()));
        paramMap.put("loginAccount", loginAccount);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        private ResponseBean deviceList;

        public ResponseBean getDeviceList() {
            return deviceList;
        }
    }

    public static class ResponseBean {
        /**
         * The capitalized field name is kept as it stands; getRouterList is its only getter.
         */
        private List<Router> ModList; // 设备信息列表
        private String retState; // 请求执行是否成功
        private String ifSuport;
        private String loginSta; // 该账号是否登录

        public String getRetState() {
            return retState;
        }

        public String getIfSuport() {
            return ifSuport;
        }

        public String getLoginSta() {
            return loginSta;
        }

        public List<Router> getRouterList() {
            return ModList;
        }
    }

    public static class Router implements Serializable {
        /**
         * getMacAdd upper-cases this field in place, so after the first read the stored value can
         * differ from what was set or received.
         */
        private String MacAdd;
        private String devcTyp;
        private String devcCntro;
        private String otherNm; // 自定义路由器型号
        private String deviceName;
        private String online;
        private String port; // 外部端口号
        private String devicePsd; // 路由器设备密码
        private String netType;

        /**
         * A local selection flag that no request built here sends; it defaults to false.
         */
        private boolean checked = false;

        // 路由器连接方式
        private RouterNetMode mode = RouterNetMode.REMOTE;

        public String getOtherNm() {
            // TextUtils.isEmpty treats null and "" alike, so with otherNm "" and devcTyp "X" the
            // result is "X". devcTyp itself is not checked and may be null.
            return TextUtils.isEmpty(otherNm) ? devcTyp : otherNm;
        }

        public void setOtherNm(String otherNm) {
            this.otherNm = otherNm;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        /**
         * Each time the field is non-empty, this overwrites it with its upper-case form, so the
         * getter changes state. After setMacAdd("aa:bb"), the field holds "AA:BB" once this runs.
         * A null or empty value is returned unchanged.
         */
        public String getMacAdd() {
            if (!TextUtils.isEmpty(MacAdd)) {
                MacAdd = MacAdd.toUpperCase();
            }
            return MacAdd;
        }

        public void setMacAdd(String macAdd) {
            MacAdd = macAdd;
        }

        public String getDevcTyp() {
            return devcTyp;
        }

        public void setDevcTyp(String devcTyp) {
            this.devcTyp = devcTyp;
        }

        public String getDevcCntro() {
            return devcCntro;
        }

        public void setDevcCntro(String devcCntro) {
            this.devcCntro = devcCntro;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDevicePsd() {
            return devicePsd;
        }

        public void setDevicePsd(String devicePsd) {
            this.devicePsd = devicePsd;
        }

        public String getNetType() {
            return netType;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public RouterNetMode getMode() {
            return mode;
        }

        public void setMode(RouterNetMode mode) {
            this.mode = mode;
        }

        /**
         * True for any mode other than REMOTE; for REMOTE, online must be exactly "1". For
         * example, REMOTE with online "0" or null gives false, while LOCAL with online null gives
         * true. Putting the constant first in equals means a null online needs no separate check.
         */
        public boolean isAccessible() {
            return mode != RouterNetMode.REMOTE || "1".equals(online);
        }

        /**
         * Tests only the mode field, so a new Router, whose mode starts as REMOTE, returns true
         * here.
         */
        public boolean isRemoteAccessOnly() {
            return RouterNetMode.REMOTE == mode;
        }

        /**
         * Returns false for REMOTE and for any RouterNetMode other than LOCAL.
         */
        public boolean isLocalAccessOnly() {
            return RouterNetMode.LOCAL == mode;
        }
    }
}
