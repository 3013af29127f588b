/*
 * Request and reply for sending a command to a remote device: requestData travels as an opaque
 * string in data, alongside devSN and a fixed devType. The reply returns its own data string with
 * error, message and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1CommandRemoteDevice {

    public static class Request {
        private String data;
        private String devSN;
        private String devType;

        public Request(String devSN, String requestData) {
            // Stored as given; any encoding of the command is up to the caller.
            this.data = requestData;
            this.devSN = devSN;
            this.devType = "1";
        }
    }

    public static class Response {
        private String data;
        private String error;
        private String message;
        private String token_status;

        /**
         * A raw string, so callers parse the device's answer themselves.
         */
        public String getData() {
            return data;
        }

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
            return "Response{" + "data='" + data + '\''
                    + ", error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
