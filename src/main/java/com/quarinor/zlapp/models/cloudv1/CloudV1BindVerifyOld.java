/*
 * Pairs a phone number with its verification code. The constructor stores both as given, and the
 * reply exposes error and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1BindVerifyOld {
    public static class Request {

        private String phonenumber;
        private String verificationcode;

        public Request(String phone, String code) {
            this.phonenumber = phone;
            this.verificationcode = code;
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
    }
}
