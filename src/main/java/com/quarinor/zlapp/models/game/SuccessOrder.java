/*
 * One completed order: item name, effective and expiry dates, order number and pay time as
 * strings, plus an int service status. Each string field has a plain getter and setter, but the
 * status is exposed only through getType and setType, which read and write serviceStatus.
 */
package com.quarinor.zlapp.models.game;

public class SuccessOrder {

    private String itemEffectiveDate;
    private String itemExpireDate;
    private String itemName;
    private String orderNum;
    private String payTime;
    private int serviceStatus;

    /**
     * Parsing fills serviceStatus by its field name, and this returns that same value, or 0 if the
     * key was absent.
     */
    public int getType() {
        return serviceStatus;
    }

    public void setType(int type) {
        this.serviceStatus = type;
    }

    public void setItemEffectiveDate(String itemEffectiveDate) {
        this.itemEffectiveDate = itemEffectiveDate;
    }

    public void setItemExpireDate(String itemExpireDate) {
        this.itemExpireDate = itemExpireDate;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getItemEffectiveDate() {
        return itemEffectiveDate;
    }

    public String getItemExpireDate() {
        return itemExpireDate;
    }

    public String getItemName() {
        return itemName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPayTime() {
        return payTime;
    }

    /**
     * toString prints serviceStatus under its field name, not under "type".
     */
    @Override
    public String toString() {
        return "SuccessOrder{" +
                "itemEffectiveDate='" + itemEffectiveDate + '\'' +
                ", itemExpireDate='" + itemExpireDate + '\'' +
                ", itemName='" + itemName + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", payTime='" + payTime + '\'' +
                ", serviceStatus=" + serviceStatus +
                '}';
    }
}
