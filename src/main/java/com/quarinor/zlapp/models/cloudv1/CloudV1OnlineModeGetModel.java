/*
 * Request and reply for reading a device's online mode by deviceMac; the reply gives mode next to
 * an error code and its message.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1OnlineModeGetModel {
    public static class Request {
        private String deviceMac;

        public Request(String deviceMac) {
            this.deviceMac = deviceMac;
        }
    }

    public static class Response {
        //错误码
        private String error;
        //error对应信息（错误原因etc）
        private String message;
        private String mode;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returned as a string, with no default when it is absent.
         */
        public String getMode() {
            return mode;
        }
    }
}
