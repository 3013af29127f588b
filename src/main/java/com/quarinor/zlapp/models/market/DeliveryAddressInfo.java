/*
 * Groups the request and response shapes used with a market service for delivery addresses, a
 * market token and region data. Request turns an AddressInfo into a JSON string without its id and
 * keeps that string as its only field, so the address travels as one string rather than as nested
 * fields. Response returns the stored address as an AddressFullInfo. The token and region replies
 * follow the same status and message pattern, with their payload under data.
 */
package com.quarinor.zlapp.models.market;

import com.quarinor.zlapp.models.address.AddressFullInfo;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.models.address.RegionsModel;
import com.quarinor.zlapp.utils.JsonUtils2;

public class DeliveryAddressInfo {

    public static class Request {
        private String data;

        public Request(AddressInfo info) {
            // Passes the field name id to JsonUtils2.toJsonExcluding so that key is left out of
            // the JSON. The name is a plain string that the compiler does not check against
            // AddressInfo.
            data = JsonUtils2.toJsonExcluding(info, new String[]{"id"});
            System.out.println(data);
        }
    }

    public static class Response {
        /**
         * Package-private fields with getters only. status is the server's success flag and
         * defaults to false when the key is missing, so a missing key reads the same as a failure.
         */
        AddressFullInfo data;
        boolean status;
        String message;

        public AddressFullInfo getData() {
            return data;
        }

        public boolean isStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "data=" + data +
                    ", status=" + status +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    public static class MarketTokenResponse {
        /**
         * The token sits one level down, inside data. If the reply has no data key, getData()
         * returns null, so check it before calling getToken().
         */
        Data data;
        boolean status;
        String message;

        public Data getData() {
            return data;
        }

        public boolean isStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "MarketTokenResponse{" +
                    "data=" + data +
                    ", status=" + status +
                    ", message='" + message + '\'' +
                    '}';
        }

        public static class Data {
            String token;

            public String getToken() {
                return token;
            }

            @Override
            public String toString() {
                return "Data{" +
                        "token='" + token + '\'' +
                        '}';
            }
        }
    }

    /**
     * Has the same status and message as MarketTokenResponse but no data wrapper, for a reply
     * whose payload is not read.
     */
    public static class MarketTokenMessage {
        String message;
        boolean status;

        public String getMessage() {
            return message;
        }

        public boolean isStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "MarketTokenMessage{" +
                    "message='" + message + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * Unlike the other replies here, this one has no message field, so Gson drops any message key
     * in the JSON.
     */
    public static class MarketRegionsResponse {
        RegionsModel data;
        boolean status;

        public RegionsModel getData() {
            return data;
        }

        public boolean isStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "MarketRegionsResponse{" +
                    "data=" + data +
                    ", status=" + status +
                    '}';
        }
    }

}
