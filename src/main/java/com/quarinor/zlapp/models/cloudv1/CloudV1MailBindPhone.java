/*
 * Request and reply for attaching a phone number confirmed by its verification code; the
 * constructor stores both unchanged, and the reply reports only error and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1MailBindPhone {

    public static class Request {
        private String phonenumber;
        private String verificationcode;

        /**
         * phoneVerCode ends up in verificationcode.
         */
        public Request(String phone, String phoneVerCode) {
            this.phonenumber = phone;
            this.verificationcode = phoneVerCode;
        }
    }

    public static class Response {
        private String error;
        private String token_status;

        public String getError() {
            return error;
        }

        public String getToken_status() {
            return token_status;
        }

        @Override
        public String toString() {
            return "Response{" + "error='" + error + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }
}
