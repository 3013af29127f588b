/*
 * Contract for refreshing, starting and retrying the transfer list.
 */
package com.quarinor.phicloud.transfer;

public interface TransferOperations {
	void refreshTransfers();

	void startTransfers();

	void retryTransfers();
}
