/*
 * Error message and code that default to an empty string and 0 when the JSON omits them.
 */
package com.quarinor.communitynative.model;

/**
 * 错误消息
 */
public class ErrorModel {
    private String msg = "";
    private int code = 0;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
