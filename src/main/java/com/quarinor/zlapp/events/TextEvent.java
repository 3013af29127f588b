/*
 * Has no explicit constructor, so text stays null until setText is called.
 */
package com.quarinor.zlapp.events;

public class TextEvent {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
