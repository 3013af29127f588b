/*
 * Callback receiving the ID of an item deleted from transfers.
 */
package com.quarinor.phicloud.listener;

/**
 * 删除接口
 */

public interface TransferDeleteListener {
    void deleteInTransferSuccess(String itemId);
}
