/*
 * Holds one string fixed at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class TextEvent2 {

    private String text;

    public TextEvent2(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
