/*
 * Carries the request and reply for fetching a picture verification code: the request takes the
 * authorization code held by AppPreferences when it is constructed, and the reply exposes
 * captchaid, captcha and error through getters.
 */
package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.AppPreferences;

public class CloudGraphVerificationCode {

    public static class Request {
        private String authorizationcode;
        private String phonenumber;

        public Request() {
            this.authorizationcode = AppPreferences.getInstance().getAuthorizationCode();
        }
    }

    public static class Response {

        private String captchaid;
        private String captcha;
        private String error;

        public String getaptchaid() {
            return captchaid;
        }

        public String getCaptcha() {
            return captcha;
        }

        public String getError() {
            return error;
        }
    }
}
