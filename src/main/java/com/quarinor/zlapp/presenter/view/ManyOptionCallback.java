/*
 * Eleven notifications: seven carry a single int (index, level, mode, number or status) and four
 * take no arguments. The WiFi-info notification itself carries no data.
 */
package com.quarinor.zlapp.presenter.view;

public interface ManyOptionCallback {
    void onWifiInfoLoaded();

    void onSelect(int index);

    void onEnd();

    void onLevelChange(int level);

    void onModeChange(int mode);

    void onNumberChange(int number);

    void onOpen();

    void onOpenIndex(int index);

    void onPaused();

    void onPauseIndex(int index);

    void onStatusChange(int status);
}
