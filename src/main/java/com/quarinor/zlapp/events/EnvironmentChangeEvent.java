/*
 * Marker type with no fields; receivers react to its class alone.
 */
package com.quarinor.zlapp.events;

public class EnvironmentChangeEvent {
}
