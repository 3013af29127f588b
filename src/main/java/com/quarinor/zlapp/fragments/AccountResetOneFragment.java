/*
 * First password-reset step, built like the registration step: the graph-code base class handles
 * the form, and this class routes its hooks to ResetPasswordPresenter. A captcha request runs at
 * start and on refresh, and onStringPair shows the image. A valid input requests a reset code,
 * success leads to resetBy with the graph code and captchaId, and onFlagString moves on to
 * AccountResetTwoFragment. Unlike registration, no protocol view is shown.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountGraphCodeFragment;
import com.quarinor.zlapp.presenter.ResetPasswordPresenter;
import com.quarinor.zlapp.presenter.view.ExtendedFlagCallback;
import com.quarinor.zlapp.utils.UMengUtils;

public class AccountResetOneFragment extends BaseAccountGraphCodeFragment implements ExtendedFlagCallback {
    private ResetPasswordPresenter resetPresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.reset_password);
        setNextButtonText(R.string.reset_immediately);
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_RESETPWPAGE_ENTER");
        resetPresenter = new ResetPasswordPresenter(this, this);
        // The same call refreshCaptcha uses runs once at start.
        resetPresenter.resendResetCode();
    }

    @Override
    public void onFlag(int resultCode, boolean isRegistered) {
        // Only the result code is passed to handleCheckResult.
        handleCheckResult(resultCode);
    }

    @Override
    public void onStringPair(int resultCode, String captcha, String captchaId) {
        showCaptchaImage(resultCode, captcha, captchaId);
    }

    @Override
    public void onFlagString(int resultCode, boolean isVoice, String mobile) {
        // AccountResetTwoFragment is given as the next screen.
        handleCaptchaResult(resultCode, new AccountResetTwoFragment());
    }

    @Override
    protected void onInputValid() {
        // true marks this step's request; AccountResetTwoFragment passes false with a voice
        // choice.
        resetPresenter.requestResetCode(true, getMobile(), false);
    }

    @Override
    protected void refreshCaptcha() {
        resetPresenter.resendResetCode();
    }

    @Override
    protected void onRequestSuccess() {
        // captchaId is the inherited id from the last captcha shown.
        resetPresenter.resetBy(true, getMobile(), getGraphCode(), captchaId, false);
    }
}
