/*
 * Response wraps a single ResponseBean under the key retDeviceRenameresult. The bean keeps the
 * router's capitalised key names and reads its values as Strings.
 */
package com.quarinor.zlapp.models.router;

/**
 * The router's answer to removing a client's custom name.
 */
public class ClientOldNameDeleteModel {
    /**
     * Same text as the name of Response's field, so the two must change together.
     */
    public static final String firstKey = "retDeviceRenameresult";

    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String DeviceRenameresult;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getDeviceRenameresult() {
            return DeviceRenameresult;
        }
    }

    public static class Response {

        private ResponseBean retDeviceRenameresult;

        public ResponseBean getRetDeviceRenameresult() {
            return retDeviceRenameresult;
        }
    }
}
