/*
 * Three argument-free notifications; onProgress carries no progress value.
 */
package com.quarinor.zlapp.presenter.view;

public interface ThreeStepCallback {
    void onStart();

    void onProgress();

    void onFinish();
}
