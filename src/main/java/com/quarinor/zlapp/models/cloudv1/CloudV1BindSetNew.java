/*
 * Carries a mail address, a phone number and a verification code in one request, and reads back
 * only error and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1BindSetNew {

    public static class Request {
        private String mailaddress;
        private String phonenumber;
        private String verificationcode;

        /**
         * All three values are stored unchanged, nulls included; nothing is checked here.
         */
        public Request(String mailaddress, String phonenumber, String verificationcode) {
            this.mailaddress = mailaddress;
            this.phonenumber = phonenumber;
            this.verificationcode = verificationcode;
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
