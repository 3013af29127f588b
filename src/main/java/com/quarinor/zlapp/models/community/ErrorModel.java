/*
 * Carries a single message string, which is read through getMsg and never assigned here.
 */
package com.quarinor.zlapp.models.community;

public class ErrorModel {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
