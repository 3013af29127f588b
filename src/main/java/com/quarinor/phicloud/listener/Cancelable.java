/*
 * Single-method contract for stopping a running task.
 */
package com.quarinor.phicloud.listener;

/**
 * 描 述：任务取消监听
 */

public interface Cancelable {
    void cancel();
}
