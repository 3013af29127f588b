/*
 * Generic result with an integer code and an untyped response object.
 */
package com.quarinor.zlapp.presenter.view;

public interface ResultView {
    void onResult(int code, Object rsp);
}
