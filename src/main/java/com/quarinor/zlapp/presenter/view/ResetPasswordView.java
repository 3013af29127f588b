package com.quarinor.zlapp.presenter.view;

/**
 * The password reset screen, by mobile code or by email. Error arguments are string resource ids.
 */
public interface ResetPasswordView extends NetworkStatusView {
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

    /** The screen's loading state is its showError / dismissLoading pair. */
    @Override
    default void showLoading(int id) {
        showError(id);
    }

    @Override
    default void hideLoading() {
        dismissLoading();
    }
}
