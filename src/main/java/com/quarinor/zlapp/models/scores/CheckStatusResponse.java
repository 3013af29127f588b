/*
 * Response to a check-in status query that nests the status in a Status object beside the error
 * code, message and token status. toString embeds Status.toString for the data part.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 获取签到状态响应实题
 */

public class CheckStatusResponse {
    /**
     * Stays null until filled, so getData() may return null and callers should check it before
     * calling getStatus().
     */
    private Status data;
    private int error;
    private String message;
    private int tokenStatus;

    @Override
    public String toString() {
        return "CheckStatusResponse{" +
            "data=" + data +
            ", error=" + error +
            ", message='" + message + '\'' +
            ", tokenStatus=" + tokenStatus +
            '}';
    }

    public Status getData() {
        return data;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    /**
     * Holds a single int status; the outer class exposes it only through getData().
     */
    public static class Status {
        private int status;

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "Status{" +
                "status=" + status +
                '}';
        }
    }
}
