/*
 * Collects the seven string values needed to start a WeChat payment: app id, partner id, prepay
 * id, package, nonce, timestamp and signature. Unlike the response models it has a setter for each
 * field, so code fills it one value at a time and then reads the values back through the getters.
 * Nothing checks that every field was set, so any unset field stays null.
 */
package com.quarinor.zlapp.models.game;

/**
 * 调用微信支付接口的参数
 */

public class CallWxPayParamsModel {

    private String appId;

    private String partnerId;

    private String prePayId;

    /**
     * Holds one plain string value; no map structure is kept here.
     */
    private String packageMap;

    private String noncestr;

    /**
     * Stored as a string, so a numeric timestamp must be converted by the caller before it calls
     * setTimeStamp.
     */
    private String timeStamp;

    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrePayId() {
        return prePayId;
    }

    public String getPackageMap() {
        return packageMap;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPrePayId(String prePayId) {
        this.prePayId = prePayId;
    }

    public void setPackageMap(String packageMap) {
        this.packageMap = packageMap;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }


    @Override
    public String toString() {
        return "CallWxPayParamsModel{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prePayId='" + prePayId + '\'' +
                ", packageMap='" + packageMap + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
