/*
 * Request and reply for signing in. The request takes an authorization code, an account, a phone
 * number and a password. The reply returns access and refresh tokens with their expiry values, a
 * uid and error.
 */
package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.StringUtils2;

public class CloudV1Login {

    public static class Request {

        private String authorizationcode;
        private String mailaddress;
        private String password;
        private String phonenumber;

        /**
         * account goes into mailaddress and phone into phonenumber. The password is sent only as
         * the output of StringUtils2.md5Uppercase.
         */
        public Request(String authCode, String account, String phone, String pwd) {
            this.authorizationcode = authCode;
            this.mailaddress = account;
            // pwd is passed to md5Uppercase without any check, unlike CloudV1ResetPassword, which
            // skips the call when the password is empty.
            this.password = StringUtils2.md5Uppercase(pwd);
            this.phonenumber = phone;
        }
    }

    public static class Response {

        private String access_token;
        /**
         * The expiry values are kept as strings; their unit and format are not interpreted here.
         */
        private String access_token_expire;
        private String refresh_token;
        private String refresh_token_expire;
        private String error;
        private String uid;

        public String getAccess_token() {
            return access_token;
        }

        public String getAccess_token_expire() {
            return access_token_expire;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getRefresh_token_expire() {
            return refresh_token_expire;
        }

        public String getError() {
            return error;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            // Both tokens are printed in full, so any log of this text contains them.
            return "Response{"
                    + "access_token='" + access_token + '\''
                    + ", access_token_expire='" + access_token_expire + '\''
                    + ", refresh_token='" + refresh_token + '\''
                    + ", refresh_token_expire='" + refresh_token_expire + '\''
                    + ", error='" + error + '\''
                    + ", uid='" + uid + '\'' + '}';
        }
    }
}
