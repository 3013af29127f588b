/*
 * Immutable event holding an upload figure and a download figure as longs. The code attaches no
 * unit to either.
 */
package com.quarinor.zlapp.events;

public class SpeedEvent {
    private final long upload;
    private final long download;

    public SpeedEvent(long upload, long download) {
        this.upload = upload;
        this.download = download;
    }

    public long getUpload() {
        return upload;
    }

    public long getDownload() {
        return download;
    }
}
