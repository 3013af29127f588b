package com.quarinor.zlapp.events;

/**
 * A long press on a phone file; the storage page shows select mode (EnterSelectModeEvent).
 */
public class FileLongClickEvent extends EnterSelectModeEvent {
}
