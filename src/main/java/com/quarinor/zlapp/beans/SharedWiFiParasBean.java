/*
 * Serializable holder for six float values and one int type about online time and its cost, each
 * with current, maximum and minimum fields. No setter validates input, so nothing here keeps a
 * minimum at or below its maximum, or a current value between them.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

/**
 * 在线时间
 */

public class SharedWiFiParasBean implements Serializable {

    private static final long serialVersionUID = 1882011858268183527L;

    /**
     * A float keeps about seven significant digits, so a value such as 0.1 is stored only
     * approximately.
     */
    private float online_time;
    private float online_time_cost;
    private float online_time_cost_max;
    private float online_time_cost_min;
    private float online_time_max;
    private float online_time_min;
    /**
     * No constants for this type are defined here, and any int is accepted.
     */
    private int online_time_type;

    public float getOnline_time() {
        return online_time;
    }

    public void setOnline_time(float online_time) {
        this.online_time = online_time;
    }

    public float getOnline_time_cost() {
        return online_time_cost;
    }

    public void setOnline_time_cost(float online_time_cost) {
        this.online_time_cost = online_time_cost;
    }

    public float getOnline_time_cost_max() {
        return online_time_cost_max;
    }

    public void setOnline_time_cost_max(float online_time_cost_max) {
        this.online_time_cost_max = online_time_cost_max;
    }

    public float getOnline_time_cost_min() {
        return online_time_cost_min;
    }

    public void setOnline_time_cost_min(float online_time_cost_min) {
        this.online_time_cost_min = online_time_cost_min;
    }

    public float getOnline_time_max() {
        return online_time_max;
    }

    public void setOnline_time_max(float online_time_max) {
        this.online_time_max = online_time_max;
    }

    public float getOnline_time_min() {
        return online_time_min;
    }

    public void setOnline_time_min(float online_time_min) {
        this.online_time_min = online_time_min;
    }

    public int getOnline_time_type() {
        return online_time_type;
    }

    public void setOnline_time_type(int online_time_type) {
        this.online_time_type = online_time_type;
    }

    @Override
    public String toString() {
        // Floats are concatenated with a decimal point, so 2 prints as 2.0 and 1.5 as 1.5.
        return "SharedWiFiParasBean{" +
                "online_time=" + online_time +
                ", online_time_cost=" + online_time_cost +
                ", online_time_cost_max=" + online_time_cost_max +
                ", online_time_cost_min=" + online_time_cost_min +
                ", online_time_max=" + online_time_max +
                ", online_time_min=" + online_time_min +
                ", online_time_type=" + online_time_type +
                '}';
    }
}
