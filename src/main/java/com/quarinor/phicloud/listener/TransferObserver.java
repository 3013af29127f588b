/*
 * Observer told of a TransferItem update along with a path.
 */
package com.quarinor.phicloud.listener;

import com.quarinor.phicloud.bean.TransferItem;

public interface TransferObserver {
    void observerUpData(final TransferItem item, String path);
}
