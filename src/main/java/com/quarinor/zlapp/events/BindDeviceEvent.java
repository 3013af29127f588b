package com.quarinor.zlapp.events;

/**
 * A bind request shown inside the app: title and content of the push message.
 */
public class BindDeviceEvent {
    private final String title;
    private final String content;

    public BindDeviceEvent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
