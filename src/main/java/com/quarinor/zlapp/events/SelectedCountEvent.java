package com.quarinor.zlapp.events;

/**
 * The phone-file page reports its selection count; the storage page shows it as a SelectTitleEvent.
 */
public class SelectedCountEvent extends SelectTitleEvent {

    public SelectedCountEvent(String title, String rightText) {
        super(title, rightText);
    }
}
