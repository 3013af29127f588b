/*
 * Two argument-free outcomes, and neither one carries a reason or a code.
 */
package com.quarinor.zlapp.presenter.view;

public interface LogoutCallback {
    void logoutFail();

    void logoutOK();
}
