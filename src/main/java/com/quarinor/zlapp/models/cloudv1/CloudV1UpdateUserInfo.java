/*
 * Builds a user-info update request whose single field holds a JSON string made from a
 * CloudV1UserInfo, and models the reply as an error plus a token status.
 */
package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.utils.JsonUtils2;

public class CloudV1UpdateUserInfo {

    public static class Request {
        private String data;

        public Request(String nickname) {
            // The profile is turned into JSON text by JsonUtils2.toJsonExcluding with null as its
            // second argument, and the request keeps that text in data, not the profile object.
            this.data = JsonUtils2.toJsonExcluding(new CloudV1UserInfo(nickname),
                    null);
        }

        public Request(String nickname, String sex) {
            this.data = JsonUtils2.toJsonExcluding(new CloudV1UserInfo(nickname, sex),
                    null);
        }
    }

    public static class Response {
        private String error;
        private String token_status;

        /**
         * This response can also be built directly, with both values given, instead of only being
         * filled from outside.
         */
        public Response(String error, String token_status) {
            this.error = error;
            this.token_status = token_status;
        }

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
