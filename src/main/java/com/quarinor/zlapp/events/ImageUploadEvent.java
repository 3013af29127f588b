/*
 * Carries one file path string, stored as passed and read through getPath.
 */
package com.quarinor.zlapp.events;

public class ImageUploadEvent {
    private final String path;

    public ImageUploadEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
