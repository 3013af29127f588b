/*
 * Carries one avatar path string, set only by the constructor.
 */
package com.quarinor.communitynative.events;

/**
 * 通知H5改变Avatar.
 */

public class ChangeAvatarEvent {

    public String getPath() {
        return path;
    }

    private String path;

    public ChangeAvatarEvent(String path) {
        this.path = path;
    }
}
