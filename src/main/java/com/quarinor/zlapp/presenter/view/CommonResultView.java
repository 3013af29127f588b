/*
 * Reports a typed error with text, or completion with no data.
 */
package com.quarinor.zlapp.presenter.view;

public interface CommonResultView {
    void onError(int type, String text);

    void onComplete();
}
