package com.quarinor.zlapp.models.bussiness;

import java.util.List;

/**
 * Which optional home-page modules the server switches off. A module's status 0 means it is shown.
 */
public class HiddenModuleInfoModel {

    /**
     * error and tokenStatus 0 mean info is valid.
     */
    public static class Response {
        private int error;
        private String message;
        private int tokenStatus;
        private List<ResponseBean> info;

        public int getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        public List<ResponseBean> getInfo() {
            return info;
        }
    }

    public static class ResponseBean {
        private String name;
        private int status;
        private String url;

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
