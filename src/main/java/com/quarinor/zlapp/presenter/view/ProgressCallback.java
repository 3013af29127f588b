/*
 * One progress method taking three ints (title, percent, total), plus five argument-free
 * notifications.
 */
package com.quarinor.zlapp.presenter.view;

public interface ProgressCallback {
    void onRequestStarted();

    void onProgress(int title, int percent, int total);

    void onPaused();

    void onDone();

    void onCancelled();

    void onRetry();
}
