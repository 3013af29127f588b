/*
 * No fields held; only this event's type carries meaning.
 */
package com.quarinor.zlapp.events;

public class NetworkChangedEvent {
}
