/*
 * Models checking a received verification code: the request holds the authorization code, the
 * phone number and the code itself, and the response exposes only an error value, which stays null
 * unless set from outside.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1VerifyVerificationCode {

    public static class Request {
        private String authorizationcode;
        private String phonenumber;
        private String verificationcode;

        public Request(String authorizationcode, String phonenumber, String verificationcode) {
            this.authorizationcode = authorizationcode;
            this.phonenumber = phonenumber;
            this.verificationcode = verificationcode;
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }
    }
}
