package com.quarinor.zlapp.presenter.view;

/**
 * The view of a device bind: told when the request starts and how it ended.
 */
public interface BindDeviceView {
    void onBindStart();

    void onBindSuccess();

    void onBindFail();
}
