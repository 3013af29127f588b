/*
 * Defines the request and response shapes for checking a router serial number together with its
 * MAC address. Callers read the response's error, hidden_code and tokenStatus through getters.
 */
package com.quarinor.zlapp.models.dailyGain;

/*
* Description Router SN判义**
Request
{
"SN": "...",
"MAC":"..."
}
Response
{
"error":0,
"cause":"",
"hidden_code":"..."
}*/

public class RouterSnCheckModel {

    /**
     * Description:请求
     */
    public static class Request {
        /**
         * The constructor wraps SN and MAC in the private RouterSnAndMac held here, so the pair
         * sits one level below the Request object rather than directly on it.
         */
        private RouterSnAndMac SnMac;

        public Request(String SN, String MAC) {
            SnMac = new RouterSnAndMac(SN, MAC);
        }

        private class RouterSnAndMac {
            private String SN;
            private String MAC;

            private RouterSnAndMac(String SN, String MAC) {
                this.SN = SN;
                this.MAC = MAC;
            }
        }
    }

    /**
     * Description:返回
     */
    public static class Response {
        private int error;
        private String cause;
        private String hidden_code;
        /**
         * cause and msg have no getters, so callers cannot read them through this class.
         */
        private String msg;
        private int tokenStatus;


        public int getError() {
            return error;
        }

        public String getHidden_code() {
            return hidden_code;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }
    }
}
