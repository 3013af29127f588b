/*
 * Builds an action=get request for a router and describes its reply. Response wraps a ResponseBean
 * holding ALREADYLOGIN, BlockUserNum and DeviceRenameNum, all kept as Strings.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ClientNameNumModel {
    /**
     * firstKey equals the name of Response's only field, the JSON key that wraps ResponseBean, so
     * the two must change together.
     */
    public static final String firstKey = "retMacConfigNumInfo";

    public static String getRequestParamsString(boolean isEncrypt) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "get");
        return GsonUtils.buildParamString(isEncrypt, map);
    }

    public static class ResponseBean {

        /**
         * Field names keep the reply's exact keys, capitals included, because Gson matches keys to
         * field names.
         */
        private String ALREADYLOGIN;
        private String BlockUserNum;
        private String DeviceRenameNum;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getBlockUserNum() {
            return BlockUserNum;
        }

        public String getDeviceRenameNum() {
            return DeviceRenameNum;
        }
    }

    public static class Response {

        private ResponseBean retMacConfigNumInfo;

        public ResponseBean getRetMacConfigNumInfo() {
            return retMacConfigNumInfo;
        }
    }
}
