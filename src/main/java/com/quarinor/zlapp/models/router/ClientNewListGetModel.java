/*
 * Builds an action=get request for a router's connected clients and describes the reply. Response
 * wraps a ResponseBean under retClientInfo, which holds the client list, DeviceRenameMax and the
 * rx and tx rates.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientNewListGetModel {
    /**
     * firstKey and secondKey spell the JSON path retClientInfo then Clientlist, matching the field
     * names below, so they must change together with those fields.
     */
    public static final String firstKey = "retClientInfo";
    public static final String secondKey = "Clientlist";

    public static String getRequestParamsString(boolean isEncrypt) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String DeviceRenameMax;
        /**
         * rxRate and txRate are the only fields here with setters, so callers can overwrite them
         * after parsing. All values stay Strings as received.
         */
        private String rxRate;
        private String txRate;
        private List<Client> Clientlist;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getDeviceRenameMax() {
            return DeviceRenameMax;
        }

        public List<Client> getClientlist() {
            return Clientlist;
        }

        public String getRxRate() {
            return rxRate;
        }

        public void setRxRate(String rxRate) {
            this.rxRate = rxRate;
        }

        public String getTxRate() {
            return txRate;
        }

        public void setTxRate(String txRate) {
            this.txRate = txRate;
        }

    }

    public static class Response {

        private ResponseBean retClientInfo;

        public ResponseBean getRetClientInfo() {
            return retClientInfo;
        }
    }

}
