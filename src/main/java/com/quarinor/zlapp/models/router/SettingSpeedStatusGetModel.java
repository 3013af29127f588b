/*
 * Builds the query for the current traffic rates, always passing false as the first argument. The
 * reply's top-level rx_rate and tx_rate map straight onto Response, with no firstKey wrapper.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingSpeedStatusGetModel {

    public static String getRequestParamsString() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "get");
        return GsonUtils.buildParamString(false,params);
    }

    public static class Response {

        /**
         * Both rates start at 0, so a reply that does not fill them reads as 0.
         */
        private long rx_rate = 0L;
        private long tx_rate = 0L;

        public long getRx_rate() {
            return this.rx_rate;
        }

        public long getTx_rate() {
            return this.tx_rate;
        }
    }
}
