/*
 * Read-only check-in status reply holding a status code, a score and a token status, all ints with
 * no setters. Ints not filled read as 0.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * Check in status returned by the server
 */

public class CheckInStatusResponse {

    private int checkInStatus;

    private int scores;

    private int tokenStatus;

    public int getCheckInStatus() {
        return checkInStatus;
    }

    public int getScores() {
        return scores;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    /**
     * Prints the three fields in declaration order.
     */
    @Override
    public String toString() {
        return "CheckInStatusResponse{" +
            "checkInStatus=" + checkInStatus +
            ", scores=" + scores +
            ", tokenStatus=" + tokenStatus +
            '}';
    }
}
