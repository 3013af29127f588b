package com.quarinor.zlapp.events;

/**
 * The upload button of the phone-file page; the storage page opens the one-key backup (OneKeyBackupEvent).
 */
public class UploadImageClickEvent extends OneKeyBackupEvent {
}
