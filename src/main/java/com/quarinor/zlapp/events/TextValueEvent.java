/*
 * Holds a string that stays null until setText is first called.
 */
package com.quarinor.zlapp.events;

public class TextValueEvent {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

}
