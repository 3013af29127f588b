/*
 * Models a registration check for a phone number, and can render its request as a key=value query
 * string.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1WhetherRegistered {

    public static class Request {
        private String authorizationcode;
        private String phonenumber;

        public Request(String authorizationcode, String phonenumber) {
            this.authorizationcode = authorizationcode;
            this.phonenumber = phonenumber;
        }

        /**
         * Joins both fields as key=value pairs separated by &, appending values verbatim; for
         * example code "abc" and phone "123" give "authorizationcode=abc&phonenumber=123", and a
         * null value becomes the text null.
         */
        public String getGetParams() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("authorizationcode=").append(this.authorizationcode).append("&");
            buffer.append("phonenumber=").append(this.phonenumber);
            return buffer.toString();
        }
    }

    public static class Response {
        private String error;

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "error='" + error + '\'' +
                    '}';
        }
    }
}
