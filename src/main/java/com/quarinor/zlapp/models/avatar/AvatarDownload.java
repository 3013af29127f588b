/*
 * Pairs the request and reply for fetching an avatar. The request holds only an access token, set
 * at construction. The reply carries an avatar URL and an error string.
 */
package com.quarinor.zlapp.models.avatar;

public class AvatarDownload {

    public static class Response {
        private String avatarUrl;
        private String error;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "avatarUrl='" + avatarUrl + '\'' +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    public static class Request {
        private String access_token;

        public Request(String access_token) {
            this.access_token = access_token;
        }
    }
}
