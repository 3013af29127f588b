/*
 * Response wraps a single ResponseBean under the key retMACConfigDelresult. The bean's fields keep
 * the router's capitalised key names, and every value, ErrorCode included, is read as a String.
 */
package com.quarinor.zlapp.models.router;

/**
 * The router's answer to removing a client's MAC configuration.
 */
public class ClientNewItemDeleteModel {
    /**
     * Same text as the name of Response's field. The two must match, or the field will not line up
     * with this key.
     */
    public static final String firstKey = "retMACConfigDelresult";

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String MACConfigDelresult;
        private String ErrorCode;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getMACConfigDelresult() {
            return MACConfigDelresult;
        }

        public String getErrorCode() {
            return ErrorCode;
        }
    }

    public static class Response {

        private ResponseBean retMACConfigDelresult;

        public ResponseBean getRetMACConfigDelresult() {
            return retMACConfigDelresult;
        }
    }
}
