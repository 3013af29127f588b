/*
 * Holds the fixed address for asking the cloud for a router's newest firmware and describes the
 * reply. The reply's ResponseBean sits in a Response field named retLogin but is read through
 * getCheckFwModel. It carries the download URL, size, description, publish time, version, state
 * and error code, all as strings.
 */
package com.quarinor.zlapp.models.cloud;

public class CloudCheckFwUpdateModel {


    /**
     * Returns a constant; unlike the other models in this document, this class builds no request
     * parameters.
     */
    public static String getUrl() {
        return "http://cloud.example/cloud/routerActiveReport/getNewVersionInfo";
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        private ResponseBean retLogin;

        public ResponseBean getCheckFwModel() {
            return retLogin;
        }
    }

    public static class ResponseBean {
        /**
         * The fields keep their capitalized names. Size is a String, so any numeric use needs
         * parsing first.
         */
        private String URL;
        private String Size;
        private String VerDesc;
        private String PubTime;
        private String Version;
        private String retState;
        private String ErrorCode;

        public String getErrorCode() {
            return ErrorCode;
        }

        public String getPubTime() {
            return PubTime;
        }

        public String getRetState() {
            return retState;
        }

        public String getURL() {
            return URL;
        }

        public String getSize() {
            return Size;
        }

        public String getVerDesc() {
            return VerDesc;
        }

        public String getVersion() {
            return Version;
        }
    }
}
