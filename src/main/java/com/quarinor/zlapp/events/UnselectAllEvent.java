package com.quarinor.zlapp.events;

/**
 * Posted by the storage page to clear the selection; the phone-file page takes it as a DeselectAllEvent.
 */
public class UnselectAllEvent extends DeselectAllEvent {
}
