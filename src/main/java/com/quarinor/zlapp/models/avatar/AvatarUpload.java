/*
 * Pairs the request and reply for uploading an avatar. The request carries an access token, the
 * file as an untyped Object and a type string, all fixed at construction. The reply returns an
 * error string and a URL.
 */
package com.quarinor.zlapp.models.avatar;

public class AvatarUpload {
    public static class Response {
        private String error;
        private String url;

        public String getError() {
            return error;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "error='" + error + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Request {
        private String access_token;
        private Object file;
        private String type;

        public Request(String access_token,Object file,String type) {
            this.access_token = access_token;
            this.file = file;
            this.type = type;
        }
    }
}
