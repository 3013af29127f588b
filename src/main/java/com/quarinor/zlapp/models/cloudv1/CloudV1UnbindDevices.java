/*
 * Holds the request and response shapes for unbinding a device: the request carries a device
 * serial plus a type code, and the response carries an error, a message and a token status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1UnbindDevices {

    public static class Request {
        private String devSN;
        private String devType;

        public Request(String devSN) {
            this.devSN = devSN;
            // devType is fixed to "1" for every request, and no constructor argument or setter can
            // change it.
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
