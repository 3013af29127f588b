/*
 * Second password-reset step: the message-code base class drives the UI, and its send, resend and
 * verify hooks map onto ResetPasswordPresenter calls. Results go through onFlag and onFlagString
 * to base handlers. onDone moves to AccountResetThreeFragment, and onLevelChange calls
 * navigateNext with null and the level.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountMessageCodeFragment;
import com.quarinor.zlapp.presenter.ResetPasswordPresenter;
import com.quarinor.zlapp.presenter.view.ExtendedBoolCallback;

public class AccountResetTwoFragment extends BaseAccountMessageCodeFragment implements ExtendedBoolCallback {
    private ResetPasswordPresenter resetCodePresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.reset_password);
    }

    @Override
    protected void initData() {
        super.initData();
        resetCodePresenter = new ResetPasswordPresenter(this, this);
    }

    @Override
    protected void sendCode(boolean isVoice) {
        // false marks this step's request, as opposed to true in AccountResetOneFragment.
        resetCodePresenter.requestResetCode(false, mobile, isVoice);
    }

    @Override
    protected void resendCode(boolean isVoice) {
        // Repeats step one's resetBy with the inherited graphCode and captchaId, but with false
        // and the chosen voice mode.
        resetCodePresenter.resetBy(false, mobile, graphCode, captchaId, isVoice);
    }

    @Override
    protected void onCodeValid() {
        resetCodePresenter.verifyResetCode(mobile, getMessageCode(), isVoice);
    }

    @Override
    public void onFlag(int resultCode, boolean success) {
        // Unlike registration, the send result goes to handleCheckResult along with the success
        // flag.
        handleCheckResult(resultCode, success);
    }

    @Override
    public void onFlagString(int resultCode, boolean success, String whatever) {
        handleVerifyResult(resultCode, success);
    }

    @Override
    public void onDone() {
        // -1 pairs with a real next fragment; onLevelChange passes null and the level.
        navigateNext(new AccountResetThreeFragment(), -1);
    }

    @Override
    public void onLevelChange(int level) {
        navigateNext(null, level);
    }
}
