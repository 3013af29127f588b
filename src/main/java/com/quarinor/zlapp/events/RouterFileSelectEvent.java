/*
 * Wraps one RouterSmbFile given to the constructor; there is no setter, so the reference stays
 * fixed.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.RouterSmbFile;

public class RouterFileSelectEvent {
    private RouterSmbFile file;

    public RouterFileSelectEvent(RouterSmbFile file) {
        this.file = file;
    }

    public RouterSmbFile getFile() {
        return file;
    }
}
