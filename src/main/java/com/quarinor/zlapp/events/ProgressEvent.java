/*
 * Carries one int progress value set at construction; no range is enforced.
 */
package com.quarinor.zlapp.events;

public class ProgressEvent {
    private int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
