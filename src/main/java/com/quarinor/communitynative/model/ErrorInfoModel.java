/*
 * Error reply with a message and a code; msg is null and code is 0 when the keys are absent.
 */
package com.quarinor.communitynative.model;

public class ErrorInfoModel {
    private String msg;
    private int code;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
