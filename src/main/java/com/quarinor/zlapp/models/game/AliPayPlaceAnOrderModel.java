/*
 * Request is filled once through its constructor and has no getters or setters, so its fields are
 * fixed from the start. Response is read back only through getters. Both override toString and
 * print every field, which suits logging.
 */
package com.quarinor.zlapp.models.game;

/**
 * Request and response shapes for placing an Alipay order; the request carries the same fields as
 * the WeChat one, and the reply hands back the order string for the Alipay client.
 */
public class AliPayPlaceAnOrderModel {

    public static class Request {
        private int amount;
        private String couponCode;
        private int id;
        private String name;
        private int payWayId;
        private String payWayName;
        /**
         * Both fees are doubles, so decimal amounts such as 0.1 are held as binary approximations.
         */
        private double originTotalFee;
        private double totalFee;

        /**
         * Three of the parameters are ints (amount, id, payWayId) and two are doubles. Swapping
         * arguments of the same type compiles without warning and puts values in the wrong fields.
         */
        public Request(int amount, String couponCode, int id, String name,
                       int payWayId, String payWayName, double originTotalFee, double totalFee) {
            this.amount = amount;
            this.couponCode = couponCode;
            this.id = id;
            this.name = name;
            this.payWayId = payWayId;
            this.payWayName = payWayName;
            this.originTotalFee = originTotalFee;
            this.totalFee = totalFee;
        }

        @Override
        public String toString() {
            // Every field is printed, including couponCode; null strings print as 'null'.
            return "Request{" +
                    "amount=" + amount +
                    ", couponCode='" + couponCode + '\'' +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", payWayId=" + payWayId +
                    ", payWayName='" + payWayName + '\'' +
                    ", originTotalFee=" + originTotalFee +
                    ", totalFee=" + totalFee +
                    '}';
        }
    }

    /**
     * error 1000 means the order was placed and aliPayParam holds the signed order string.
     */
    public static class Response {
        private String aliPayParam;
        private int error;
        private String message;
        private int tokenStatus;

        public String getAliPayParam() {
            return aliPayParam;
        }

        public int getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        @Override
        public String toString() {
            // The signed order string appears in full in this text.
            return "Response{" +
                    "aliPayParam='" + aliPayParam + '\'' +
                    ", error=" + error +
                    ", message='" + message + '\'' +
                    ", tokenStatus=" + tokenStatus +
                    '}';
        }
    }
}
