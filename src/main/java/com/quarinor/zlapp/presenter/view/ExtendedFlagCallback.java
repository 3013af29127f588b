/*
 * Adds a method taking an int and two strings on top of the FlagStringCallback methods it
 * inherits.
 */
package com.quarinor.zlapp.presenter.view;

public interface ExtendedFlagCallback extends FlagStringCallback {
    void onStringPair(int count, String name, String ssid);
}
