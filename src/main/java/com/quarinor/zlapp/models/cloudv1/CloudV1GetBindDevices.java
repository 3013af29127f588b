/*
 * Request and reply for listing bound devices. The request holds only a fixed devType. The reply
 * holds a list of Device entries with MAC, model, name, remote IP and port, network type and
 * online state, all as strings, next to error, message and token_status.
 */
package com.quarinor.zlapp.models.cloudv1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloudV1GetBindDevices {

    public static class Request {
        private String devType;

        /**
         * Takes no parameters, because the only field is the constant devType.
         */
        public Request() {
            this.devType = "1";
        }
    }

    public static class Response {
        private List<Device> data;
        private String error;
        private String message;
        private String token_status;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public String getToken_status() {
            return token_status;
        }

        public List<Device> getData() {
            // Guarantees a non-null list: a null field yields a fresh empty ArrayList on every
            // call that is never stored, so items added to it vanish. Otherwise the stored list
            // itself is returned.
            return data == null ? new ArrayList<Device>() : data;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "data=" + data
                    + ", error='" + error + '\''
                    + ", message='" + message + '\''
                    + ", token_status='" + token_status + '\'' + '}';
        }
    }


    /**
     * Serializable so it can go wherever Java serialization is required; every field is a String.
     */
    public static class Device implements Serializable {
        private String devMac;
        private String devModel;
        private String devName;
        private String devRemoteIP;
        private String devRemotePort;
        private String netType;
        private String online;

        public String getDevMac() {
            return devMac;
        }

        public String getDevModel() {
            return devModel;
        }

        public String getDevName() {
            return devName;
        }

        public String getDevRemoteIP() {
            return devRemoteIP;
        }

        /**
         * The port comes back as a string, so callers converting it to a number must handle null
         * or non-numeric text.
         */
        public String getDevRemotePort() {
            return devRemotePort;
        }

        public String getNetType() {
            return netType;
        }

        /**
         * A string rather than a boolean; its possible values are not defined in this class.
         */
        public String getOnline() {
            return online;
        }

        @Override
        public String toString() {
            return "Device{" + "devMac='" + devMac + '\''
                    + ", devModel='" + devModel + '\''
                    + ", devName='" + devName + '\''
                    + ", devRemoteIP='" + devRemoteIP + '\''
                    + ", devRemotePort='" + devRemotePort + '\''
                    + ", netType='" + netType + '\''
                    + ", online='" + online + '\'' + '}';
        }
    }
}
