/*
 * Request and reply for resetting a password with a phone number or a mail account and a
 * verification code; the reply carries only error.
 */
package com.quarinor.zlapp.models.cloudv1;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.StringUtils2;

public class CloudV1ResetPassword {

    public static class Request {
        private String authorizationcode;
        private String mailaddress;
        private String newpassword;
        private String phonenumber;
        private String verificationcode;

        public Request(String auth, String phone, String account, String pwd, String verify) {
            this.authorizationcode = auth;
            this.mailaddress = account;
            // TextUtils.isEmpty is true both for null and for "", so either one leaves newpassword
            // null instead of passing it to md5Uppercase; for example, pwd "" gives a request with
            // no newpassword value.
            if (!TextUtils.isEmpty(pwd)) {
                this.newpassword = StringUtils2.md5Uppercase(pwd);
            }
            this.phonenumber = phone;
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
