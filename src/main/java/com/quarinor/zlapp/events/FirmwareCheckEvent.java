/*
 * Marker type with no fields; only its class carries meaning.
 */
package com.quarinor.zlapp.events;

public class FirmwareCheckEvent {
}
