package com.quarinor.zlapp.presenter.view;

/**
 * The password reset screen, by mobile code or by email. Error arguments are string resource ids;
 * switchPage moves to the given step.
 */
public interface ResetPasswordView {
    void switchPage(int page);

    void onMobileChecked(boolean isRegistered);

    void onMsgCodeSent();

    void onMsgCodeFailed();

    void onMsgCodeTimeout();

    void onResetSuccess();

    void onResetError(int errorId);

    void onResetTimeout();

    void onEmailResetSuccess();

    void onEmailResetError(int errorId);

    void onEmailResetTimeout();

    void showError(int resId);

    void dismissLoading();
}
