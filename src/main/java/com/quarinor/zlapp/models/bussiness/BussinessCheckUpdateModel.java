/*
 * Builds the update-check request from the app id, the installed version code and the distribution
 * channel, and models the reply describing the newest version. In the reply, ret decides whether
 * an update exists and ver_type decides whether it is forced.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BussinessCheckUpdateModel {

    public static final String APPID_FXLY_ANDROID = "YOUR_APP_ID";
    public static final int DEFAULT_UPDATE_TYPE = 0;
    public static final int FORCE_UPDATE_TYPE = 1;
    public static final String firstKey = "retLogin";

    public static String getRequestParamsString() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appid", APPID_FXLY_ANDROID);
        map.put("vercode", String.valueOf(AppInfoUtils.getVersionCode(ZLApplication.getInstance())));
        map.put("channel", AppInfoUtils.getChannel(ZLApplication.getInstance()));
        return GsonUtils.buildParamString(false, map);
    }

    public static class Response implements Serializable {
        public static final int HAS_NEW_VERSION = 0;
        private String id;
        private String ver_type;
        private String ver_code;
        private String ver_name;
        public int ret;
        private String ver_infos;
        private String ver_down_url;
        private String ver_time;

        /**
         * A ret of 0 means a newer version exists; any other value means none.
         */
        public boolean hasNewVersion() {
            return ret == HAS_NEW_VERSION;
        }

        /**
         * True when no update exists, or when an update exists and has a download URL. A ret of 0
         * with a null ver_down_url gives false.
         */
        public boolean isValid() {
            return !hasNewVersion() || ver_down_url != null;
        }

        public int getRet() {
            return ret;
        }

        public String getId() {
            return id;
        }

        /**
         * Parses ver_type with Integer.valueOf, so a null or non-numeric value throws
         * NumberFormatException; getVerCode does the same for ver_code.
         */
        public int getVerType() {
            return Integer.valueOf(ver_type);
        }

        public int getVerCode() {
            return Integer.valueOf(ver_code);
        }

        public String getVerName() {
            return ver_name;
        }

        public String getVerInfos() {
            return ver_infos;
        }

        public String getVerDownUrl() {
            return ver_down_url;
        }

        public String getVerTime() {
            return ver_time;
        }
        /**
         * True only when ver_type parses to FORCE_UPDATE_TYPE, which is 1; a value of 0 matches
         * DEFAULT_UPDATE_TYPE instead.
         */
        public boolean isForceUpgrade(){
            return FORCE_UPDATE_TYPE == getVerType() ;
        }
    }
}
