/*
 * Request and reply for refreshing an access token: the request carries an authorization code with
 * grant_type fixed to refresh_token. The reply returns a new access token, its expiry, scope,
 * token_type and error.
 */
package com.quarinor.zlapp.models.cloudv1;

public class CloudV1RefreshToken {

    public static class Request {
        private String authorizationcode;
        private String grant_type;

        public Request(String auth) {
            this.authorizationcode = auth;
            // The same constant for every instance; only the authorization code varies.
            this.grant_type = "refresh_token";
        }
    }

    /**
     * Unlike CloudV1Login.Response, this reply has no refresh_token, refresh_token_expire or uid
     * field.
     */
    public static class Response {
        private String access_token;
        private String access_token_expire;

        private String error;
        private String scope;
        private String token_type;

        public String getAccess_token() {
            return access_token;
        }

        public String getAccess_token_expire() {
            return access_token_expire;
        }

        public String getError() {
            return error;
        }

        public String getScope() {
            return scope;
        }

        public String getToken_type() {
            return token_type;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "access_token='" + access_token + '\''
                    + ", access_token_expire='" + access_token_expire + '\''
                    + ", error='" + error + '\''
                    + ", scope='" + scope + '\''
                    + ", token_type='" + token_type + '\'' + '}';
        }
    }
}
