/*
 * Builds an action=get request for the router's client list and describes the reply under
 * retClientInfo, which holds DeviceRenameMax and the list of clients. It uses the same keys and
 * request as ClientNewListGetModel. Its ResponseBean has no rxRate or txRate, so those keys are
 * dropped if present.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientOldListGetModel {

    public static final String firstKey = "retClientInfo";
    public static final String secondKey = "Clientlist";

    public static String getRequestParamsString(boolean isEncrypt) {
        // A HashMap is enough here because the request has a single key, so order cannot matter.
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(isEncrypt, map);
    }


    /**
     * ==========================response message of client old list get==================================================
     */
    public static class ResponseBean {

        private String ALREADYLOGIN;
        private String DeviceRenameMax;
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
    }

    public static class Response {

        private ResponseBean retClientInfo;

        public ResponseBean getRetClientInfo() {
            return retClientInfo;
        }
    }
}
