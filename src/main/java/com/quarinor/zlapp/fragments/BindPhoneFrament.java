/*
 * Screen for binding a mobile number to the account, with a 6-digit SMS code. Each edit to either
 * field re-validates both inputs: the code field's request button is allowed only for a valid
 * number, and the bind button is enabled only when both inputs are valid. The presenter reports
 * back through notifyResult: apiType 1 starts the code countdown, and apiType 2 shows a success
 * dialog whose confirmation saves the number, posts an event and leaves the screen. initData uses
 * the views found in bindViews.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.LabelEvent2;
import com.quarinor.zlapp.presenter.BindPhonePresenter;
import com.quarinor.zlapp.presenter.view.GenericResultCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TextField;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * BindPhoneFrament
 * 绑定手机
 */

public class BindPhoneFrament extends BaseFragment implements TextWatcher, LoadingView, GenericResultCallback,
        TextField.ExtraClickListener {
    private Button bindButton;
    private TextField mobileField;
    private TextField msgCodeField;
    /**
     * Accepts exactly eleven digits with a nonzero first digit: "12345678901" matches, while
     * "02345678901" or a ten-digit string fails.
     */
    Pattern mobilePattern = Pattern.compile("[1-9][0-9]{10}");
    private BindPhonePresenter presenter;

    public BindPhoneFrament() {
    }

    @Override
    public void onExtraButtonClick() {
        // The raw field content is sent without trimming; success arrives in notifyResult as
        // apiType 1.
        String mobile = mobileField.getContent();
        presenter.requestVerifyCode(mobile);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * One watcher is registered on both fields, so this runs after an edit to either one and
     * always checks both values together.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String mobile = mobileField.getContent().trim();
        String msgCode = msgCodeField.getContent().trim();

        Matcher m = mobilePattern.matcher(mobile);
        boolean mobileCorrect = m.matches();
        // The code must be exactly six digits: "123456" passes, "12345" and "1234567" fail.
        Pattern pattern = Pattern.compile("[0-9]{6}");
        Matcher matcherMsgCode = pattern.matcher(msgCode);
        boolean msgCodeCorrect = matcherMsgCode.matches();

        // The request-code button on the code field depends only on the mobile check, not on the
        // code.
        msgCodeField.setExtraButtonDependenceAllowed(mobileCorrect);

        if (msgCodeCorrect && mobileCorrect) {
            bindButton.setTextColor(getResources().getColor(R.color.theme_orange));
            bindButton.setEnabled(true);
        } else {
            // The disabled colour here differs from the gray set in initData, so the button looks
            // different after the first edit.
            bindButton.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.webview_refresh));
            bindButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bind_phone, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        titleView.setText(R.string.complete_account_data);
        msgCodeField = (TextField) rootView.findViewById(R.id.tf_msg_code);
        bindButton = (Button) rootView.findViewById(R.id.bind);
        mobileField = (TextField) rootView.findViewById(R.id.tf_mobile);
    }

    @Override
    protected void initData() {
        super.initData();
        // The back button is hidden, so the screen's only exit here is goBack after a confirmed
        // bind.
        backButton.setVisibility(View.GONE);
        titleView.setText(R.string.complete_account_data);
        // The fragment serves as both the loading view and the result callback for the presenter.
        presenter = new BindPhonePresenter(this, this);
        msgCodeField.setOnExtraButtonClickListener(this);
        msgCodeField.addTextWatcher(this);
        mobileField.addTextWatcher(this);
        bindButton.setOnClickListener(this);
        // The button starts disabled and is enabled only by afterTextChanged once both inputs
        // match.
        bindButton.setEnabled(false);
        bindButton.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                bindPhone();
                break;
            default:
                break;
        }
    }

    /**
     * When no network is available, only a toast is shown and no request is made; otherwise the
     * trimmed inputs go to the presenter with null as the first argument.
     */
    private void bindPhone() {
        NetworkHelper helper = NetworkHelper.getInstance(getActivity());
        if (!helper.isAvailable()) {
            DeviceUtils.showToast(getActivity(), "网络异常");
        } else {
            final String mobile = mobileField.getContent().trim();
            final String msgCode = msgCodeField.getContent().trim();
            AppPreferences.getInstance().getCloudUsername();
            presenter.bindPhone(null, mobile, msgCode);
        }
    }

    @Override
    public void notifyResult(int apiType, Object responseData, int tag) {

        // apiType 1 answers the code request: a toast is shown and the field's countdown starts.
        if (apiType == 1) {
            DeviceUtils.showToast(getActivity(), "验证码已发送");
            msgCodeField.startCountdown();
        }
        if (apiType == 2) {
            DialogManager.getInstance().showMessageDialogWithTwoIds(getContext(), R.string.bind_phone_success,
                    R.string.i_have_know, new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                            // The number is re-read from the field when the dialog is confirmed,
                            // not taken from the value sent with the request.
                            String mobile = mobileField.getContent().trim();
                            String cloudEmail = AppPreferences.getInstance().getCloudUsername();
                            String userNick = AppPreferences.getInstance().getUserNick(cloudEmail);
                            // The nickname is looked up under the cloud username and stored again
                            // together with the new mobile, before LabelEvent2 tells subscribers
                            // and the fragment is popped.
                            AppPreferences.getInstance().saveUserNickAndEmail(mobile, cloudEmail, userNick);
                            EventBus.getDefault().post(new LabelEvent2(mobile));
                            FragmentStackUtils.goBack(getActivity());

                        }
                    });
        }
    }

    @Override
    public void notifyError(int apiType, String errorMsg) {

        // Server-side errors show the message supplied by the presenter.
        DeviceUtils.showToast(getActivity(), errorMsg);
    }

    @Override
    public void notifyFailure(int apiType, String failureMsg) {

        // Failures always show the timeout text and ignore failureMsg.
        DeviceUtils.showToast(getActivity(), R.string.net_timeout);
    }

    @Override
    public void showLoading(int tip) {

        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {

        // Updating the tip reuses showDialog with the new string id.
        showDialog(tip);
    }

    @Override
    public void hideLoading() {

        dismissDialog();
    }

}
