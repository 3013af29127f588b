/*
 * Contract for loading, reloading and clearing a list of items.
 */
package com.quarinor.phicloud.transfer;

public interface FileListOperations {
	void loadItems();

	void reloadItems();

	void clearItems();
}
