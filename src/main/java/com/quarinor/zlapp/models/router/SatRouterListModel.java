/*
 * Fetches a list of router records: the request carries only a get action, and the reply under
 * firstKey holds a login flag and a list of SatRouterInfo entries. Each entry carries ip, mac,
 * netmask, connection state, alias, hardware and software versions, signal, model and two
 * identifiers, and setAlias is its only setter.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SatRouterListModel {
    public static final String firstKey = "retReListInfo";

    public static String getRequestParamsString(boolean encrypt) {
        Map<String, String> params = new HashMap<>();
        params.put("action",
                "get");
        return GsonUtils.buildParamString(encrypt, params);
    }

    public static class Response {
        private ResponseBean retReListInfo;

        public ResponseBean getRetReListInfo() {
            return retReListInfo;
        }
    }

    public static class ResponseBean {
        private int ALREADYLOGIN;
        private List<SatRouterInfo> reList;

        public int getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        /**
         * No default list is created, so this is null unless the reply filled reList.
         */
        public List<SatRouterInfo> getReList() {
            return reList;
        }
    }

    public static class SatRouterInfo {

        /**
         * Lists every field except hwID and productID, so those two never appear in this output.
         */
        @Override
        public String toString() {
            return "SatRouterInfo{" +
                    "ip='" + ip + '\'' +
                    ", mac='" + mac + '\'' +
                    ", connected=" + connected +
                    ", alias='" + alias + '\'' +
                    ", netmask='" + netmask + '\'' +
                    ", hwVer='" + hwVer + '\'' +
                    ", swVer='" + swVer + '\'' +
                    ", signal=" + signal +
                    ", model='" + model + '\'' +
                    '}';
        }

        private String ip;
        private String mac;
        /**
         * connected and signal are ints and default to 0 when never filled, while the String
         * fields default to null.
         */
        private int connected;
        private String alias;
        private String netmask;
        private String hwVer;
        private String swVer;
        private int signal;

        public String getHwID() {
            return hwID;
        }

        private String hwID;

        public String getProductID() {
            return productID;
        }

        private String productID;

        public String getIp() {
            return ip;
        }

        public String getMac() {
            return mac;
        }

        public int getConnected() {
            return connected;
        }

        public String getAlias() {
            return alias;
        }

        /**
         * The only setter; every other field keeps the value it was read with.
         */
        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getNetmask() {
            return netmask;
        }

        public String getHwVer() {
            return hwVer;
        }

        public String getSwVer() {
            return swVer;
        }

        public int getSignal() {
            return signal;
        }

        public String getModel() {
            return model;
        }

        private String model;


    }
}
