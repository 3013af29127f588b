package com.quarinor.zlapp.events;

/**
 * The edit icon of the storage page; the phone-file page enters select mode (EnterSelectModeEvent).
 */
public class EditClickEvent extends EnterSelectModeEvent {
}
