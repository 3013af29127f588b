package com.quarinor.zlapp.events;

public class UrlEvent {
    private String url;

    /**
     * Url string is stored unchanged; it is not parsed or validated.
     */
    public UrlEvent(String u) {
        this.url = u;
    }

    public String getUrl() {
        return url;
    }
}
