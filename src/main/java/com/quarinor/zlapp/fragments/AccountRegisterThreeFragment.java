/*
 * Final registration step: once the base class accepts the password, it calls registerAccount with
 * the inherited mobile, messageCode and isVoice. It then maps the three StopModeCallback outcomes
 * to showResult codes 0 success, 1 failure and 2 timeout.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountPasswordFragment;
import com.quarinor.zlapp.presenter.RegisterPresenter;
import com.quarinor.zlapp.presenter.view.StopModeCallback;

public class AccountRegisterThreeFragment extends BaseAccountPasswordFragment implements StopModeCallback {
    private RegisterPresenter passwordPresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.register);
        setTipText(R.string.set_password_tip);
    }

    @Override
    protected void initData() {
        super.initData();
        passwordPresenter = new RegisterPresenter(this, this);
    }

    @Override
    protected void onPasswordValid() {
        passwordPresenter.registerAccount(mobile, messageCode, getPassword(), isVoice);
    }

    @Override
    public void onDone() {
        // Result code 0 with the success message.
        showResult(0, R.string.register_success);
    }

    @Override
    public void onModeChanged(int state) {
        // Code 1 for any failure; the state value is not used.
        showResult(1, R.string.register_fail);
    }

    @Override
    public void onStopped() {
        // Code 2 with the timeout message.
        showResult(2, R.string.register_timeout);
    }
}
