/*
 * Carries one path string set at construction, with no setter or validation.
 */
package com.quarinor.zlapp.events;

public class PathEvent {
    private String path;

    public PathEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
