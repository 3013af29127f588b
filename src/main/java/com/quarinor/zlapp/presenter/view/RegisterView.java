package com.quarinor.zlapp.presenter.view;

/**
 * The account registration screen: results of the mobile check, the SMS or voice code and the
 * registration itself. Error arguments are string resource ids.
 */
public interface RegisterView extends NetworkStatusView {
    void onRegisterSuccess();

    void onRegisterError(int errorId);

    void onRegisterTimeout();

    void onMobileCheckResult(boolean isRegistered, boolean useVoice);

    void onMsgCodeSent();

    void onMsgCodeFailed();

    void onVoiceCodeSent();

    void onVoiceCodeFailed();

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
