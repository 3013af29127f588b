/*
 * Carries one url string set at construction; it is not parsed or checked.
 */
package com.quarinor.zlapp.events;

public class UrlEvent {
    private String url;

    public UrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
