package com.quarinor.zlapp.presenters.callbacks;

/**
 * The home page's connection state: the phone's network changing, and logging in to the router.
 */
public interface NetworkStatusView {
    void onNetworkChanged(int networkType);

    void openLoginIfNeeded();

    void showAutoLogin();

    void onLoginSuccess();

    void onLoginFail(int errCode);

    void onEmptyCallback();
}
