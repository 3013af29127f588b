/*
 * First registration step: the graph-code base class handles the form, and this class routes its
 * hooks to RegisterPresenter and the presenter's ExtendedFlagCallback results back to base
 * handlers. A captcha request runs at start and on refresh, and onStringPair shows the captcha
 * image and keeps its id. Once the input is valid, a code request is sent; on success, register is
 * called with the graph code and captchaId, and onFlagString moves on to
 * AccountRegisterTwoFragment.
 */
package com.quarinor.zlapp.fragments;

import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.accountRegisterAndResetPassword.BaseAccountGraphCodeFragment;
import com.quarinor.zlapp.presenter.RegisterPresenter;
import com.quarinor.zlapp.presenter.view.ExtendedFlagCallback;
import com.quarinor.zlapp.utils.UMengUtils;

public class AccountRegisterOneFragment extends BaseAccountGraphCodeFragment implements ExtendedFlagCallback {
    private RegisterPresenter registerPresenter;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        setTitleText(R.string.register);
        setNextButtonText(R.string.register_immediately);
        showProtocol();
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTERPAGE_ENTER");
        // The fragment is both view and callback; the same call that refreshCaptcha makes runs
        // once here at start.
        registerPresenter = new RegisterPresenter(this, this);
        registerPresenter.resendCode();
    }

    @Override
    public void onInputValid() {
        // Runs after base validation passes; this step passes true where
        // AccountRegisterTwoFragment passes false, with voice off.
        registerPresenter.requestCode(true, getMobile(), false);
    }

    @Override
    public void refreshCaptcha() {
        registerPresenter.resendCode();
    }

    @Override
    public void onRequestSuccess() {
        // captchaId is the inherited id kept from the last captcha shown.
        registerPresenter.register(true, getMobile(), getGraphCode(), captchaId, false);
    }

    @Override
    public void onFlag(int resultCode, boolean isMobileRegistered) {
        // Only the result code reaches the base handler.
        handleGraphCodeResult(resultCode);
    }

    @Override
    public void onStringPair(int resultCode, String captcha, String captchaId) {
        showCaptchaImage(resultCode, captcha, captchaId);
    }

    @Override
    public void onFlagString(int resultCode, boolean isVoice, String mobile) {
        // AccountRegisterTwoFragment is given to handleCaptchaResult as the next screen.
        handleCaptchaResult(resultCode, new AccountRegisterTwoFragment());
    }
}
