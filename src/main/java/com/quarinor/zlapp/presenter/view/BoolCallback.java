/*
 * One-method listener that receives a single boolean flag.
 */
package com.quarinor.zlapp.presenter.view;

public interface BoolCallback {
    void onResult(boolean flag);
}
