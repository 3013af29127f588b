package com.quarinor.zlapp.beans;

/**
 * The router's answer to a shared Wi-Fi setting: err_code 0 means it was applied, reason says
 * why not.
 */
public class SharedRouterConfigBean {
    private int err_code;
    private String reason;

    public int getErr_code() {
        return err_code;
    }

    public String getReason() {
        return reason;
    }
}
