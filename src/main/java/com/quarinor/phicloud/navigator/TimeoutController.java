/*
 * Contract for starting a timeout thread for a TransferTask and clearing it.
 */
package com.quarinor.phicloud.navigator;

import com.quarinor.phicloud.listener.TransferTask;

/**
 * 超时监控器
 */

public interface TimeoutController {
    void startTimeoutThread(TransferTask transferTask);

    void clearTimeoutThread();
}
