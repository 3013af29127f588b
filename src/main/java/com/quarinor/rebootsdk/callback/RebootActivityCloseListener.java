/*
 * Single callback for closing the reboot activity, with a flag saying whether a reconnect tip is
 * needed.
 */
package com.quarinor.rebootsdk.callback;

public interface RebootActivityCloseListener {
	 void onCloseRebootActivity(boolean needTipsForReconnect);
}
