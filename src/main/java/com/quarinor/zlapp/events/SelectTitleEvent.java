/*
 * Immutable event carrying a title and a right-hand text, both fixed at construction.
 * SelectedCountEvent extends it without adding fields.
 */
package com.quarinor.zlapp.events;

public class SelectTitleEvent {
    private final String title;
    private final String rightText;

    public SelectTitleEvent(String title, String rightText) {
        this.title = title;
        this.rightText = rightText;
    }

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }
}
