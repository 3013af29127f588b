/*
 * Request and response shapes for verifying a kcode together with a phone verification code.
 * Response adds leftChance, a count the server returns with each answer, to the usual token
 * status, error code and message.
 */
package com.quarinor.zlapp.models.kcode;

public class KCodeVarification {
    public static class Request {
        private String kcode;
        private String phoneVerificationCode;

        /**
         * Both arguments are Strings, so swapping kcode and phoneVerificationCode still compiles;
         * the kcode must come first.
         */
        public Request(String kcode, String phoneVerificationCode) {
            this.kcode = kcode;
            this.phoneVerificationCode = phoneVerificationCode;
        }
    }

    public static class Response {
        private int tokenStatus;
        /**
         * Defaults to 0 when the server omits the key, which cannot be told apart from a real
         * zero.
         */
        private int leftChance;
        private int error;
        private String message;

        public String getMessage() {
            return message;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        public int getError() {
            return error;
        }

        public int getLeftChance() {
            return leftChance;
        }

        @Override
        public String toString() {
            return "TotalScoresResponse{" +
                    "tokenStatus=" + tokenStatus +
                    ", leftChance=" + leftChance +
                    ", error=" + error +
                    ", message='" + message + '\'' +
                    '}';
        }
    }
}
