/*
 * Request and reply for reading a device's concern list by deviceMac; the reply returns maclist as
 * one string, along with error and message.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1OnlineConcernListGetModel {
    public static class Request {
        private String deviceMac;

        public Request(String deviceMac) {
            this.deviceMac = deviceMac;
        }
    }

    public static class Response {
        /**
         * A single string, not a list, so splitting it is left to callers.
         */
        private String maclist;
        //错误码
        private String error;
        //error对应信息（错误原因etc）
        private String message;

        public String getMaclist() {
            return maclist;
        }

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }
    }
}
