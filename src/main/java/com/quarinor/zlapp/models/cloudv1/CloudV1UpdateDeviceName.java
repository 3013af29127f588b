/*
 * Holds the request and response shapes for renaming a device: the request pairs a new name with
 * the device serial and a fixed type code, and the response reports error, message and token
 * status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1UpdateDeviceName {

    public static class Request {
        private String devName;
        private String devSN;
        private String devType;

        public Request(String devName, String devSN) {
            this.devName = devName;
            this.devSN = devSN;
            // devType is always "1"; callers supply only the name and the serial, in that order,
            // and both are stored as given.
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
            return "Response{" +
                    "error='" + error + '\'' +
                    ", message='" + message + '\'' +
                    ", token_status='" + token_status + '\'' +
                    '}';
        }
    }
}
