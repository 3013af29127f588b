/*
 * Request and reply for querying a device's binding state: the request stores the given hwid as
 * devSN with a fixed devType, and the reply gives bindState plus error, message and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1GetBindStatus {
    public static class Request {
        private String devSN;
        private String devType;

        public Request(String hwid) {
            // Stored as passed; unlike CloudV1CheckVersion, colons and case are not normalized
            // here.
            this.devSN = hwid;
            this.devType = "1";
        }
    }

    public static class Response {
        private String bindState;
        private String error;
        private String message;
        private String token_status;

        /**
         * A string whose possible values are not defined in this class.
         */
        public String getBindState() {
            return bindState;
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
            return "Response{"
                    + "bindState='" + bindState + '\''
                    + ", error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
