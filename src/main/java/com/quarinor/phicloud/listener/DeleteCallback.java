/*
 * Callback signalling that a delete has finished.
 */
package com.quarinor.phicloud.listener;

public interface DeleteCallback {
    void deleteComplete();
}
