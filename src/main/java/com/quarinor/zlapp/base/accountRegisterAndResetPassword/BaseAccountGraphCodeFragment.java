/*
 * Runs the first step of account registration and password reset: the user enters an 11-digit
 * mobile number and a graphic captcha. Subclasses fetch the captcha in refreshCaptcha and pass the
 * outcome to showCaptchaImage, which stores captchaId. They start the server request in
 * onInputValid and send its return codes through handleGraphCodeResult, handleCheckResult and
 * handleCaptchaResult. On success, the mobile, the typed code and captchaId go in a Bundle to the
 * next fragment. EventBus registration lasts from initData to onDestroy, so a
 * GraphCodeRefreshEvent from the message-code page clears the input and loads a new captcha.
 */
package com.quarinor.zlapp.base.accountRegisterAndResetPassword;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.GraphCodeRefreshEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.TextField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 注册和忘记密码获取手机号码和验证码的页面基类.
 */

public abstract class BaseAccountGraphCodeFragment extends BaseFragment implements LoadingView {
    /**
     * Set visible only by showProtocol. protocolLink inside it opens the user agreement.
     */
    protected RelativeLayout registerProtocolLayout;
    protected TextView protocolLink;
    /**
     * Assigned only when showCaptchaImage gets ret 0. A failed refresh keeps the previous id, and
     * handleCaptchaResult forwards whatever value is held.
     */
    protected String captchaId;
    private TextField mobileField;
    private TextField graphCodeField;
    private Button nextButton;
    private TextView graphCodeTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.initView(inflater.inflate(R.layout.fragment_base_account_graph_code, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mobileField = (TextField) view.findViewById(R.id.tf_mobile);
        graphCodeField = (TextField) view.findViewById(R.id.tf_graph_code);
        nextButton = (Button) view.findViewById(R.id.btn_graph_code_next);
        graphCodeTip = (TextView) view.findViewById(R.id.tv_graph_code_tip);
        registerProtocolLayout = (RelativeLayout) view.findViewById(R.id.rl_register_protocol);
        protocolLink = (TextView) view.findViewById(R.id.tv_fx_protocol);

        // Hides the soft keyboard before popping one page, so the keyboard does not stay open over
        // the previous screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
            }
        });
        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });

        graphCodeField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks only the length. For example, "ab3" keeps Next disabled and "ab3d"
                // enables it. The content is judged by the server through handleCaptchaResult.
                nextButton.setEnabled(charSequence.toString().length() >= 4);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        graphCodeField.setOnImageViewClickListener(new TextField.ImageClickListener() {
            @Override
            public void onCodeImageClick() {
                // When offline, only the tip is shown and the old image and text stay. When
                // online, the typed code is cleared and the "getting" extra button is shown until
                // showCaptchaImage hides it again.
                if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
                    graphCodeTip.setVisibility(View.VISIBLE);
                    graphCodeTip.setText(R.string.please_check_network);
                } else {
                    graphCodeTip.setVisibility(View.GONE);
                    graphCodeField.setContent("");
                    graphCodeField.setExtraButtonVisible(View.VISIBLE);
                    refreshCaptcha();
                }
            }

            @Override
            public void onRightImageClick() {

            }
        });
        // Puts the field in its loading state. Nothing in this class requests the first captcha,
        // so refreshCaptcha has to be started from elsewhere.
        graphCodeField.setExtraButtonDependenceAllowed(true);
        graphCodeField.setExtraButtonText(R.string.getting2);
        graphCodeField.setExtraButtonVisible(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
        // Starts disabled because the watcher only reacts to edits, and the field begins empty.
        nextButton.setEnabled(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Paired with the unregister in onDestroy. Without this call, onEventMainThread never
        // receives refresh events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showUserAgreement() {
        // NetworkPinger decides which callback runs. onProgress opens an agreement page at a fixed
        // address, and onFinish opens WebViewUtils2.USER_AGREEMENT_URL. onStart does nothing.
        NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress() {
                WebViewUtils2.openUrl(getActivity(), "https://files.router.example/apph5/embed/usragree.html", "用户协议");
            }

            @Override
            public void onFinish() {
                WebViewUtils2.openUrl(getActivity(), WebViewUtils2.USER_AGREEMENT_URL, "用户协议");
            }
        });
    }

    private void checkAndSubmit() {
        // The mobile number is validated first and network availability second. onInputValid runs
        // only when both pass, and each failure shows its own toast. The captcha text is not
        // checked here.
        int errorString = validateMobile(mobileField.getContent());
        if (errorString != -1) {
            DeviceUtils.showToast(getActivity(), errorString);
        } else if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
            DeviceUtils.showToast(getActivity(), R.string.request_fail_and_try);
        } else {
            onInputValid();
        }
    }

    protected void setTitleText(int resId) {
        titleView.setText(resId);
    }

    protected void setNextButtonText(int resId) {
        nextButton.setText(resId);
    }

    protected void showProtocol() {
        registerProtocolLayout.setVisibility(View.VISIBLE);
    }

    protected String getMobile() {
        return mobileField.getContent();
    }

    protected String getGraphCode() {
        return graphCodeField.getContent();
    }

    /**
     * For registration, 0 continues through onRequestSuccess and leaves the loading dialog open
     * for the next request. 14 means the number is already registered, so the flow stops. Any
     * other code stops with a generic failure toast.
     */
    protected void handleGraphCodeResult(int result) {
        switch (result) {
            case 0:
                onRequestSuccess();
                break;
            case 14:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.mobile_number_is_registered);
                break;
            default:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.get_msg_code_fail);
                break;
        }
    }

    /**
     * Uses the opposite mapping to handleGraphCodeResult, as password reset needs an existing
     * account. 0 is reported as "not registered" and stops, while 14 continues through
     * onRequestSuccess with the dialog still open.
     */
    protected void handleCheckResult(int result) {
        switch (result) {
            case 0:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.mobile_number_not_registered);
                break;
            case 14:
                onRequestSuccess();
                break;
            default:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.get_msg_code_fail);
                break;
        }
    }

    /**
     * The extra button is hidden whatever the outcome. On ret 0 the Base64 text is decoded to
     * bytes, then to a bitmap, and captchaId is replaced. ret -1 shows the network tip and any
     * other non-zero code shows "get again". Both failure cases show the placeholder image.
     */
    protected void showCaptchaImage(int ret, String captchaImage, String captchaId) {
        graphCodeField.setExtraButtonVisible(View.GONE);
        if (ret == 0) {
            byte[] decode = Base64Codec.decode(captchaImage);
            BitmapDrawable drawable = new BitmapDrawable(ZLApplication.getInstance().getResources()
                    , BitmapFactory.decodeByteArray(decode, 0, decode.length));
            graphCodeField.setCodeImage(drawable);
            this.captchaId = captchaId;
        } else {
            if (ret == -1) {
                graphCodeTip.setText(R.string.please_check_network);
            } else {
                graphCodeTip.setText(R.string.get_graph_code_again);
            }
            graphCodeTip.setVisibility(View.VISIBLE);
            graphCodeField.setCodeImage(ZLApplication.getInstance().getResources().getDrawable(R.mipmap.captcha_no_internet2));
        }
    }

    /**
     * The loading dialog is hidden for every code. On 0, the trimmed mobile and code plus
     * captchaId go under the keys "mobile", "graphCode" and "captchaId", which
     * BaseAccountMessageCodeFragment reads. Codes 36, 37, 38 and the default case all clear the
     * input and refresh the captcha. Only 37 shows an inline tip instead of a toast.
     */
    protected void handleCaptchaResult(int ret, Fragment nextFragment) {
        hideLoading();

        switch (ret) {
            case 0:
                DeviceUtils.hideSoftInput(getActivity(), getView());
                String mobile = mobileField.getContent().trim();
                String graphCode = graphCodeField.getContent().trim();
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                bundle.putString("graphCode", graphCode);
                bundle.putString("captchaId", captchaId);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, nextFragment, bundle);
                break;
            case 36:
                DeviceUtils.showToast(getActivity(), R.string.cpatcha_out_date);
                graphCodeField.setContent("");
                refreshCaptcha();
                break;
            case 37:
                graphCodeTip.setText(R.string.cpatcha_error);
                graphCodeTip.setVisibility(View.VISIBLE);
                graphCodeField.setContent("");
                refreshCaptcha();
                break;
            case 38:
                DeviceUtils.showToast(getActivity(), R.string.message_request_too_fast);
                graphCodeField.setContent("");
                refreshCaptcha();
                break;
            default:
                DeviceUtils.showToast(getActivity(), R.string.request_fail_and_try);
                graphCodeField.setContent("");
                refreshCaptcha();
                break;
        }
    }

    protected abstract void refreshCaptcha();

    protected abstract void onInputValid();

    protected abstract void onRequestSuccess();

    /**
     * Returns a string resource id for the error, or -1 when the number is valid. An empty or null
     * value gets the "null" message before the pattern [0-9]{11} is applied.
     */
    private int validateMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return R.string.mobile_number_is_null;
        } else if (!StringUtils2.matchesRegex("[0-9]{11}", mobile)) {
            return R.string.mobile_number_is_illegal;
        }
        return -1;
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * 收到事件后清空输入并重新获取图形验证码.
     * @param event 刷新图形验证码事件
     */
    @Subscribe
    public void onEventMainThread(GraphCodeRefreshEvent event) {
        // Restores the same loading state that bindViews sets up, then clears the old input before
        // requesting a new image.
        graphCodeField.setExtraButtonText(R.string.getting2);
        graphCodeField.setExtraButtonVisible(View.VISIBLE);
        graphCodeField.setContent("");
        refreshCaptcha();
    }
}
