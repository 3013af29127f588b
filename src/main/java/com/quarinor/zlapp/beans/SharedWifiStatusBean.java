/*
 * Holds a list of per-device status records on top of BaseBean. The list has package access, so
 * classes in this package can read it directly.
 */
package com.quarinor.zlapp.beans;

import java.util.List;

/**
 * 获取分享wifi状态
 */

public class SharedWifiStatusBean extends BaseBean {


    private static final long serialVersionUID = -9090263215765523603L;
    List<SharedWifiStatusSonBean> data;

    public List<SharedWifiStatusSonBean> getData() {
        return data;
    }

    public void setData(List<SharedWifiStatusSonBean> data) {
        this.data = data;
    }
}
