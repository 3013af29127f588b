package com.quarinor.zlapp.beans;

/**
 * Earnings of the shared Wi-Fi, as the server formats them.
 */
public class SharedWiFiEarningsBean extends BaseBean {
    private String today_income;
    private String total_income;
    private String fall_ratio;

    public String getToday_income() {
        return today_income;
    }

    public String getTotal_income() {
        return total_income;
    }

    public String getFall_ratio() {
        return fall_ratio;
    }
}
