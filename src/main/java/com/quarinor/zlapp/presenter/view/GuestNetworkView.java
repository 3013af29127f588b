package com.quarinor.zlapp.presenter.view;

/**
 * The guest network screen: the result of reading or changing the guest network. id and code tell
 * which request it was.
 */
public interface GuestNetworkView {
    void onGuestNetworkSuccess(int id, Object result);

    void onGuestNetworkFail(int code, String msg);

    void onGuestNetworkTimeout(int code, String msg);
}
