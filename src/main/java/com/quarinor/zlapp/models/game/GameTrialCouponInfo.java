/*
 * Holder for a trial coupon's name, number of effective days and effective date, all kept as
 * strings. The constructor sets them once, and unlike GameDiscountCouponInfo the class has no
 * setters and no selection flag.
 */
package com.quarinor.zlapp.models.game;

public class GameTrialCouponInfo {


    public GameTrialCouponInfo(String name, String effectiveDays, String effectiveDate) {
        this.name = name;
        this.effectiveDays = effectiveDays;
        this.effectiveDate = effectiveDate;
    }

    private String name;

    private String effectiveDays;

    private String effectiveDate;

    public String getName() {
        return name;
    }

    public String getEffectiveDays() {
        return effectiveDays;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    @Override
    public String toString() {
        return "GameTrialCouponInfo{" +
                "name='" + name + '\'' +
                ", effectiveDays='" + effectiveDays + '\'' +
                ", effectiveDate='" + effectiveDate + '\'' +
                '}';
    }
}
