/*
 * Shows progress, reports a value, hides, cancels, or selects a position.
 */
package com.quarinor.zlapp.presenter.view;

public interface ProgressView {
    void showProgress();

    void showResult(int progress);

    void hideProgress();

    void onCancel();

    void onSelect(int position);
}
