/*
 * Builds the query for the router's system status, and maps the reply object named by firstKey
 * into Response and its ResponseBean. The bean holds every value as a String, counts, rates and
 * loads included, so callers must parse numbers themselves. Unlike the other beans, it has setters
 * and implements Serializable, so an instance can be edited after parsing and then passed on
 * through Java serialization. isWisp and getMAC are the only accessors that do more than return or
 * store a field.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SettingRouterInfoGetModel {

    public static final String firstKey = "retSysInfo";

    public static String getRequestParamsString(boolean firstRequestParams) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get");
        return GsonUtils.buildParamString(firstRequestParams,params);
    }

    public static class Response {
        private ResponseBean retSysInfo;

        public ResponseBean getRetSysInfo() {
            return retSysInfo;
        }
    }

    /**
     * Every field is a String, so the whole bean can be written with Java serialization.
     */
    public static class ResponseBean implements Serializable {
        private String ALREADYLOGIN;
        private String MODEL;
        private String MAC;
        private String HWVER;
        private String SWVER;
        private String UPTIME;
        private String WANIP;
        private String LANIP;
        private String SSID;
        private String SSID2;
        private String UPRATE;
        private String DOWNRATE;
        private String CPULOAD;
        private String RAMLOAD;
        private String SSID_5G;
        private String SSID2_5G;
        /**
         * Wired and wireless device counts are kept as separate strings, so a total needs both of
         * them parsed and added.
         */
        private String WireDevNum;
        private String WirelessDevNum;
        private String NetworkOnline;
        private String PRODUCT_ID;
        private String HW_ID;
        private String InternalModel;
        private String SerialNumber;
        /**
         * Has no getter; it is read only through isWisp and written only through setWisp.
         */
        private String operationMode;

        /**
         * True only for the exact lowercase value "wisp". A null value, an empty value, "WISP" or
         * any other mode gives false.
         */
        public boolean isWisp() {
            return !TextUtils.isEmpty(operationMode) && "wisp".equals(operationMode);
        }

        /**
         * Stores the given text itself as the operation mode. Passing "wisp" makes isWisp true;
         * any other value makes it false.
         */
        public void setWisp(String wisp) {
            this.operationMode = wisp;
        }

        public String getHW_ID() {
            return HW_ID;
        }

        public String getPRODUCT_ID() {
            return PRODUCT_ID;
        }

        /**
         * Writes the same field as setLANIP, so the two setters are interchangeable.
         */
        public void setLanIp(String ip) {
            this.LANIP = ip;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getMODEL() {
            return MODEL;
        }

        public void setMODEL(String MODEL) {
            this.MODEL = MODEL;
        }

        /**
         * Uppercases the stored value in place and then returns it, so the field stays uppercase
         * for later reads and serialization; for example, "ab:cd" becomes "AB:CD". A null or empty
         * value is returned unchanged. toUpperCase uses the default locale.
         */
        public String getMAC() {
            if (!TextUtils.isEmpty(MAC)) {
                MAC = MAC.toUpperCase();
            }
            return MAC;
        }

        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        public String getHWVER() {
            return HWVER;
        }

        public void setHWVER(String HWVER) {
            this.HWVER = HWVER;
        }

        public String getSWVER() {
            return SWVER;
        }

        public void setSWVER(String SWVER) {
            this.SWVER = SWVER;
        }

        public String getUPTIME() {
            return UPTIME;
        }

        public void setUPTIME(String UPTIME) {
            this.UPTIME = UPTIME;
        }

        public String getWANIP() {
            return WANIP;
        }

        public void setWANIP(String WANIP) {
            this.WANIP = WANIP;
        }

        public String getLANIP() {
            return LANIP;
        }

        public void setLANIP(String LANIP) {
            this.LANIP = LANIP;
        }

        public String getSSID() {
            return SSID;
        }

        public void setSSID(String SSID) {
            this.SSID = SSID;
        }

        public String getSSID2() {
            return SSID2;
        }

        public void setSSID2(String SSID2) {
            this.SSID2 = SSID2;
        }

        public String getUPRATE() {
            return UPRATE;
        }

        public void setUPRATE(String UPRATE) {
            this.UPRATE = UPRATE;
        }

        public String getDOWNRATE() {
            return DOWNRATE;
        }

        public void setDOWNRATE(String DOWNRATE) {
            this.DOWNRATE = DOWNRATE;
        }

        public String getCPULOAD() {
            return CPULOAD;
        }

        public void setCPULOAD(String CPULOAD) {
            this.CPULOAD = CPULOAD;
        }

        public String getRAMLOAD() {
            return RAMLOAD;
        }

        public void setRAMLOAD(String RAMLOAD) {
            this.RAMLOAD = RAMLOAD;
        }

        public String getSSID_5G() {
            return SSID_5G;
        }

        public void setSSID_5G(String SSID_5G) {
            this.SSID_5G = SSID_5G;
        }

        public String getSSID2_5G() {
            return SSID2_5G;
        }

        public void setSSID2_5G(String SSID2_5G) {
            this.SSID2_5G = SSID2_5G;
        }

        public String getWireDevNum() {
            return WireDevNum;
        }

        public void setWireDevNum(String WireDevNum) {
            this.WireDevNum = WireDevNum;
        }

        public String getWirelessDevNum() {
            return WirelessDevNum;
        }

        public void setWirelessDevNum(String WirelessDevNum) {
            this.WirelessDevNum = WirelessDevNum;
        }

        public String getNetworkOnline() {
            return NetworkOnline;
        }

        public void setNetworkOnline(String NetworkOnline) {
            this.NetworkOnline = NetworkOnline;
        }

        public String getInternalModel() {
            return InternalModel;
        }

        public void setInternalModel(String internalModel) {
            InternalModel = internalModel;
        }

        public String getSerialNumber() {
            return SerialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            SerialNumber = serialNumber;
        }
    }


}
