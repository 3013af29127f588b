package com.quarinor.zlapp.beans;

/**
 * Shared Wi-Fi state of a router on the server; status_code 1 means sharing is being shut down.
 */
public class SharedStatusBean extends BaseBean {
    private int status_code;

    public int getStatus_code() {
        return status_code;
    }
}
