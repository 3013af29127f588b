package com.quarinor.zlapp.presenters.callbacks;

/**
 * The signal-enhancement switch of the home page.
 */
public interface SignalSettingView {
    void onSignalEnabled();

    void onSignalStatusUpdated();
}
