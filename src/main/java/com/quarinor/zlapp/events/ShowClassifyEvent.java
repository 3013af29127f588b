package com.quarinor.zlapp.events;

/**
 * The phone-file page switched to its classified grid; the storage page hides its edit icon (HideEditEvent).
 */
public class ShowClassifyEvent extends HideEditEvent {
}
