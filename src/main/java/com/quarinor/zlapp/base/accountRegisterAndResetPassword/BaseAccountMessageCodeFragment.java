/*
 * Runs the SMS-code step of registration and password reset. It reads the mobile number, graphCode
 * and captchaId that the captcha page passes in. The user can request another SMS code or a voice
 * call and must enter a 6-digit code before onCodeValid runs. Subclasses implement sendCode,
 * resendCode and onCodeValid. They report server codes through handleSendResult and
 * handleCheckResult, which chain into resendCode when the account state fits the flow, and through
 * handleVerifyResult. That method starts countdowns, or posts a GraphCodeRefreshEvent and goes
 * back when the captcha has expired or was wrong. navigateNext passes the number, the typed code
 * and isVoice on to the password page.
 */
package com.quarinor.zlapp.base.accountRegisterAndResetPassword;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.GraphCodeRefreshEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.TextField;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册和重置密码，短信验证码页面.
 */
public abstract class BaseAccountMessageCodeFragment extends BaseFragment implements LoadingView {
    /**
     * graphCode and captchaId are not read by this class. They are kept for subclasses to send
     * with their requests.
     */
    protected String mobile;
    protected String graphCode;
    protected String captchaId;
    /**
     * Set to false by the SMS extra button and true by the voice button. navigateNext forwards the
     * latest value.
     */
    protected boolean isVoice;
    private TextView tipText;
    private TextField codeField;
    private TextView voiceTip;
    private TextView voiceCodeButton;
    private Button nextButton;
    private Button messageCodeBackButton;
    /**
     * Created only by startCountDown, which runs after a successful voice request. It is cancelled
     * in onDestroy so that later ticks do not write to destroyed views.
     */
    private CountDownTimer countDownTimer;

