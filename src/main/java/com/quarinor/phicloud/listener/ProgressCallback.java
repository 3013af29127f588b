/*
 * Callback receiving a single integer progress value.
 */
package com.quarinor.phicloud.listener;

public interface ProgressCallback {

    void onProgress(int progress);
}
