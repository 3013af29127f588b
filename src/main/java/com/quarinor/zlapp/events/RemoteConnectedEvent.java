/*
 * An empty event class whose instances are interchangeable, so receivers match on type.
 */
package com.quarinor.zlapp.events;

public class RemoteConnectedEvent {
}
