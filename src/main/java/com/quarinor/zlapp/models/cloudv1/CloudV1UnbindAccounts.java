/*
 * Request and reply for unbinding accounts from a device. The request carries an authorization
 * code, accountIDs, the device hwid as devSN and a fixed devType, and the reply gives error,
 * message and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1UnbindAccounts {

    public static class Request {
        private String authorizationcode;
        private String accountIDs;
        private String devSN;
        private String devType;

        public Request(String authCode, String accountIDs, String hwid) {
            this.authorizationcode = authCode;
            // Passed as a single string, so any format for several ids is set by the caller.
            this.accountIDs = accountIDs;
            this.devSN = hwid;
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
