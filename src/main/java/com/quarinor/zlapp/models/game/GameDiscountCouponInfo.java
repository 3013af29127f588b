/*
 * Mutable model for one discount coupon. The name, discount and effective start and end dates are
 * plain strings, set by the constructor or by the setters, and a selection flag starts false.
 * Nothing here parses or compares the dates or the discount, so a caller that needs only currently
 * valid coupons must check that itself.
 */
package com.quarinor.zlapp.models.game;

public class GameDiscountCouponInfo {

    public GameDiscountCouponInfo(String name, String discount, String effectiveStartDate, String effectiveEndDate) {
        this.name = name;
        this.discount = discount;
        this.effectiveStartDate = effectiveStartDate;
        this.effectiveEndDate = effectiveEndDate;
    }

    private String name;
    private String discount;
    private String effectiveStartDate;
    private String effectiveEndDate;

    /**
     * The selection state lives on the coupon object, so every holder of the same instance sees a
     * change made through setSelected.
     */
    private boolean isSelected = false;

    public String getName() {
        return name;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public String getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setEffectiveStartDate(String effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public void setEffectiveEndDate(String effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "GameDiscountCouponInfo{" +
                "name='" + name + '\'' +
                ", discount='" + discount + '\'' +
                ", effectiveStartDate='" + effectiveStartDate + '\'' +
                ", effectiveEndDate='" + effectiveEndDate + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
