/*
 * Fieldless class whose type alone carries meaning; no state or behavior.
 */
package com.quarinor.zlapp.events;

public class MarkerEvent03 {
}
