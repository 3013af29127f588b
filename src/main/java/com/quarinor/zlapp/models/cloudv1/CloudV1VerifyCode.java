/*
 * Pairs a verification request, which carries an authorization code, a phone number and a
 * verification type, with a response that reports an error and a reason.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1VerifyCode {

    public static class Request {
        private String authorizationcode;
        private String phonenumber;
        private String verificationtype;

        /**
         * Arguments are stored in the declared order with no checks, so null or empty values pass
         * through unchanged.
         */
        public Request(String authorizationcode, String phonenumber, String verificationtype) {
            this.authorizationcode = authorizationcode;
            this.phonenumber = phonenumber;
            this.verificationtype = verificationtype;
        }
    }

    public static class Response {
        private String error;
        private String reason;

        public String getError() {
            return error;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "error='" + error + '\'' +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }
}
