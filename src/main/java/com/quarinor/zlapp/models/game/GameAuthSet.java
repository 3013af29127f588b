/*
 * Read-only holder for an authorization result, an error value and a token status, all strings
 * that only parsing can fill.
 */
package com.quarinor.zlapp.models.game;

public class GameAuthSet {

    private String error;
    private String tokenStatus;
    private String authRes;

    public String getAuthRes() {
        return authRes;
    }

    public String getError() {
        return error;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }
}
