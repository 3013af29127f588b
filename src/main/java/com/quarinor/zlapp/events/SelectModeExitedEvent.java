/*
 * Holds no state, so posting any instance signals the same thing.
 */
package com.quarinor.zlapp.events;

public class SelectModeExitedEvent {
}
