/*
 * Base for cancelable transfer tasks, each carrying a public task ID set at construction.
 */
package com.quarinor.phicloud.listener;

public abstract class TransferTask implements Cancelable {
    public long taskId;

    public TransferTask(long taskId) {
        this.taskId = taskId;
    }
}
