/*
 * Passes id, imgId, title and summary unchanged to MainItemBean's constructor, adding nothing.
 */
package com.quarinor.phicloud.bean;

public class MyItemBean extends MainItemBean {
    public MyItemBean(int id, int imgId, String title, String summary) {
        super(id, imgId, title, summary);
    }
}
