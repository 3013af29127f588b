/*
 * Changes the password using a verification code sent to the stored account's mobile. The account
 * label is filled from UserSession. Tapping the code button requests a code for that number and
 * starts a countdown on the button. Two text watchers keep the submit button enabled only while
 * both the code and the password fields are non-empty. Submitting checks both fields and
 * Validator.isValidPassword again, then sends account, password and code through the
 * forgetPassword API. The screen closes on success, and the server message is shown in either
 * case.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.util.Validator;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.VerifyCodeTimer;
import com.quarinor.phicloud.view.XEditText;

import okhttp3.Request;

/**
 * 用户体系中修改密码界面。
 */
public class ModifyPwdActivity extends BaseActivity {
    private TextView getCodeText;
    private TextView modifyText;
    private TextView accountText;
    private MyEditText codeEdit;
    private XEditText pwdEdit;
    private VerifyCodeTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pawd);
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.modify_pwd));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        accountText = (TextView) findViewById(R.id.tv_account);
        // This expects a user to be saved in UserSession. The mobile shown here is the account
        // later sent for both the code request and the change.
        accountText.setText(UserSession.loadUser().getMobile());
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        modifyText = (TextView) findViewById(R.id.tv_modify);
        codeEdit = (MyEditText) findViewById(R.id.et_code);
        pwdEdit = (XEditText) findViewById(R.id.et_pwd);
        getCodeText.setOnClickListener(this);
        modifyText.setOnClickListener(this);
        // Counts down for 60,000 ms in 1,000 ms steps, giving the button 60 ticks.
        countDownTimer = new VerifyCodeTimer(60000L, 1000L, getCodeText);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence, int start, int before, int count) {
                // Uses this field's new text plus the other field's current text, so the button
                // follows whichever field changed last. For example, code "1234" with an empty
                // password leaves it disabled.
                if (!TextUtils.isEmpty(charSequence)
                        && !TextUtils.isEmpty(pwdEdit.getText().toString())) {
                    setModifyEnabled(true);
                } else {
                    setModifyEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence, int start, int before, int count) {
                // Same as the code watcher with the two fields swapped.
                if (!TextUtils.isEmpty(charSequence)
                        && !TextUtils.isEmpty(codeEdit.getText().toString())) {
                    setModifyEnabled(true);
                } else {
                    setModifyEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_get_code) {
            // The request and the countdown start together; the countdown runs whatever the
            // request returns.
            requestVerifyCode(accountText.getText().toString());
            countDownTimer.start();
        } else if (id == R.id.tv_modify) {
            // Checked again here because the button's enabled state changes only when a watcher
            // runs, and no watcher has run until a field is edited.
            if (isInputValid(codeEdit.getText().toString(),
                    pwdEdit.getText().toString())) {
                // A password that fails this check sends nothing and shows no message from this
                // handler.
                if (Validator.isValidPassword(pwdEdit.getText().toString())) {
                    submitModify(accountText.getText().toString(),
                            pwdEdit.getText().toString(),
                            codeEdit.getText().toString());
                }
            } else {
                Toast.makeText(this, "请填写信息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 输入的信息是否合法。
     */
    private boolean isInputValid(String code, String pwd) {
        return (!TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(pwd));
    }

    /**
     * 提交修改密码。
     */
    private void submitModify(String account, String pwd, String code) {

        // The activity closes only in onSuccess, so after a failure the entered code and password
        // stay in place for another try.
        ApiManager.getInstance().forgetPassword(account, pwd, code, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String info, MetadataBean metaData, String message) {
                ToastUtils.showShortToast(message);
                finish();
            }

            @Override
            public void onFailure(String info, MetadataBean metaData, String message) {
                ToastUtils.showShortToast(message);
            }
        }));
    }

    /**
     * 请求验证码。
     */
    private void requestVerifyCode(String account) {

        ApiManager.getInstance().getVerificationCode(account, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String info, MetadataBean metaData, String message) {
                // The server message is shown on success and on failure alike; a failure does not
                // stop the countdown.
                ToastUtils.showShortToast(message);
            }

            @Override
            public void onFailure(String info, MetadataBean metaData, String message) {
                ToastUtils.showShortToast(message);
            }
        }));
    }

    /**
     * The enabled state and text colour change together: white when enabled, font_gray when
     * disabled. Before any edit, the state comes from the layout.
     */
    private void setModifyEnabled(boolean b) {
        if (b) {
            modifyText.setEnabled(true);
            modifyText
                    .setTextColor(getResources().getColor(R.color.white));
        } else {
            modifyText.setEnabled(false);
            modifyText.setTextColor(
                    getResources().getColor(R.color.font_gray));
        }
    }
}
