/*
 * Plain holder of the openId, customerName and headimgurl values, set and read through its
 * accessors with no checks, so any field may stay null.
 */
package com.torretro.wskcss.bean;

/**
 * The app's user as sent to the customer-service server (open/customer/update).
 */
public class UserInfo {

    private String openId;
    private String customerName;
    private String headimgurl;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
