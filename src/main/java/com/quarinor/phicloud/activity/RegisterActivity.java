/*
 * One screen serves both flows, chosen once in onCreate from the "type" extra, which sets the
 * title, the button text and which API call submit uses. Getting a code checks the phone number,
 * starts the 60-second countdown on the button and asks the server to send a code. Submit checks
 * all three fields, and then ToastCallback shows the server's message and closes the screen only
 * after a successful submit.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.Validator;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.VerifyCodeTimer;
import com.quarinor.phicloud.view.XEditText;

import okhttp3.Request;

/**
 * Registration (extra "type" = "register") or password reset ("forget_pwd"): mobile number, the
 * code sent to it, and the new password. On success the screen closes back to login.
 */
public class RegisterActivity extends BaseActivity {
    private boolean isRegister;
    private EditText phoneEdit;
    private MyEditText codeEdit;
    private XEditText pwdEdit;
    private TextView getCodeText;
    private VerifyCodeTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Any "type" other than "forget_pwd", including a missing one, means registration.
        isRegister = !"forget_pwd".equals(getIntent().getStringExtra("type"));
        customTitle.setCenterText(getString(isRegister ? R.string.register_title : R.string.forget_pwd_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (MyEditText) findViewById(R.id.et_code);
        pwdEdit = (XEditText) findViewById(R.id.et_pwd);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        TextView submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setText(isRegister ? R.string.register_title : R.string.forget_pwd_title);
        getCodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // Counts down 60 seconds in one-second ticks on the get-code button.
        countDownTimer = new VerifyCodeTimer(60000L, 1000L, getCodeText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read on every click, including back, where it goes unused.
        String phone = phoneEdit.getText().toString().trim();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_get_code) {
            if (!Validator.isPhoneNumber(phone)) {
                ToastUtils.showShortToast(getString(R.string.register_phone_invalid));
                return;
            }
            // The countdown starts before the request, so it runs even if sending the code fails.
            countDownTimer.start();
            // Code requests pass false so the screen stays open after success.
            ApiManager.getInstance().getVerificationCode(phone, new JsonCallback(new ToastCallback(false)));
        } else if (id == R.id.tv_submit) {
            String code = codeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString();
            // All three fields must be filled and the phone number must pass Validator before the
            // password rules are checked.
            if (!Validator.isPhoneNumber(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                ToastUtils.showShortToast(getString(R.string.register_fill_in));
                return;
            }
            // A password Validator rejects stops the submit without a toast from this screen.
            if (!Validator.isValidPassword(pwd)) {
                return;
            }
            if (isRegister) {
                // The three remaining registration fields are sent as empty strings.
                ApiManager.getInstance().register(phone, pwd, code, "", "", "", new JsonCallback(new ToastCallback(true)));
            } else {
                ApiManager.getInstance().forgetPassword(phone, pwd, code, new JsonCallback(new ToastCallback(true)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /** Shows the server's message; a successful submit closes the screen. */
    private class ToastCallback implements ApiCallback {
        /**
         * True only for register and reset calls; code requests keep the screen open.
         */
        private final boolean finishOnSuccess;

        ToastCallback(boolean finishOnSuccess) {
            this.finishOnSuccess = finishOnSuccess;
        }

        @Override
        public void onRequestStart(Request request, int id) {
        }

        @Override
        public void onSuccess(String data, MetadataBean meta, String message) {
            ToastUtils.showShortToast(message);
            if (finishOnSuccess) {
                finish();
            }
        }

        @Override
        public void onFailure(String data, MetadataBean meta, String message) {
            ToastUtils.showShortToast(message);
        }
    }
}
