/*
 * Carries a single msg string, settable only by reflection, having no setter.
 */
package com.quarinor.communitynative.model;

public class ReportModel {
    private String msg;

    public ReportModel() {
    }

    public String getMsg() {
        return msg;
    }
}
