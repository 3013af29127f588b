/*
 * Read-only result of a check-in request: check-in status, error code and message, the scores
 * after checking in, and a token status. There are no setters or constructor, so outside code can
 * only read the fields; ints not filled read as 0 and errMsg as null.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 签到请求后服务器返回结构
 *
 */

public class CheckInResponse {

    // Check in status
    private int checkInStatus;

    // Error Message
    private String errMsg;

    // Error code
    private int error;

    // Service scores after checking in;
    private int scores;

    // Record validity
    private int tokenStatus;

    public int getCheckInStatus() {
        return checkInStatus;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getError() {
        return error;
    }

    public int getScores() {
        return scores;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    /**
     * Prints all five fields in declaration order, quoting errMsg.
     */
    @Override
    public String toString() {
        return "CheckInResponse{" +
            "checkInStatus=" + checkInStatus +
            ", errMsg='" + errMsg + '\'' +
            ", error=" + error +
            ", scores=" + scores +
            ", tokenStatus=" + tokenStatus +
            '}';
    }
}
