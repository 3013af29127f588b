/*
 * Runs the account registration screen. It reads the mobile, code, password and nickname fields,
 * has RegisterPresenter validate and submit them, and handles the presenter's answers through the
 * RegisterView and NetworkStatusView callbacks. Both the SMS button and the voice-code link first
 * call checkMobileRegistered. Only a number that is not yet registered leads to sendVerifyCode,
 * and the useVoice flag saved at that point is later sent with registerAccount. After a voice code
 * is sent, a 60-second Timer holds canRequestCode false, and onDestroy cancels that timer.
 * initData uses the fields that bindViews assigns, so it depends on bindViews having run first.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.RegisterPresenter;
import com.quarinor.zlapp.presenter.view.NetworkStatusView;
import com.quarinor.zlapp.presenter.view.RegisterView;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.TextField;

import java.util.Timer;
import java.util.TimerTask;

public class AccountRegisterFragment extends BaseFragment implements TextWatcher,
        RegisterView, NetworkStatusView, TextField.ExtraClickListener {

    private RegisterPresenter presenter;

    private TextField mobileField;
    private TextField msgCodeField;
    private TextField passwordField;
    private TextField passwordAgainField;
    private TextField nicknameField;

    private Button commitButton;

    private TextView voiceCodeTipView;
    private TextView getVoiceCodeView;

    /**
     * startCountdown clears this, and it is set back on the UI thread when the timer fires.
     * onTextChanged enables the voice link only while this is true and the number is valid.
     */
    boolean canRequestCode = true;
    /**
     * Taken from the optional "byCommunity" argument. When it is true, registration success and
     * failure are also logged as forum events.
     */
    private boolean byCommunity = false;

    /**
     * Only startCountdown assigns this. onDestroy cancels it so a pending task is discarded once
     * the fragment is destroyed.
     */
    private Timer countdownTimer;

    /**
     * Records whether the last code requested was a voice code. It stays false unless a voice
     * request was confirmed, and registerAccount receives it with the code.
     */
    private boolean useVoice = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_register, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View view) {

        // Arguments are optional. When there are none, byCommunity keeps its false default.
        if (getArguments() != null) {
            byCommunity = getArguments().getBoolean("byCommunity", false);
        }

        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_REGISTERPAGE_ENTER");

        super.bindViews(view);

        mobileField = (TextField) view.findViewById(R.id.tf_mobile);
        msgCodeField = (TextField) view.findViewById(R.id.tf_msg_code);
        passwordField = (TextField) view.findViewById(R.id.tf_password);
        passwordAgainField = (TextField) view.findViewById(R.id.tf_password_again);
        nicknameField = (TextField) view.findViewById(R.id.tf_nickname);
        commitButton = (Button) view.findViewById(R.id.bt_commit);

        voiceCodeTipView = (TextView) view.findViewById(R.id.tv_voice_code_tip);
        getVoiceCodeView = (TextView) view.findViewById(R.id.tv_get_voice_code);

    }

    @Override
    protected void initData() {

        super.initData();

        presenter = new RegisterPresenter(this, this);

        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        titleView.setText(R.string.register);
        nicknameField.setInputChineseCharPermission();

        // Only the mobile field is watched. Every edit to it re-evaluates whether either code
        // request may be made.
        mobileField.addTextWatcher(this);
        msgCodeField.setOnExtraButtonClickListener(this);

        getVoiceCodeView.setOnClickListener(this);
        // Stays disabled until the mobile number passes the 11-digit check in onTextChanged.
        getVoiceCodeView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_voice_code:
                String phoneNumber = mobileField.getContent();
                // Passing true makes onMobileCheckResult request a voice code once the number is
                // found to be unregistered.
                presenter.checkMobileRegistered(phoneNumber, true);
                break;
            case R.id.bt_commit:

                String mobile = mobileField.getContent();
                String msgCode = msgCodeField.getContent();
                String password = passwordField.getContent();
                String confirmPassword = passwordAgainField.getContent();
                String nickname = nicknameField.getContent();
                // -1 means the input is valid. Any other value is a string resource id that is
                // shown as a toast. The second argument is passed as null.
                int errorCode = presenter.validateRegisterInput(mobile, null, msgCode, password, confirmPassword);
                if (errorCode != -1) {
                    if (byCommunity) {
                        UMengUtils.logEvent(getContext(), "CLOUDUSER_REGISTER_FAIL_FORUM");
                    }
                    ToastUtils.showToast(getActivity(), errorCode);
                } else if (!NetworkHelper.getInstance(getActivity()).isConnected()) {
                    if (byCommunity) {
                        UMengUtils.logEvent(getContext(), "CLOUDUSER_REGISTER_FAIL_FORUM");
                    }
                    ToastUtils.showToast(getActivity(), R.string.disconnected_please_check);
                } else {
                    // confirmPassword is only checked by validateRegisterInput and is not sent.
                    presenter
                            .registerAccount(mobileField.getContent(), msgCodeField.getContent(),
                                    passwordField.getContent(), useVoice);
                }
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    public void onRegisterSuccess() {
        if (byCommunity) {
            UMengUtils.logEvent(getContext(), "CLOUDUSER_REGISTER_SUCCESS_FORUM");
        }
        // On success the screen shows a toast and then pops itself off the fragment stack.
        ToastUtils.showSuccessToast(getView(), R.string.register_success);
        FragmentStackUtils.goBack(getActivity());

    }

    @Override
    public void onRegisterError(int errorId) {

        if (byCommunity) {
            UMengUtils.logEvent(getContext(), "CLOUDUSER_REGISTER_FAIL_FORUM");
        }

        ToastUtils.showToast(getActivity(), errorId);
    }

    @Override
    public void onRegisterTimeout() {
        // Unlike onRegisterError, a timeout logs no forum event, even when byCommunity is true.
        ToastUtils.showToast(getActivity(), R.string.register_timeout);

    }

    @Override
    public void onMobileCheckResult(boolean isRegistered, boolean useVoice) {
        // A registered number stops here and the loading dialog is dismissed. Otherwise the code
        // is requested and useVoice is stored, so the later commit reports the same kind of code.
        if (isRegistered) {
            dismissDialog();
            ToastUtils.showToast(getActivity(), R.string.mobile_number_is_registered);
        } else {
            presenter.sendVerifyCode(mobileField.getContent(), useVoice);
            this.useVoice = useVoice;
        }
    }

    @Override
    public void onMsgCodeSent() {
        ToastUtils.showSuccessToast(getView(), R.string.get_msg_code_success);
        // This is the field's own countdown for the SMS button. It is separate from the voice-link
        // timer in startCountdown.
        msgCodeField.startCountdown();
    }

    @Override
    public void onMsgCodeFailed() {
        ToastUtils.showToast(getActivity(), R.string.get_msg_code_fail);
    }

    @Override
    public void onVoiceCodeSent() {
        ToastUtils.showSuccessToast(getView(), R.string.get_voice_code_success);
        voiceCodeTipView.setText(R.string.wait_60_seconds);
        getVoiceCodeView.setVisibility(View.GONE);

        // Hides the link and blocks new voice requests for 60 seconds. The tip dialog that follows
        // is given no click listener.
        startCountdown();
        showTipDialog(R.string.voice_will_by_phone_please_wait, R.string.known,
                (TipDialog2.ClickListener) null);
    }

    @Override
    public void onVoiceCodeFailed() {
        ToastUtils.showToast(getActivity(), R.string.get_voice_code_fail);
    }

    @Override
    public void showError(int resId) {
        showDialog(resId);
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phoneNubmer = mobileField.getContent();
        // Runs on every edit of the mobile field. The SMS button and the voice link both follow
        // the same isMobileValid result.
        boolean isAllow = presenter.isMobileValid(phoneNubmer);
        msgCodeField.setExtraButtonDependenceAllowed(isAllow);

        // The voice link needs a valid number and no running voice countdown. For example, an edit
        // made 30 seconds after onVoiceCodeSent keeps it disabled. When the timer fires it does
        // not change the enabled state; the next edit does.
        if (canRequestCode && isAllow) {
            getVoiceCodeView.setEnabled(true);
        } else {
            getVoiceCodeView.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onExtraButtonClick() {
        // The SMS button passes false, so a confirmed unregistered number gets a text code.
        presenter.checkMobileRegistered(mobileField.getContent(), false);
    }

    // Shows the voice code link again after 60 seconds.
    void startCountdown() {
        canRequestCode = false;
        countdownTimer = new Timer();
        // TimerTask runs on the Timer's background thread, so the view changes are posted to the
        // UI thread. They are skipped when the fragment no longer has an activity.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            canRequestCode = true;
                            voiceCodeTipView.setText(R.string.can_not_get_msg_code_click);
                            getVoiceCodeView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the shared tip dialog (hideableDialog) with the message and button text.
     */
    private void showTipDialog(int messageId, int buttonTextId, TipDialog2.ClickListener listener) {
        // Without an activity no dialog is created, and hideableDialog keeps whatever it held
        // before.
        if (getActivity() == null) {
            return;
        }
        // Replaces any dialog object previously held in the inherited hideableDialog field.
        hideableDialog = new TipDialog2(getActivity());
        hideableDialog.setContent(messageId).setButtonText(buttonTextId);
        hideableDialog.setClickListener(listener);
        hideableDialog.show();
    }
}
