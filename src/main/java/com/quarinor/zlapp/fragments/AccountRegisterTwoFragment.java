/*
 * Second registration step: the message-code base class drives the UI, and its send, resend and
 * verify hooks map onto RegisterPresenter calls. Presenter results come back through onFlag and
 * onFlagString to base handlers. onDone moves to AccountRegisterThreeFragment, and onLevelChange
 * hands navigateNext a null fragment with the level.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountMessageCodeFragment;
import com.quarinor.zlapp.presenter.RegisterPresenter;
import com.quarinor.zlapp.presenter.view.ExtendedBoolCallback;

public class AccountRegisterTwoFragment extends BaseAccountMessageCodeFragment implements ExtendedBoolCallback {
    private RegisterPresenter codePresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.register);
    }

    @Override
    protected void initData() {
        super.initData();
        codePresenter = new RegisterPresenter(this, this);
    }

    @Override
    protected void sendCode(boolean isVoice) {
        // Passes false where AccountRegisterOneFragment passes true, together with the chosen
        // voice mode.
        codePresenter.requestCode(false, mobile, isVoice);
    }

    @Override
    protected void resendCode(boolean isVoice) {
        // Repeats step one's register call with the inherited graphCode and captchaId, but with
        // false as the first flag and the chosen voice mode.
        codePresenter.register(false, mobile, graphCode, captchaId, isVoice);
    }

    @Override
    protected void onCodeValid() {
        // Verifies the typed code against the inherited mobile with the voice mode in use.
        codePresenter.verifyCode(mobile, getMessageCode(), isVoice);
    }

    @Override
    public void onFlag(int resultCode, boolean success) {
        handleSendResult(resultCode, success);
    }

    @Override
    public void onFlagString(int resultCode, boolean success, String whatever) {
        handleVerifyResult(resultCode, success);
    }

    @Override
    public void onDone() {
        // -1 goes with a real next fragment, while onLevelChange passes null and the level.
        navigateNext(new AccountRegisterThreeFragment(), -1);
    }

    @Override
    public void onLevelChange(int level) {
        navigateNext(null, level);
    }
}
