/*
 * Builds the query that reads the router's WAN connection settings, and describes the reply they
 * come back in. getRequestParamsString passes a single action=get entry to
 * GsonUtils.buildParamString. The reply's top-level object, named by firstKey, maps onto the
 * retNetworkTypeInfo field of either Response or ResponseWithoutUserConn, and each of those holds
 * one ResponseBean.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingNetworkTypeGetModel {

    /**
     * Same text as the field name in both response wrappers, so it names the object the reply
     * carries.
     */
    public static final String firstKey = "retNetworkTypeInfo";

    public static String getRequestParamsString(boolean firstRequestParams) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get");
        return GsonUtils.buildParamString(firstRequestParams, params);
    }

    public static class Response {

        private ResponseBean retNetworkTypeInfo;

        public ResponseBean getRetNetworkTypeInfo() {
            return retNetworkTypeInfo;
        }

    }

    /**
     * Same shape as Response, with one ResponseBean under the same key, so either class can read
     * the same reply.
     */
    public static class ResponseWithoutUserConn {
        private ResponseBean retNetworkTypeInfo;

        public ResponseBean getRetNetworkTypeInfo() {
            return retNetworkTypeInfo;
        }
    }

    /**
     * The fields are private and have no setters, so their values come only from deserialization
     * by field name. The names match the reply's keys exactly, including their casing.
     */
    public static class ResponseBean {
        /**
         * The only numeric field. Every other setting, MTU included, is kept as the text the reply
         * sent.
         */
        private int UserConn;
        private String ALREADYLOGIN;
        private String NetworkType;
        private String SpecialPPPOE;
        private String PPPOEUsername;
        private String PPPOEPassword;
        private String WanIp;
        private String WanSubnetMask;
        private String WanGateWay;
        private String WanDns1;
        private String WanDns2;
        private String MTU;

        public int getUserConn() {
            return UserConn;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getNetworkType() {
            return NetworkType;
        }

        public String getSpecialPPPOE() {
            return SpecialPPPOE;
        }

        public String getPPPOEUsername() {
            return PPPOEUsername;
        }

        public String getPPPOEPassword() {
            return PPPOEPassword;
        }

        public String getWanIp() {
            return WanIp;
        }

        public String getWanSubnetMask() {
            return WanSubnetMask;
        }

        public String getWanGateWay() {
            return WanGateWay;
        }

        public String getWanDns1() {
            return WanDns1;
        }

        public String getWanDns2() {
            return WanDns2;
        }

        public String getMTU() {
            return MTU;
        }
    }


}
