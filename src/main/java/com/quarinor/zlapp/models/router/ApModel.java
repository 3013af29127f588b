/*
 * Builds the request for fetching a router's list of access points and describes the reply.
 * getRequestParamsString puts action=get and the caller's forceRefresh value into an ordered map
 * and hands it to GsonUtils.buildParamString, encrypted or not as asked. Response carries an error
 * code and message, a waitTimeout and the list of AccessPoint entries. AccessPoint mixes fields
 * read from the reply with three the app sets itself: signalLevel, isSelected and isEnable.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class ApModel {
    public static String getRequestParamsString(boolean isEncrypt, String isForceRefresh) {
        // A LinkedHashMap keeps action ahead of forceRefresh in iteration order, so the parameters
        // are always handed over in the same order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("action", "get");
        // The value is passed through untouched as a String. A null still creates the forceRefresh
        // key, holding null.
        map.put("forceRefresh", isForceRefresh);
        return GsonUtils.buildParamString(isEncrypt, map);
    }

    public static class Response {

        private int errCode;
        private String errMsg;
        private int waitTimeout;
        private List<AccessPoint> apList;

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getWaitTimeout() {
            return waitTimeout;
        }

        /**
         * The list is filled from the JSON key apList, the field name; the getter's name has no
         * effect on parsing.
         */
        public List<AccessPoint> getAplist() {
            return apList;
        }
    }

    /**
     * Implements Serializable, so all its fields, including the app-side flags, travel with an
     * entry when it is serialized.
     */
    public static class AccessPoint implements Serializable {

        public static final String NO_ENCRYP = "noEncryp";
        private String connType;
        private String ssid;
        private String bssid;
        private int rssiPercent;
        private int channel;
        private String securityMode;
        private String encryptAlgo;

        /**
         * signalLevel is never derived from rssiPercent in this class and stays 0 until
         * setSignalLevel is called. Gson builds entries through the implicit no-arg constructor,
         * so the defaults false and true below also apply to parsed entries.
         */
        private int signalLevel;
        private boolean isSelected = false;
        private boolean isEnable = true;

        public int getSignalLevel() {
            return signalLevel;
        }

        public void setSignalLevel(int signalLevel) {
            this.signalLevel = signalLevel;
        }

        public String getConnType() {
            return connType;
        }

        public String getSsid() {
            // The stored ssid is passed through Base64Codec.decode on every call and a String is
            // built from the result. A missing ssid yields an empty string rather than null.
            // setSsid stores its argument unchanged, so it must be given the encoded form for this
            // getter to round-trip.
            return ssid == null ? "" : new String(Base64Codec.decode(ssid));
        }

        public String getBssid() {
            return bssid;
        }

        /**
         * getRssi and getRssiPercent both return the same rssiPercent field.
         */
        public int getRssi() {
            return rssiPercent;
        }

        public int getChannel() {
            return channel;
        }

        public String getSecurityMode() {
            return securityMode;
        }

        public String getEncryptAlgo() {
            return encryptAlgo;
        }

        public void setConnType(String connType) {
            this.connType = connType;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setRssiPercent(int rssiPercent) {
            this.rssiPercent = rssiPercent;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setSecurityMode(String securityMode) {
            this.securityMode = securityMode;
        }

        public void setEncryptAlgo(String encryptAlgo) {
            this.encryptAlgo = encryptAlgo;
        }

        public int getRssiPercent() {
            return rssiPercent;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }

        @Override
        public String toString() {
            // Prints the raw stored ssid rather than the decoded one, so logs show the encoded
            // form.
            return "AccessPoint{" +
                    "connType='" + connType + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    ", rssiPercent=" + rssiPercent +
                    ", channel=" + channel +
                    ", securityMode='" + securityMode + '\'' +
                    ", encryptAlgo='" + encryptAlgo + '\'' +
                    ", signalLevel=" + signalLevel +
                    ", isSelected=" + isSelected +
                    ", isEnable=" + isEnable +
                    '}';
        }
    }
}
