/*
 * Holds an enabled flag and a text string, both set only through setters; a fresh instance has
 * false and null.
 */
package com.quarinor.zlapp.events;

public class SettingEvent {
    private boolean enabled;
    private String text;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
