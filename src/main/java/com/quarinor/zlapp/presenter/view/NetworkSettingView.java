/*
 * Receives network setting changes for mode, channel and SSID, plus a refresh signal.
 */
package com.quarinor.zlapp.presenter.view;

public interface NetworkSettingView {
    /**
     * Type values 1–3 and state values 11–14 do not overlap, so a single int cannot be mistaken
     * for both.
     */
    int TYPE_WIRED = 1;
    int TYPE_WIRELESS = 2;
    int TYPE_MIXED = 3;

    int STATE_DISCONNECTED = 11;
    int STATE_CONNECTING = 12;
    int STATE_CONNECTED = 13;
    int STATE_FAILED = 14;

    void onModeChanged(int mode);

    void onChannelChanged(int channel);

    void onSsidChanged(String ssid);

    void onRefresh();
}
