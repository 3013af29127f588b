/*
 * Observer registry for transfers: observers are added and removed, and onTransferUpdate passes an
 * item and path on to them.
 */
package com.quarinor.phicloud.listener;

import com.quarinor.phicloud.bean.TransferItem;

public interface TransferRegistry {
    /**
     * 注册
     */
    void addObserver(TransferObserver observer);

    /**
     * 反注册
     */
    void removeObserver(TransferObserver observer);

    /**
     * 数据修改
     */
    void onTransferUpdate(TransferItem item, String path);
}
