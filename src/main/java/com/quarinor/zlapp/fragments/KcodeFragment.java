/*
 * Checks a K code together with an SMS code through VerifyCodePresenter. Both TextFields share a
 * single TextWatcher, which enables the send-code button and the verify button only when the
 * formats are valid. The K code can be typed or filled in from a scan result returned in
 * onActivityResult. The presenter calls back through CommonResultView for code sending and
 * success, CodeResultView for failed checks, and LoadingView for the progress dialog.
 * RouterSession is marked busy from initData until onDestroy.
 */
package com.quarinor.zlapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.qrcodesdk.activity.CaptureActivity;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.presenter.VerifyCodePresenter;
import com.quarinor.zlapp.presenter.view.CodeResultView;
import com.quarinor.zlapp.presenter.view.CommonResultView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.TextField;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KcodeFragment extends BaseFragment
        implements TextWatcher, CommonResultView, CodeResultView, LoadingView,
        TextField.ExtraClickListener, TextField.ImageClickListener {
    /**
     * This is the request code that onActivityResult matches, for scans started from both the
     * right image and iv_right.
     */
    public static final int REQUEST_SCAN_CODE = 1;
    private Button verifyButton;
    private TextField kcodeInput;
    private TextField msgCodeInput;
    private TextView kcodeLocationLink;
    private VerifyCodePresenter verifyPresenter;

    Pattern phonePattern = Pattern.compile("[1-9][0-9]{10}");

    /**
     * Asks for an SMS code for the stored cloud username and the trimmed K code. The button can
     * only be pressed after afterTextChanged has allowed it.
     */
    @Override
    public void onExtraButtonClick() {
        verifyPresenter.requestPhoneVerifyCode(
                AppPreferences.getInstance().getCloudUsername(),
                kcodeInput.getContent().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onCodeImageClick() {
    }

    @Override
    public void onRightImageClick() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_SCAN_CODE);
    }

    /**
     * Runs after an edit to either field, because this watcher is added to both, and it re-checks
     * the two fields each time.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String kcodeContent = kcodeInput.getContent().trim();
        String msgCodeContent = msgCodeInput.getContent().trim();
        Pattern kcodePattern = Pattern.compile("[A-Za-z0-9]{10,}");
        // 10位以上的字母或数字
        Matcher kcodeMatcher = kcodePattern.matcher(kcodeContent);
        // matches() tests the whole string, so "AB12CD34EF" passes, while "AB12CD34E" (nine
        // characters) and "AB12-CD34EF" fail.
        boolean kcodeUseful = kcodeMatcher.matches();
        Pattern msgCodePattern = Pattern.compile("[0-9]{6}");
        Matcher msgCodeMatcher = msgCodePattern.matcher(msgCodeContent);
        // The SMS code must be exactly six digits: "123456" passes, "12345" and "1234567" fail.
        boolean msgcodeUseful = msgCodeMatcher.matches();

        // The send-code button depends only on the K code being valid, not on the SMS field.
        msgCodeInput.setExtraButtonDependenceAllowed(kcodeUseful);
        if (msgcodeUseful && kcodeUseful) {
            verifyButton.setTextColor(getResources().getColor(R.color.theme_orange));
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.webview_refresh));
            verifyButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMengUtils.logEvent(getActivity(), "KSTORE_VERIFY_PAGE_VISIT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kcode_layout, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        titleView.setText(R.string.kcode_privilege);
        msgCodeInput = (TextField) v.findViewById(R.id.tf_msg_code);
        verifyButton = (Button) v.findViewById(R.id.verify);
        kcodeInput = (TextField) v.findViewById(R.id.tf_kcode);
        kcodeLocationLink = (TextView) v.findViewById(R.id.tv_k_code_location);
    }

    @Override
    protected void initData() {
        super.initData();
        verifyPresenter = new VerifyCodePresenter(this, this, this);
        msgCodeInput.setOnExtraButtonClickListener(this);
        msgCodeInput.addTextWatcher(this);
        kcodeInput.addTextWatcher(this);
        kcodeInput.setOnImageViewClickListener(this);
        kcodeInput.setRightImageView(R.mipmap.icon_scan_code);
        verifyButton.setOnClickListener(this);
        // The verify button starts out disabled and grey; only afterTextChanged turns it orange
        // and enables it.
        verifyButton.setEnabled(false);
        verifyButton.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.gray));
        kcodeInput.setInputChineseCharPermission();
        kcodeLocationLink.setOnClickListener(this);
        // Set busy here and cleared in onDestroy, so the flag stays on for as long as this
        // fragment exists.
        RouterSession.getInstance().setBusy(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            // This does the same as onRightImageClick: it starts a scan for REQUEST_SCAN_CODE.
            case R.id.iv_right:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_SCAN_CODE);
                break;
            case R.id.tv_k_code_location:
                UMengUtils.logEvent(getActivity(), "KSTORE_EXPLAIN_CLICK");
                // Opens the explanatory page in the in-app web view, with the same title as the
                // introduction page.
                WebViewUtils2.openUrl(getContext(), "https://routerfile.example/apph5/kintro.html", "K码特权说明");
                break;
            case R.id.verify:
                UMengUtils.logEvent(getActivity(), "KSTORE_VERIFY_CLICK");
                // Both values are trimmed the same way as in afterTextChanged, so they match what
                // was validated.
                verifyPresenter.requestKCode(
                        kcodeInput.getContent().trim(),
                        msgCodeInput.getContent().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int tipId) {
        showDialog(tipId);
    }

    /**
     * Unlike the loading view in the withdrawal fragment, an updated tip here redraws the dialog.
     */
    @Override
    public void updateLoadingTip(int tipId) {
        showDialog(tipId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Called once the SMS code has been sent. It starts the field's countdown after showing the
     * toast.
     */
    @Override
    public void onComplete() {
        DeviceUtils.showShortToast(
                getActivity(),
                String.format(
                        "已经发至您尾号为%s的手机上",
                        AppPreferences.getInstance().getCloudUsername().substring(7)));
        msgCodeInput.startCountdown();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Code 51 gets a fixed message saying the K code format is wrong; other codes show the
        // text the server sent.
        if (errorCode == 51) {
            DeviceUtils.showToast(getActivity(), "K码格式错误，请重新输入");
        } else {
            DeviceUtils.showToast(getActivity(), errorMsg);
        }
    }

    /**
     * This path is handled as a successful check: it shows a toast, logs an event and returns to
     * the previous screen after 1500 ms.
     */
    @Override
    public void onCancel() {
        DeviceUtils.showShortToast(getActivity(), "验证成功");
        UMengUtils.logEvent(getActivity(), "KSTORE_VERIFY_SUCCESS");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentStackUtils.goBack(getActivity());
            }
        }, 1500);
    }

    /**
     * times is the number of attempts left. In every branch, zero or fewer opens the frozen dialog
     * instead of a toast.
     */
    @Override
    public void onCodeResult(int times, int errorCode, String errorMsg) {
        UMengUtils.logEvent(getActivity(), "KSTORE_VERIFY_FAIL");
        FileLogger.verbose("onVerifyFail",
                "errorCode = " + errorCode + " errorMsg = " + errorMsg + " leftChange = " + times);

        if (errorCode == 8) {
            if (times <= 0) {
                showFrozenDialog();
            } else {
                DeviceUtils.showToast(getActivity(), "验证码输入错误，请重新输入");
            }
        } else if (errorCode == 23) {
            if (times <= 0) {
                showFrozenDialog();
            } else {
                DeviceUtils.showToast(getActivity(), "该K码已失效，请重新输入");
            }
        } else {
            if (times <= 0) {
                showFrozenDialog();
            } else {
                // The application context is used for this long toast, and the count fills the
                // placeholder in kcode_verify_fail.
                DeviceUtils.showLongToast(ZLApplication.getInstance().getApplicationContext(),
                        String.format(
                                getResources().getString(R.string.kcode_verify_fail),
                                times));
            }
        }

    }

    /**
     * The dialog has a single confirm action, which leaves this screen.
     */
    private void showFrozenDialog() {
        DialogManager.getInstance().showMessageDialogWithTwoIds(getActivity(),
                R.string.kcode_frooze, com.quarinor.communitynative.R.string.sure, new TipDialog2.ClickListener() {
                    @Override
                    public void onClick() {
                        FragmentStackUtils.goBack(getActivity());
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK shows the failure toast and returns before requestCode is
        // checked.
        if (resultCode != Activity.RESULT_OK) {
            ToastUtil.show(getActivity(), "获取条形码失败", Toast.LENGTH_SHORT);
            return;
        }

        switch (requestCode) {
            case REQUEST_SCAN_CODE:
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                // A null or empty scan result leaves the K code field unchanged. A non-empty one
                // replaces its content.
                if (result != null && !"".equals(result)) {
                    kcodeInput.setContent(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RouterSession.getInstance().setBusy(false);
    }
}
