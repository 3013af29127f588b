/*
 * Builds the version-check request and holds its reply. The Request constructor gathers app,
 * hardware and software versions, model, product id, update type and the authorization code. It
 * packs locale, network type and the Android release into a TerminalInfo, turns that into a string
 * with JsonUtils2.toJsonExcluding and URL-encodes it. The reply wraps an UpgradeInfo with firmware
 * content, degree, MD5, release date, title, URL and version, next to error, message and
 * token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

import android.os.Build;

import com.quarinor.zlapp.utils.JsonUtils2;

import java.net.URLEncoder;
import java.util.Locale;

public class CloudV1CheckVersion {

    /**
     * Describes the phone running the app. It is only used inside the Request constructor, and its
     * fields have no getters.
     */
    public static class TerminalInfo {
        private String locale;
        private String netType;
        private String platform;
        private String systemVer;

        public TerminalInfo(String locale, String netType, String systemVer) {
            this.locale = locale;
            this.netType = netType;
            // Always "Android", whatever the other arguments are.
            this.platform = "Android";
            this.systemVer = systemVer;
        }
    }

    public static class Request {
        private String APP_VER;
        private String HARDWARE_VERSION;
        private String HW_ID;
        private String MAX_RESP_VERSION;
        private String MODEL;
        private String PRODUCT_ID;
        private String SOFTWARE_VERSION;
        // TerminalInfo JSON格式
        private String TERMINAL_INFO;
        private String UPDATE_TYPE;
        private String authorizationcode;
        private String devSN;
        private String devType;

        /**
         * devSN must not be null, because replaceAll on a null reference throws
         * NullPointerException before the request exists.
         */
        public Request(String appVer, String hwVer, String hwid, String model, String pid,
                       String swVer, String nettype, String updateType, String devSN, String authCode) {

            this.APP_VER = appVer;
            this.HARDWARE_VERSION = hwVer;
            this.HW_ID = hwid;
            // Fixed at "1" for every request, like devType below.
            this.MAX_RESP_VERSION = "1";
            this.MODEL = model;
            this.PRODUCT_ID = pid;
            this.SOFTWARE_VERSION = swVer;
            // The locale comes from Locale.getDefault(), for example "en_US", and the system
            // version from Build.VERSION.RELEASE, for example "13". URLEncoder.encode then turns
            // every character outside letters, digits and .-*_ into a percent escape, so a space
            // becomes + and { becomes %7B.
            this.TERMINAL_INFO = URLEncoder.encode(JsonUtils2.toJsonExcluding(new TerminalInfo(
                    Locale.getDefault().toString(),
                    nettype,
                    Build.VERSION.RELEASE), null));
            this.UPDATE_TYPE = updateType;
            this.authorizationcode = authCode;
            // Every colon is removed and the rest is upper-cased, so "aa:bb:cc:11:22:33" becomes
            // "AABBCC112233".
            this.devSN = devSN.replaceAll(":", "").toUpperCase();
            this.devType = "1";
        }
    }

    /**
     * Firmware details found under data in the reply. All fields are strings, including the MD5
     * and the release date, so any parsing is left to callers.
     */
    public static class UpgradeInfo {
        private String fwContent;
        private String fwDegree;
        private String fwMD5;
        private String fwReleaseDate;
        private String fwTitle;
        private String fwUrl;
        private String fwVersion;

        public String getFwContent() {
            return fwContent;
        }

        public String getFwDegree() {
            return fwDegree;
        }

        public String getFwMD5() {
            return fwMD5;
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

        public String getFwVersion() {
            return fwVersion;
        }

        @Override
        public String toString() {
            return "UpgradeInfo{"
                    + "fwContent='" + fwContent + '\''
                    + ", fwDegree='" + fwDegree + '\''
                    + ", fwMD5='" + fwMD5 + '\''
                    + ", fwReleaseDate='" + fwReleaseDate + '\''
                    + ", fwTitle='" + fwTitle + '\''
                    + ", fwUrl='" + fwUrl + '\''
                    + ", fwVersion='" + fwVersion + '\'' + '}';
        }
    }

    public static class Response {
        private UpgradeInfo data;
        private String error;
        private String message;
        private String token_status;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public String getToken_status() {
            return token_status;
        }

        /**
         * Returns null when the reply had no data; unlike the list replies in this package, no
         * empty default is substituted.
         */
        public UpgradeInfo getData() {
            return data;
        }

        @Override
        public String toString() {
            return "Response{" + "data=" + data
                    + ", error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
