/*
 * Serializable carrier, extending BaseBean, for a list of SharedWiFiParasBean entries.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedWiFiBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 3341067773514346797L;
    private ArrayList<SharedWiFiParasBean> userParas;

    public ArrayList<SharedWiFiParasBean> getUserParas() {
        return userParas;
    }

    public void setUserParas(ArrayList<SharedWiFiParasBean> userParas) {
        this.userParas = userParas;
    }

    @Override
    public String toString() {
        // ArrayList's toString prints each element through SharedWiFiParasBean.toString, and a
        // null list prints as null.
        return "SharedWiFiBean{" +
                "userParas=" + userParas +
                '}';
    }
}
