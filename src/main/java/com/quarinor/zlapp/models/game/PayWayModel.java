/*
 * Simple mutable holder for a payment method's icon URL, name and selection flag, with a getter
 * and setter for each. Unlike PayWay it carries no id and is not parcelable. Nothing ties one
 * entry's flag to the others, so keeping a single selection is up to the caller.
 */
package com.quarinor.zlapp.models.game;

/**
 * Function：用于返回支付方式
 */

public class PayWayModel {

    private boolean selelct;
    private String iconUrl;
    private String payWayName;

    public boolean isSelelct() {
        return selelct;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public void setSelelct(boolean selelct) {
        this.selelct = selelct;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPayWayName(String payWayName) {
        this.payWayName = payWayName;
    }

    @Override
    public String toString() {
        return "PayWayModel{" +
                "selelct=" + selelct +
                ", iconUrl='" + iconUrl + '\'' +
                ", payWayName='" + payWayName + '\'' +
                '}';
    }
}
