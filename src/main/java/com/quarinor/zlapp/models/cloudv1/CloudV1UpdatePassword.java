package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.StringUtils2;

public class CloudV1UpdatePassword {

    public static class Request {
        private String newpassword;
        private String oldpassword;

        /**
         * The argument order is new password first, then old. Both are Strings, so swapping them
         * still compiles. Each value passes through StringUtils2.md5Uppercase before it is
         * stored.
         */
        public Request(String newpassword, String oldpassword) {
            this.newpassword = StringUtils2.md5Uppercase(newpassword);
            this.oldpassword = StringUtils2.md5Uppercase(oldpassword);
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
            return "Response{" +
                    "error='" + error + '\'' +
                    ", token_status='" + token_status + '\'' +
                    '}';
        }
    }
}
