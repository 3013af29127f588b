/*
 * Read-only holder for an authorization status, an error value and a token status, all strings; it
 * has no setters, so only parsing fills them.
 */
package com.quarinor.zlapp.models.game;

public class GameAuthGet {

    private String authStatus;

    private String error;
    private String tokenStatus;

    public String getAuthStatus() {
        return authStatus;
    }

    public String getError() {
        return error;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }
}
