/*
 * Holds a text with primary and secondary flags. The constructor takes primary, then secondary,
 * then text; swapped boolean arguments still compile, so the order matters.
 */
package com.quarinor.zlapp.events;

public class TextFlagsEvent {

    private String text;

    private boolean secondaryFlag;

    private boolean primaryFlag;

    public TextFlagsEvent(boolean primaryFlag, boolean secondaryFlag, String text) {
        this.text = text;
        this.secondaryFlag = secondaryFlag;
        this.primaryFlag = primaryFlag;
    }

    public String getText() {
        return this.text;
    }

    public boolean getPrimaryFlag() {
        return this.primaryFlag;
    }

    public boolean getSecondaryFlag() {
        return this.secondaryFlag;
    }

}
