/*
 * Empty class; an instance signals only by being this type.
 */
package com.quarinor.zlapp.events;

public class AutoBackupStoppedEvent {

}
