/*
 * Reply to an initialization request holding only an error code and message, with getters and a
 * toString for logging.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 初始化响应实体
 */

public class InitialModelResponse {
    // Error message
    private String errMsg;
    // Error code
    private int error;

    public String getErrMsg() {
        return errMsg;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return "InitialModelResponse{" +
            "errMsg='" + errMsg + '\'' +
            ", error=" + error +
            '}';
    }
}
