/*
 * Builds the request that asks whether router firmware has an update, and describes the reply
 * under updateRouterSw, the key that firstKey names. getRequestParamsString combines router
 * details passed in by the caller with phone details read at call time, and normalizes the serial
 * number first. The reply's ResponseBean gives the update status, an int upgrade degree, and the
 * new firmware's title, date, URL, version, MD5 and notes.
 */
package com.quarinor.zlapp.models.cloud;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.SystemInfoUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取固件升级信息
 *
 */
public class CloudCheckVersionModel {
    public static final String firstKey = "updateRouterSw";

    public static String getRequestParamsString(String type, String deviceModel, String sn, String hardwareVersion, String softwareVersion, String productId,
            String hwId) {
        // LinkedHashMap keeps the thirteen keys in the order they are put, from UPDATE_TYPE to
        // HW_ID.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("UPDATE_TYPE", type);
        // A fixed literal that does not come from the arguments.
        paramMap.put("MAXIMUM_RESPONSE_VERSION", "1");
        paramMap.put("MODEL", deviceModel);
        // Removes every colon, trims, then upper-cases, so " aa:bb:cc " becomes "AABBCC". A null
        // sn throws NullPointerException here, so the caller must pass a string.
        paramMap.put("SERIAL_NUMBER", sn.replaceAll(":", "").trim().toUpperCase());
        paramMap.put("HARDWARE_VERSION", hardwareVersion);
        paramMap.put("SOFTWARE_VERSION", softwareVersion);
        paramMap.put("OS_TYPE", "Android");
        paramMap.put("OS_VER", SystemInfoUtils.getSystemVersion());
        paramMap.put("APP_VER", AppInfoUtils.getVersionName(ZLApplication.getInstance()));
        paramMap.put("NET_TYPE", NetworkHelper.getNetworkType(ZLApplication.getInstance()));
        paramMap.put("LOCALE", SystemInfoUtils.getLocale());
        paramMap.put("PRODUCT_ID", productId);
        paramMap.put("HW_ID", hwId);

        return GsonUtils.buildParamString(true, paramMap);
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        private ResponseBean updateRouterSw;

        public ResponseBean getUpdateRouterSw() {
            return updateRouterSw;
        }
    }

    public static class ResponseBean {
        private String UpdateStatus;
        private String VerNum;
        private String loginSta;
        /**
         * The only int in this bean; every other field is a String.
         */
        private int upDegree;
        private String fwReleaseDate;
        private String fwTitle;
        private String fwUrl;
        private String fwVer;
        /**
         * Holds the digest text of the firmware file as received; nothing in this class compares
         * it with a download.
         */
        private String fwMD5;
        private String fwContent;

        public String getUpdateStatus() {
            return UpdateStatus;
        }

        public String getVerNum() {
            return VerNum;
        }

        public String getLoginSta() {
            return loginSta;
        }

        public int getUpDegree() {
            return upDegree;
        }

        public String getFwReleaseDate() {
            return fwReleaseDate;
        }

        public String getFwTitle() {
            return fwTitle;
        }

        public String getFwUrl() {
            return fwUrl;
        }

        public String getFwVer() {
            return fwVer;
        }

        public String getFwMD5() {
            return fwMD5;
        }

        public String getFwContent() {
            return fwContent;
        }
    }
}
