/*
 * Shows toasts, messages and titles, navigates back, or calls onRefresh3.
 */
package com.quarinor.zlapp.presenter.view;

public interface ToastView {
    void showToast(String text);

    void onBack();

    void showMessage(String message);

    void showTitle(String title);

    void onRefresh3();
}
