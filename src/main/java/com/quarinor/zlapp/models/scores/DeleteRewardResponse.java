/*
 * Reply to a reward deletion, carrying an error code, a message and a token status, with getters
 * only.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 服务器响应实体
 */

public class DeleteRewardResponse {
    // Error Code
    private int error;
    // message
    private String message;
    // Record validity
    private int tokenStatus;


    /**
     * Arguments come as token status then error, the reverse of field order; message is left null.
     */
    public DeleteRewardResponse(int tokenStatus, int error) {
        this.tokenStatus = tokenStatus;
        this.error = error;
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

    @Override
    public String toString() {
        return "DeleteRewardResponse{" +
            "error=" + error +
            ", message='" + message + '\'' +
            ", tokenStatus=" + tokenStatus +
            '}';
    }
}
