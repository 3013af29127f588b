/*
 * Pairs display text with an int value; the two fields are set independently and never derived
 * from each other here.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

/**
 * 拖拽跳跃进度条的时候的值
 *
 */

public class SeekLimitBean implements Serializable {
    private String showSeek;
    private int realSeek;

    public String getShowSeek() {
        return showSeek;
    }

    public void setShowSeek(String showSeek) {
        this.showSeek = showSeek;
    }

    public int getRealSeek() {
        return realSeek;
    }

    public void setRealSeek(int realSeek) {
        this.realSeek = realSeek;
    }
}
