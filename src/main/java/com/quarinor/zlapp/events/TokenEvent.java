/*
 * Carries one token string set at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class TokenEvent {
    private String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
