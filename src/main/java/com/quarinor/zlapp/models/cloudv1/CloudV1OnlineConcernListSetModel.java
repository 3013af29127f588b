/*
 * Request and reply for changing a device's concern list: the request stores action, deviceMac and
 * terminalMac as given, and the reply holds error and message.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1OnlineConcernListSetModel {
    public static class Request {
        private String action;
        private String deviceMac;
        private String terminalMac;

        /**
         * action is free text here and no value is checked, so only the receiving side decides
         * what it accepts.
         */
        public Request(String action, String deviceMac, String terminalMac) {
            this.action = action;
            this.deviceMac = deviceMac;
            this.terminalMac = terminalMac;
        }
    }

    public static class Response {
        private String error;
        private String message;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "error='" + error + '\''
                    + ", message='" + message + '\'' + '}';
        }
    }
}
