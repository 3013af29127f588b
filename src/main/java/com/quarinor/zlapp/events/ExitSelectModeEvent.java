/*
 * Carries no values; receiving this type is the entire message.
 */
package com.quarinor.zlapp.events;

public class ExitSelectModeEvent {
}
