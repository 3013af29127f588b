/*
 * Carries one title string set at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class TitleEvent {
    private String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
