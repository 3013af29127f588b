/*
 * Minimal byte-array store keyed by strings: set, get and delete.
 */
package com.quarinor.phicloud.backup;

public interface KeyValueStore {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}
