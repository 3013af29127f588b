package com.quarinor.zlapp.beans;

/**
 * The shared Wi-Fi parameters as the router reports them: enable 1 when sharing is on,
 * scheduleClose 1 when a close is pending, the shared SSID and its rate limit.
 */
public class SharedWiFiParamsFromRouterBean {
    private int enable;
    private int scheduleClose;
    /** "normal", "connecting" or "fail" */
    private String status;
    private String reason;
    private String ssid;
    private int rate;

    public int getEnable() {
        return enable;
    }

    public int getScheduleClose() {
        return scheduleClose;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRate() {
        return rate;
    }
}
