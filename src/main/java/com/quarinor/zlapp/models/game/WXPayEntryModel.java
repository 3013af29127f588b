/*
 * Pairs the request and response of a payment result call. Request carries two trade numbers,
 * serialized under out_trade_no and trade_no. Response holds what comes back: trade status, dates,
 * fees and an inner trade number. Request is built only through its constructor, while Response
 * has only getters, so its values come from parsing.
 */
package com.quarinor.zlapp.models.game;

import com.google.gson.annotations.SerializedName;

public class WXPayEntryModel {
    public static class Request {

        @SerializedName(value = "out_trade_no")
        String outTradeNo;

        @SerializedName(value = "trade_no")
        String tradeNo;

        /**
         * Both values are stored exactly as passed; null is not checked here.
         */
        public Request(String outTradeNo, String tradeNo) {
            this.outTradeNo = outTradeNo;
            this.tradeNo = tradeNo;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }


        public String getTradeNo() {
            return tradeNo;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "outTradeNo='" + outTradeNo + '\'' +
                    ", tradeNo='" + tradeNo + '\'' +
                    '}';
        }
    }

    public static class Response {

        /**
         * error and tokenStatus are ints and read 0 when their keys are absent.
         */
        private int error;
        private String buyDate;
        private String effectiveDate;
        private String failDate;
        private String innerTradeNo;
        private String message;
        /**
         * originalFee is a double while totalFee is a string, so comparing them means parsing
         * totalFee first; a missing originalFee reads as 0.0.
         */
        private double originalFee;
        private String packageType;
        private int tokenStatus;
        private String totalFee;
        /**
         * The trade status and its message are strings, so any status check must compare strings,
         * not ints.
         */
        private String tradeStatus;
        private String tradeStatusMsg;

        public int getError() {
            return error;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public String getFailDate() {
            return failDate;
        }

        public String getInnerTradeNo() {
            return innerTradeNo;
        }

        public String getMessage() {
            return message;
        }

        public String getPackageType() {
            return packageType;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public String getTradeStatus() {
            return tradeStatus;
        }

        public String getTradeStatusMsg() {
            return tradeStatusMsg;
        }

        public double getOriginalFee() {
            return originalFee;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "error=" + error +
                    ", buyDate='" + buyDate + '\'' +
                    ", effectiveDate='" + effectiveDate + '\'' +
                    ", failDate='" + failDate + '\'' +
                    ", innerTradeNo='" + innerTradeNo + '\'' +
                    ", message='" + message + '\'' +
                    ", originalFee=" + originalFee +
                    ", packageType='" + packageType + '\'' +
                    ", tokenStatus=" + tokenStatus +
                    ", totalFee='" + totalFee + '\'' +
                    ", tradeStatus='" + tradeStatus + '\'' +
                    ", tradeStatusMsg='" + tradeStatusMsg + '\'' +
                    '}';
        }
    }
}
