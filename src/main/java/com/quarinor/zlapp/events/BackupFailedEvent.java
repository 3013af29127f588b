package com.quarinor.zlapp.events;

/**
 * Posted by BackupManager when a backup fails; the backup screen takes it as a BackupFailEvent.
 */
public class BackupFailedEvent extends BackupFailEvent {
}
