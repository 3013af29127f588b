/*
 * Marker type with no data; only its type signals anything.
 */
package com.quarinor.zlapp.events;

public class FirmwareUpgradeResultEvent {
}
