package com.quarinor.zlapp.models.cloudv1;

/**
 * Sets how the cloud reports a router's terminals coming online (the mode string).
 */
public class CloudV1OnlineModeSetModel {
    public static class Request {
        private String deviceMac;
        private String mode;

        public Request(String deviceMac, String mode) {
            this.deviceMac = deviceMac;
            this.mode = mode;
        }
    }

    public static class Response {
        private String error;
        private String message;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }
    }
}
