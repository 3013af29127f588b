/*
 * Request and reply for obtaining an authorization code: the request's four fields are all
 * constants set in the constructor, so every Request is identical, and the reply gives back
 * authorizationcode or error.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1AuthorizedCode {

    public static class Request {
        private String client_id;
        private String client_secret;
        private String response_type;
        private String scope;

        public Request() {
            this.client_id = "YOUR_CLIENT_ID";
            this.client_secret = "YOUR_CLIENT_SECRET";
            this.response_type = "code";
            this.scope = "write";
        }
    }

    public static class Response {
        private String authorizationcode;
        private String error;

        public String getAuthorizationcode() {
            return authorizationcode;
        }

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            // The authorization code itself is printed, so any log of this text contains it.
            return "Response{"
                    + "authorizationcode='" + authorizationcode + '\''
                    + ", error='" + error + '\'' + '}';
        }
    }
}
