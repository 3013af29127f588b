/*
 * Request and reply for binding a device by name and serial: the request stores devName and devSN
 * as given and fixes devType, and the reply reports error, message and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1BindDevice {

    public static class Request {
        private String devName;
        private String devSN;
        private String devType;

        /**
         * devSN is stored as passed, unlike CloudV1CheckVersion, which strips colons and
         * upper-cases it.
         */
        public Request(String devName, String devSN) {
            this.devName = devName;
            this.devSN = devSN;
            // Set to "1" whatever the arguments are; the device requests in this package use the
            // same constant.
            this.devType = "1";
        }
    }

    public static class Response {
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

        @Override
        public String toString() {
            return "Response{"
                    + "error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
