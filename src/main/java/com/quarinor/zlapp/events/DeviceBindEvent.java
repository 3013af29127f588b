package com.quarinor.zlapp.events;

/**
 * A device-bind push: valid when it carries a usable message, success when the bind went through.
 */
public class DeviceBindEvent {
    private final String title;
    private final String content;
    private final boolean valid;
    private final boolean success;

    public DeviceBindEvent(String title, String content, boolean valid, boolean success) {
        this.title = title;
        this.content = content;
        this.valid = valid;
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isSuccess() {
        return success;
    }
}
