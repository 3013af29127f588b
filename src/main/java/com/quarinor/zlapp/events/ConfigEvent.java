/*
 * Holds one TransferTask reference, given to the constructor and replaceable through setConfig;
 * getConfig returns whichever was stored last.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.backup.TransferTask;

public class ConfigEvent {
    private TransferTask config;

    public ConfigEvent(TransferTask config) {
        this.config = config;
    }

    public TransferTask getConfig() {
        return config;
    }

    public void setConfig(TransferTask config) {
        this.config = config;
    }
}
