/*
 * Runs the final password step of registration and password reset. The mobile number, message code
 * and isVoice flag come from the arguments written by navigateNext. A password of 6 to 20
 * characters is validated locally before onPasswordValid lets a subclass submit it. The subclass
 * then reports through showResult. On success, the input panel is swapped for a success panel and
 * the page returns to the stack root after one second. On failure, a toast appears and the page
 * returns to the root at once.
 */
package com.quarinor.zlapp.base.accountRegisterAndResetPassword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.TextField;

/**
 * 注册和重置密码页面，输入密码部分界面基类.
 */
public abstract class BaseAccountPasswordFragment extends BaseFragment implements LoadingView {
    public static final int STATE_INPUT = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    protected String mobile;
    protected String messageCode;
    protected boolean isVoice;
    private LinearLayout passwordLayout;
    private LinearLayout successLayout;
    private TextView resultText;
    private TextView passwordTip;
    private ImageView successIcon;
    private TextField passwordField;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.initView(inflater.inflate(R.layout.fragment_base_account_password, container, false));
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        Bundle bundle = this.getArguments();
        this.mobile = bundle.getString("mobile");
        this.messageCode = bundle.getString("MessageCode");
        this.isVoice = bundle.getBoolean("isVoice");
        passwordLayout = (LinearLayout) view.findViewById(R.id.ll_setting_password);
        successLayout = (LinearLayout) view.findViewById(R.id.ll_register_successful);
        successIcon = (ImageView) view.findViewById(R.id.iv_set_password_successful);
        resultText = (TextView) view.findViewById(R.id.tv_set_password_result);
        passwordTip = (TextView) view.findViewById(R.id.tv_password_tip);
        passwordField = (TextField) view.findViewById(R.id.tf_password);
        submitButton = (Button) view.findViewById(R.id.btn_setting_password);

        // Pops to the stack root rather than one page, so the user does not land back on the
        // SMS-code step.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.popToRoot(getActivity());
            }
        });
        passwordField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables submit at 6 or more characters. The 20-character upper limit and the
                // symbol check are applied only in validatePassword.
                submitButton.setEnabled(charSequence.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordField.setEyeOpenState(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        submitButton.setEnabled(false);
    }

    /**
     * The password rules are checked first and the network second. onPasswordValid runs only when
     * both pass.
     */
    private void onDone() {
        int errorResId = this.validatePassword(passwordField.getContent());
        if (errorResId != -1) {
            DeviceUtils.showToast(this.getActivity(), errorResId);
        } else if (!NetworkHelper.getInstance(this.getActivity()).isAvailable()) {
            DeviceUtils.showToast(this.getActivity(), R.string.disconnected_please_check);
        } else {
            this.onPasswordValid();
        }
    }

    /**
     * Checks run in order: empty, then StringUtils2.containsDisallowedSymbol, then length 6 to 20
     * inclusive. For example, 5 or 21 characters get the length message. -1 means valid.
     */
    public int validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return R.string.password_is_null;
        } else if (StringUtils2.containsDisallowedSymbol(password)) {
            return R.string.pwd_is_invalidate;
        } else {
            return password.length() > 20 || password.length() < 6 ? R.string.pwd_len_is_from_6_to_20 : -1;
        }
    }

    protected abstract void onPasswordValid();

    protected void setTitleText(int resId) {
        titleView.setText(resId);
    }

    protected void setTipText(int resId) {
        passwordTip.setText(resId);
    }

    protected String getPassword() {
        return passwordField.getContent();
    }

    /**
     * A resultStatus of 0 means success; any other value is treated as an error. The delayed pop
     * runs on the main looper after 1000 ms and calls getActivity at that moment, not when it is
     * posted.
     */
    protected void showResult(int resultStatus, int resultText) {
        if (resultStatus == 0) {
            passwordLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            this.resultText.setText(resultText);
            ImageLoader2.loadResourceWithPlaceholder(getActivity(), R.mipmap.icon_register_successful, this.successIcon, -1);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentStackUtils.popToRoot(getActivity());
                }
            }, 1000L);
        } else {
            DeviceUtils.showToast(getActivity(), resultText);
            FragmentStackUtils.popToRoot(getActivity());
        }

    }

    @Override
    public void showLoading(int resId) {
        this.showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        this.dismissDialog();
    }
}
