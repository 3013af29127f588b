package com.quarinor.zlapp.control.callback;

/**
 * The end of an attempt to reconnect the phone to the device.
 */
public interface ReconnectCallback {
    void onConnectSuccess();

    void onConnectFailure();
}
