/*
 * Marker event with no fields; only its type signals subscribers.
 */
package com.quarinor.zlapp.events;

public class RefreshAddressEvent {
}