    //判断当前获取手机验证码的按钮是否可以使用
    private boolean canGetCode = true;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_base_account_message_code, container, false));
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        // Requires arguments. handleCaptchaResult supplies them when it pushes this page.
        Bundle bundle = getArguments();
        mobile = bundle.getString("mobile");
        graphCode = bundle.getString("graphCode");
        captchaId = bundle.getString("captchaId");
        tipText = (TextView) view.findViewById(R.id.tv_message_tip);
        codeField = (TextField) view.findViewById(R.id.tf_message_code);
        voiceTip = (TextView) view.findViewById(R.id.tv_voice_code_tip);
        voiceCodeButton = (TextView) view.findViewById(R.id.tv_get_voice_code);
        nextButton = (Button) view.findViewById(R.id.btn_message_code_next);
        messageCodeBackButton = (Button) view.findViewById(R.id.btn_message_code_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(getActivity(), v);
                // The title-bar back goes to the stack root. messageCodeBackButton instead goes back one
                // page and asks for a fresh captcha.
                FragmentStackUtils.popToRoot(getActivity());
            }
        });
        // The message is built as prefix + mobile + suffix. handleVerifyResult rebuilds the same
        // text after a successful SMS resend.
        tipText.setText(String.format("%s%s%s", getResources().getString(R.string.tip_send_msg_code)
                , mobile, getResources().getString(R.string.tip_to_check)));
        // Starts the field's resend countdown on entry without making any send call here.
        codeField.startCountdown();
        codeField.setAutoSendVerifyCode(true);
        codeField.setOnExtraButtonClickListener(new TextField.ExtraClickListener() {
            @Override
            public void onExtraButtonClick() {
                // When offline, a toast and a tip appear and nothing is sent. When online, the SMS
                // path calls sendCode(false) without opening a dialog. The voice button, by
                // contrast, opens a dialog and calls resendCode directly.
                if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
                    DeviceUtils.showToast(getActivity(), R.string.please_check_network);
                    tipText.setText(R.string.net_wrong_and_check);
                } else {
                    isVoice = false;
                    tipText.setText("");
                    sendCode(false);
                }
            }
        });
        // The length cap and the watcher work together: Next turns on only at exactly 6
        // characters. For example, 5 characters keep it disabled.
        codeField.setMaxContentLength(6);
        codeField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nextButton.setEnabled(charSequence.length() == 6);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        voiceCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
                    DeviceUtils.showToast(getActivity(), R.string.please_check_network);
                    tipText.setText(R.string.net_wrong_and_check);
                } else {
                    isVoice = true;
                    showDialog(R.string.get_msg_code);
                    tipText.setText("");
                    resendCode(true);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        nextButton.setEnabled(false);
        // Goes back one page and posts a refresh event. The captcha page is still registered on
        // EventBus, so it clears its input and loads a new captcha.
        messageCodeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStackUtils.goBack(getActivity());
                EventBus.getDefault().post(new GraphCodeRefreshEvent());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The code format is checked first and the network second. onCodeValid runs only when both
     * pass.
     */
    private void onDone() {
        int errorResId = this.validateCode(codeField.getContent());
        if (errorResId != -1) {
            DeviceUtils.showToast(getActivity(), errorResId);
        } else if (!NetworkHelper.getInstance(this.getActivity()).isAvailable()) {
            DeviceUtils.showToast(getActivity(), R.string.please_check_network);
        } else {
            this.onCodeValid();
        }
    }

    /**
     * Returns a resource id, or -1 when the code is valid. Length alone is not enough: "12a456"
     * has 6 characters but still gets the length-6 message from the [0-9]{6} check.
     */
    public int validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return R.string.msg_code_is_null;
        } else if (!StringUtils2.matchesRegex("[0-9]{6}", code)) {
            return R.string.msg_code_length_6;
        } else {
            return -1;
        }
    }

    /**
     * Counts down 60 s in 1 s ticks. Seconds are found by integer division, so 59400 ms shows as
     * "59s后，再尝试". The voice button stays disabled until onFinish sets canGetCode again and
     * updateVoiceButtonState re-enables it.
     */
    private void startCountDown() {
        canGetCode = false;
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String tip = String.format("%s%s", (millisUntilFinished / 1000), "s后，再尝试");
                voiceTip.setText(tip);
            }

            @Override
            public void onFinish() {
                canGetCode = true;
                voiceTip.setText(R.string.can_not_get_msg_code_click);
                updateVoiceButtonState();
            }
        };
        countDownTimer.start();
        voiceCodeButton.setEnabled(false);
    }

    private void updateVoiceButtonState() {
        if (canGetCode) {
            voiceCodeButton.setEnabled(true);
        } else {
            voiceCodeButton.setEnabled(false);
        }
    }

    protected void setTitleText(int resId) {
        titleView.setText(resId);
    }

    protected abstract void sendCode(boolean isVoice);

    protected abstract void resendCode(boolean isVoice);

    protected abstract void onCodeValid();

    /**
     * For registration, 0 continues to resendCode(isVoice) with the dialog still open. 14 stops
     * with "already registered". Other codes stop with a toast that depends on whether the request
     * was voice or SMS.
     */
    protected void handleSendResult(int ret, boolean isVoice) {
        switch (ret) {
            case 0:
                resendCode(isVoice);
                break;
            case 14:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.mobile_number_is_registered);
                break;
            default:
                hideLoading();
                if (isVoice) {
                    DeviceUtils.showToast(getActivity(), R.string.get_voice_code_fail);
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.get_msg_code_fail);
                }
                break;
        }
    }

    /**
     * Uses the opposite mapping for password reset. 0 ("not registered") stops, while 14 continues
     * to resendCode(isVoice).
     */
    protected void handleCheckResult(int ret, boolean isVoice) {
        switch (ret) {
            case 0:
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.mobile_number_not_registered);
                break;
            case 14:
                resendCode(isVoice);
                break;
            default:
                hideLoading();
                if (isVoice) {
                    DeviceUtils.showToast(getActivity(), R.string.get_voice_code_fail);
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.get_msg_code_fail);
                }
                break;
        }
    }

    /**
     * The dialog is hidden for every code. On 0, a voice request starts the 60 s voice countdown
     * and shows a dialog, and an SMS request restores the tip and restarts the field countdown. On
     * 36 or 37, the refresh event is posted before goBack so the captcha page is already
     * reloading. Any other code relabels the extra button "send again".
     */
    protected void handleVerifyResult(int ret, boolean isVoice) {
        hideLoading();
        switch (ret) {
            case 0:
                if (isVoice) {
                    startCountDown();
                    tipText.setText(getResources().getString(R.string.voice_will_by_phone_please_wait2));

                    //提示
                    DialogManager.getInstance().showMessageDialogFlaggedWithTwoIds(getContext(), false
                            , R.string.voice_will_by_phone_please_wait, R.string.known, null);
                } else {
                    tipText.setText(String.format("%s%s%s", getResources().getString(R.string.tip_send_msg_code)
                            , mobile, getResources().getString(R.string.tip_to_check)));
                    codeField.startCountdown();
                }
                break;
            case 36:
                EventBus.getDefault().post(new GraphCodeRefreshEvent());
                DeviceUtils.showToast(getActivity(), R.string.cpatcha_out_date);
                FragmentStackUtils.goBack(getActivity());
                break;
            //图形验证码验证错误
            case 37:
                EventBus.getDefault().post(new GraphCodeRefreshEvent());
                DeviceUtils.showToast(getActivity(), R.string.cpatcha_error);
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                if (isVoice) {
                    DeviceUtils.showToast(getActivity(), R.string.get_voice_code_fail);
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.get_msg_code_fail);
                }
                tipText.setText(R.string.get_code_fail_and_try);
                codeField.setExtraButtonText(R.string.send_again);
                break;
        }
    }

    /**
     * A null nextFragment is treated as failure, and errorMessage is shown through the application
     * context. The keys "mobile", "MessageCode" and "isVoice" must match the ones
     * BaseAccountPasswordFragment.bindViews reads.
     */
    protected void navigateNext(Fragment nextFragment, int errorMessage) {
        hideLoading();
        if (nextFragment != null) {
            DeviceUtils.hideSoftInput(getActivity(), getView());
            Bundle args = new Bundle();
            args.putString("mobile", mobile);
            args.putString("MessageCode", codeField.getContent());
            args.putBoolean("isVoice", isVoice);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, nextFragment, args);
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance(), errorMessage);
        }
    }

    public String getMessageCode() {
        return codeField.getContent();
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
}
