package com.quarinor.zlapp.models.community;

/**
 * Binds or changes the user's community name.
 */
public class UserNameSetModel {
    public static class Request {
        private String username;

        public Request(String username) {
            this.username = username;
        }
    }

    /**
     * msg says why a change was refused.
     */
    public static class Response {
        private String msg;
        private String username;

        public String getMsg() {
            return msg;
        }

        public String getUsername() {
            return username;
        }
    }
}
