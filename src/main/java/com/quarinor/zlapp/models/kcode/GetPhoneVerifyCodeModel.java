/*
 * Request and response shapes for asking the server to send a phone verification code. Request
 * carries an app ID, a phone number and a kcode, all set once by its constructor. Response exposes
 * the server's error code, token status and message.
 */
package com.quarinor.zlapp.models.kcode;

public class GetPhoneVerifyCodeModel {

    public static class Request {
        private int appId;
        private String phoneNumber;
        private String kcode;

        public Request(int appId, String phoneNumber, String kcode) {
            this.appId = appId;
            this.phoneNumber = phoneNumber;
            this.kcode = kcode;
        }
    }

    public static class Response {
        private int error;
        private int tokenStatus;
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
    }
}
