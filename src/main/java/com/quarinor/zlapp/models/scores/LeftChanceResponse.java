/*
 * Reply reporting a user's remaining chances and total scores, plus error code, message and token
 * status.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 服务器返回的实体
 */

public class LeftChanceResponse {

    // Error Code
    private int error;

    // Remaining chances
    private int leftChance;

    // Error message
    private String message;

    // Record validity
    private int tokenStatus;

    // User points
    private int userTotalScores;

    /**
     * Arguments come as error, total scores, then remaining chances, unlike field order; message
     * stays null and tokenStatus 0.
     */
    public LeftChanceResponse(int error, int userTotalScores, int leftChance) {
        this.userTotalScores = userTotalScores;
        this.leftChance = leftChance;
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public int getLeftChance() {
        return leftChance;
    }

    public String getMessage() {
        return message;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    public int getUserTotalScores() {
        return userTotalScores;
    }

    /**
     * The label for userTotalScores is printed as userTotalScore.
     */
    @Override
    public String toString() {
        return "LeftChanceResponse{" +
            "error=" + error +
            ", leftChance=" + leftChance +
            ", message='" + message + '\'' +
            ", tokenStatus=" + tokenStatus +
            ", userTotalScore=" + userTotalScores +
            '}';
    }
}
