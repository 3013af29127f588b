/*
 * Final password-reset step: after base validation it sends mobile, messageCode and the new
 * password to resetPassword. It maps the ModeCallback outcomes to showResult codes 0 success, 1
 * failure and 2 timeout.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountPasswordFragment;
import com.quarinor.zlapp.presenter.ResetPasswordPresenter;
import com.quarinor.zlapp.presenter.view.ModeCallback;

public class AccountResetThreeFragment extends BaseAccountPasswordFragment implements ModeCallback {
    private ResetPasswordPresenter resetPasswordPresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.reset_password);
        setTipText(R.string.reset_password_tip);
    }

    @Override
    protected void initData() {
        super.initData();
        resetPasswordPresenter = new ResetPasswordPresenter(this, this);
    }

    @Override
    protected void onPasswordValid() {
        // Unlike registerAccount, no voice flag is passed here.
        resetPasswordPresenter.resetPassword(mobile, messageCode, getPassword());
    }

    @Override
    public void onDone() {
        showResult(0, R.string.reset_success);
    }

    @Override
    public void onModeChanged(int state) {
        // Code 1 for failure; the state value is not used.
        showResult(1, R.string.reset_fail);
    }

    @Override
    public void onStopped() {
        // Code 2 with the timeout message.
        showResult(2, R.string.reset_timeout);
    }
}
