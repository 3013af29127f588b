/*
 * Carries one RouterSmbFile reference, set at construction and returned as the same object by
 * getFile.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.RouterSmbFile;

public class RouterFileEvent {
    private RouterSmbFile file;

    public RouterFileEvent(RouterSmbFile f) {
        this.file = f;
    }

    public RouterSmbFile getFile() {
        return file;
    }
}
