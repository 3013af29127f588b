/*
 * Carries the data for placing a WeChat Pay order for a recharge item. Request holds the chosen
 * item, the coins bought, the coupon, the payment method, and the fee before and after discount.
 * Response holds what the server returns. That reply combines the parameters a WeChat Pay client
 * call needs (app ID, merchant ID, prepay ID, nonce, timestamp, package and signature) with the
 * server's own error code, message and token status. Request is built through its constructor and
 * may be adjusted later with setters. Response has only getters and is filled from JSON.
 */
package com.quarinor.zlapp.models.game;

import com.google.gson.annotations.SerializedName;

public class WxPayPlaceAnOrderModel {
    /**
     * @param amount         购买的虚拟币数量
     * @param couponCode     优惠券
     * @param id             充值项目ID
     * @param name           充值项目名称
     * @param payWayId       微信支付方式ID
     * @param payWayName     微信支付方式名称
     * @param totalFee       折上折后的金额
     * @param originTotalFee 折前的总额
     */
    public static class Request {
        private int amount;
        private String couponCode;
        private int id;
        private String name;
        private int payWayId;
        private String payWayName;
        /**
         * Neither fee is computed in this class; both come from the caller, and nothing checks
         * that totalFee is at most originTotalFee. As doubles, amounts such as 0.1 are held as the
         * nearest binary value rather than exactly.
         */
        private double originTotalFee;
        private double totalFee;

        /**
         * The two fee arguments come last, originTotalFee before totalFee. Both are double, so
         * swapping them still compiles and silently reverses the pre- and post-discount amounts.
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

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPayWayId() {
            return payWayId;
        }

        public void setPayWayId(int payWayId) {
            this.payWayId = payWayId;
        }

        public String getPayWayName() {
            return payWayName;
        }

        public void setPayWayName(String payWayName) {
            this.payWayName = payWayName;
        }

        public double getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(double totalFee) {
            this.totalFee = totalFee;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public double getOriginTotalFee() {
            return originTotalFee;
        }

        public void setOriginTotalFee(double originTotalFee) {
            this.originTotalFee = originTotalFee;
        }

        @Override
        public String toString() {
            // Lists all eight fields for logging. Unset String fields print as null.
            return "Request{" +
                    "amount=" + amount +
                    ", couponCode='" + couponCode + '\'' +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", payWayId=" + payWayId +
                    ", payWayName='" + payWayName + '\'' +
                    ", originTotalFee='" + originTotalFee + '\'' +
                    ", totalFee=" + totalFee +
                    '}';
        }
    }

    /**
     * @param appid       应用ID
     * @param partnerid   商户号
     * @param prepayid    预支付交易会话ID
     * @param noncestr    随机字符串
     * @param timestamp   时间戳
     * @param packageMap  擴展字段
     * @param sign        签名
     * @param error       返回码
     * @param message     返回码描述信息
     * @param tokenStatus 状态码
     */
    public static class Response {
        /**
         * None of these fields has a setter. Gson fills them by reflection from the server JSON,
         * matching each key to the field name, so renaming a field stops it from being populated.
         */
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * package is a reserved word in Java and cannot name a field, so the JSON key "package" is
         * mapped onto packageMap here. Despite the name, the value is a single String, not a map.
         */
        @SerializedName("package")
        private String packageMap;
        private String sign;
        /**
         * Held as a 32-bit int, so a server value above 2147483647 would not fit in this field.
         */
        private int timestamp;
        /**
         * error, message and tokenStatus report the server's outcome and sit in the same object as
         * the payment parameters. A missing key leaves the ints at 0 and the String at null.
         */
        private int error;
        private String message;
        private int tokenStatus;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getPackageMap() {
            return packageMap;
        }

        public String getSign() {
            return sign;
        }

        public int getTimestamp() {
            return timestamp;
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
            return "Response{" +
                    "appid='" + appid + '\'' +
                    ", error=" + error +
                    ", message='" + message + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", packageMap='" + packageMap + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timestamp=" + timestamp +
                    ", tokenStatus=" + tokenStatus +
                    '}';
        }
    }
}
