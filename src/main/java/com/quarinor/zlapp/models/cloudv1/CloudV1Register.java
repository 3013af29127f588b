/*
 * Request and reply for registering an account with a phone number, a password and a verification
 * code; the reply carries only error.
 */
package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.StringUtils2;

public class CloudV1Register {

    public static class Request {
        private String authorizationcode;
        private String data;
        private String password;
        private String phonenumber;
        private String registersource;
        private String verificationcode;

        public Request(String auth, String phone, String pwd, String verify) {
            this.authorizationcode = auth;
            // data is always the JsonUtils2.toJsonExcluding output for a freshly constructed
            // CloudV1UserInfo, so no profile values from the caller go into it.
            this.data = JsonUtils2.toJsonExcluding(new CloudV1UserInfo(), null);
            // Unlike CloudV1ResetPassword, pwd goes to md5Uppercase even when it is empty.
            this.password = StringUtils2.md5Uppercase(pwd);
            this.phonenumber = phone;
            // Fixed for every registration.
            this.registersource = "7";
            this.verificationcode = verify;
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Response{" + "error='" + error + '\'' + '}';
        }
    }
}
