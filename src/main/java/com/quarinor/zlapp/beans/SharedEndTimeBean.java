package com.quarinor.zlapp.beans;

/**
 * When the current Wi-Fi sharing period ends.
 */
public class SharedEndTimeBean extends BaseBean {
    private String end_time;

    public String getEnd_time() {
        return end_time;
    }
}
