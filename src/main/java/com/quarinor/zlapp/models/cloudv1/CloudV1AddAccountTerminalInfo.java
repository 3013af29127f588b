/*
 * Pairs a request that reports a device MAC, a login mode and terminal info with a reply of error,
 * message and token_status. The request fields are set once in the constructor and have no
 * getters.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1AddAccountTerminalInfo {

    public static class Request {
        private String deviceMac;
        private String loginMode;
        private String terminalInfo;
        private String type;

        public Request(String deviceMac, String loginMode, String terminalInfo) {
            this.deviceMac = deviceMac;
            this.loginMode = loginMode;
            this.terminalInfo = terminalInfo;
            // Fixed for every instance; callers cannot choose it.
            this.type = "1";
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

        /**
         * Null fields print as the word null inside the quotes, for example error='null'.
         */
        @Override
        public String toString() {
            return "Response{"
                    + "error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
