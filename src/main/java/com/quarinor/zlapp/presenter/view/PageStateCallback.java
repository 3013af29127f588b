/*
 * Four argument-free notifications that carry no payload.
 */
package com.quarinor.zlapp.presenter.view;

public interface PageStateCallback {
    void onPrev();

    void onNext();

    void onRetry();

    void onSkip();
}
