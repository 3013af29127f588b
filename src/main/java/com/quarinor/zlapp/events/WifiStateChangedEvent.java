/*
 * A fieldless event type, so receivers learn nothing beyond its class.
 */
package com.quarinor.zlapp.events;

public class WifiStateChangedEvent {
}
