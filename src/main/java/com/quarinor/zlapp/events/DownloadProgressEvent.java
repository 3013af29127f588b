/*
 * Immutable snapshot of download progress; all three values are fixed when the event is built.
 */
package com.quarinor.zlapp.events;

/**
 * Firmware download progress: sizes in KB and the percentage.
 */
public class DownloadProgressEvent {
    private final long downloadedSize;
    private final long totalSize;
    private final int progress;

    /**
     * Progress is taken as given, not computed from the sizes; 512 of 2048 would correspond to 25.
     */
    public DownloadProgressEvent(long downloadedSize, long totalSize, int progress) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.progress = progress;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getProgress() {
        return progress;
    }
}
