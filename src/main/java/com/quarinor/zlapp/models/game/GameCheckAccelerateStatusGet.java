/*
 * Read-only holder for the result of an acceleration status check. Unlike GameAuthGet, the status,
 * error and token fields are ints, so a key missing from the parsed JSON reads as 0 rather than
 * null; only message can be null.
 */
package com.quarinor.zlapp.models.game;

public class GameCheckAccelerateStatusGet {

    private int accelerateStatus;
    private int error;
    private String message;
    private int tokenStatus;

    public int getAccelerateStatus() {
        return accelerateStatus;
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
        return "GameCheckAccelerateStatusGet{" +
                "accelerateStatus=" + accelerateStatus +
                ", error=" + error +
                ", message='" + message + '\'' +
                ", tokenStatus=" + tokenStatus +
                '}';
    }
}
