/*
 * Models an action-statistics upload: a request body with device and router identity fields plus a
 * list of function ids, and a reply holding only a return code.
 */
package com.quarinor.zlapp.models.bussiness;

import java.util.ArrayList;

public class DotCollectModel {
    String getResquestUrl() {
        return "http://dotcollect.example:80/Service/App/appactiondata";
    }

    public static class Response {
        private int ret;

        public int getRet() {
            return ret;
        }
    }

    public static class RequestBody {
        private String appid;
        private String deviceid;
        private String tempid;
        private String hwver;
        private String mac;
        private String model;
        private String swver;
        private String management;
        private String timestamp;
        private ArrayList<Integer> funlist;//需要做统计的功能ID号

        /**
         * Copies each element into a fresh list, so later changes to the caller's list do not
         * reach this body. A null list, or a null element during unboxing, throws
         * NullPointerException.
         */
        public void setFunlist(ArrayList<Integer> funlist) {
            this.funlist = new ArrayList<Integer>();
            for (int in : funlist) {
                this.funlist.add(in);
            }
        }

        /**
         * The parameter order differs from the field order: timestamp comes fourth, before mac,
         * model, hwver, swver and management, so arguments must follow this list. funlist stays
         * null until setFunlist is called.
         */
        public RequestBody(String appid, String deviceid, String tempid, String timestamp, String mac, String model, String hwver, String swver, String management) {
            this.appid = appid;
            this.deviceid = deviceid;
            this.tempid = tempid;
            this.hwver = hwver;
            this.mac = mac;
            this.model = model;
            this.swver = swver;
            this.management = management;
            this.timestamp = timestamp;
        }
    }

}
