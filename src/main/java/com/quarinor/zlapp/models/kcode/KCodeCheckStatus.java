/*
 * Request and response shapes for checking a kcode's status. Request holds only a uid, and
 * Response exposes the token status, error code and message returned for it.
 */
package com.quarinor.zlapp.models.kcode;

public class KCodeCheckStatus {
    public static class Request {
        /**
         * Package-private and without a getter, so it is set only through the constructor.
         */
        String uid;
        public Request(String uid) {
            this.uid = uid;
        }
    }

    public static class Response {
        private int tokenStatus;
        private int error;
        private String message;

        public int getError() {
            return error;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "KCodeCheckStatus{" +
                    "tokenStatus=" + tokenStatus +
                    ", error=" + error +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
