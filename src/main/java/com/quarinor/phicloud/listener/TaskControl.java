package com.quarinor.phicloud.listener;

/**
 * 描 述：任务的控制
 */

public interface TaskControl {
    /**
     * 开始任务
     */
    void start();

    /**
     * 暂停任务
     */
    void stop();
}
