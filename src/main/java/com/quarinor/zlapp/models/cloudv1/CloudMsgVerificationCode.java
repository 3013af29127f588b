/*
 * Holds the request and reply for asking for a message verification code: the request bundles the
 * phone number with a captcha answer and its captchaid, and the reply gives back error and reason.
 */
package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.AppPreferences;

public class CloudMsgVerificationCode {

    public static class Request {
        private String authorizationcode;
        private String phonenumber;
        private String captcha;
        private String captchaid;
        private String verificationtype;

        public Request(String phonenumber, String captcha, String captchaid, boolean useVoiceCode) {
            // The code is read from the AppPreferences instance when the request is built, so a
            // code stored afterwards is not picked up by this object.
            this.authorizationcode = AppPreferences.getInstance().getAuthorizationCode();
            this.captcha = captcha;
            this.phonenumber = phonenumber;
            this.captchaid = captchaid;
            // true becomes "1" and false becomes "0"; no other value can be stored.
            this.verificationtype = useVoiceCode ? "1" : "0";
        }
    }

    public static class Response {
        private String error;
        private String reason;

        public String getReason() {
            return reason;
        }

        public String getError() {
            return error;
        }
    }
}
