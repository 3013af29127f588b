/*
 * Carries a single msg string, settable only by reflection, having no setter.
 */
package com.quarinor.communitynative.model;

public class ShareModel {
    private String msg;

    public ShareModel() {
    }

    public String getMsg() {
        return msg;
    }
}
