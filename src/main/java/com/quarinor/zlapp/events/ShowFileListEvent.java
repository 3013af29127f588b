package com.quarinor.zlapp.events;

/**
 * The phone-file page switched to its list; the storage page shows its edit icon (ShowEditEvent).
 */
public class ShowFileListEvent extends ShowEditEvent {
}
