/*
 * Edits one Wi-Fi setting, either the network name or the password, chosen by the "source"
 * argument, and hands the accepted value back through a StringValuesCallback. initData reads the
 * arguments and shows one of two input layouts. Text watchers keep the confirm button disabled
 * until the entry differs from the starting content. Tapping confirm runs the name or password
 * checks and shows a toast on failure. On success it passes the value to the listener, hides the
 * keyboard and pops the page, so setResultListener must be called before confirm for a value to be
 * delivered.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.view.StringValuesCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.TextField;

public class TextSelectedFragment extends BaseFragment {

    private EditText nicknameEdit;
    private ImageView deleteIcon;
    private LinearLayout pwdSelectLayout;
    private TextField pwdSelectView;
    private RelativeLayout nameSelectLayout;
    /**
     * Receives the accepted value; when it is null, a valid confirm does nothing and the page
     * stays open.
     */
    private StringValuesCallback resultListener;
    /**
     * Either "WIFINAME" or "WIFIPWD" from the arguments; any other value leaves both input layouts
     * hidden, and confirm then does nothing.
     */
    private String sourceType;
    /**
     * Starting value used to tell whether the user changed anything; it defaults to an empty
     * string when the argument is missing, but stays null when there are no arguments at all.
     */
    private String initialContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_text_select, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameSelectLayout = view.findViewById(R.id.name_select_layout);
        nicknameEdit = view.findViewById(R.id.et_nickname);
        deleteIcon = view.findViewById(R.id.iv_delete);
        pwdSelectLayout = view.findViewById(R.id.pwd_select_layout);
        pwdSelectView = view.findViewById(R.id.pwd_select_view);
        deleteIcon.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only for a non-empty name that differs from the starting one;
                // e.g. with a starting name "Home", typing "Home" again keeps it disabled.
                if (s.toString().isEmpty() || s.toString().equals(initialContent)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
                // The clear icon shows only while the field is focused and holds text; the focus
                // listener below applies the same rule when focus moves.
                if (nicknameEdit.hasFocus() && !TextUtils.isEmpty(s.toString())) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFoucs) {
                if (!hasFoucs) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                        deleteIcon.setVisibility(View.GONE);
                    } else {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pwdSelectView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the name field, only equality is checked here, so clearing a non-empty
                // starting password still enables confirm.
                if (s.toString().equals(initialContent)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            sourceType = arguments.getString("source");
            initialContent = arguments.getString("content", "");
        }
        // Setting the text here fires the name watcher, which leaves confirm disabled because the
        // text equals initialContent.
        if ("WIFINAME".equals(sourceType)) {
            titleView.setText(R.string.wifi_name);
            nameSelectLayout.setVisibility(View.VISIBLE);
            // With no starting name, no text change happens that could hide the clear icon, so it
            // is hidden explicitly.
            if (TextUtils.isEmpty(initialContent)) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                nicknameEdit.setText(initialContent);
            }
        } else if ("WIFIPWD".equals(sourceType)) {
            pwdSelectLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.wifi_pwd);
            pwdSelectView.setContent(initialContent);
        }
        rightTextView.setText(com.quarinor.communitynative.R.string.sure);
        leftTextView.setText(R.string.cancel);
        rightTextView.setVisibility(View.VISIBLE);
        // Confirm is disabled after the content is filled in, so it turns on only after a later
        // edit by the user.
        rightTextView.setEnabled(false);
        leftTextView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete: {
                // Clearing the field fires the watcher, which disables confirm and hides this
                // icon.
                nicknameEdit.setText("");
                break;
            }
            case R.id.tv_actionbar_left: {
                closePage();
                break;
            }
            case R.id.tv_actionbar_right: {
                if ("WIFINAME".equals(sourceType)) {
                    saveWifiName();

                } else if ("WIFIPWD".equals(sourceType)) {
                    saveWifiPassword();
                }
                break;
            }
            default:
                break;
        }
    }

    private void saveWifiName() {
        String wifiName = nicknameEdit.getText().toString();
        // An empty name is rejected before any rule check runs.
        if (TextUtils.isEmpty(wifiName)) {
            DeviceUtils.showToast(getContext(), R.string.wifi_name_is_null);
        } else {
            int resId;
            // Both validators return -1 when the name passes and otherwise a string resource id
            // that is shown as the toast.
            if (NetworkSettingsValidator.isRuleVersionAbove1()) {
                resId = NetworkSettingsValidator.validateWifiNameNewRule(wifiName);
            } else {
                resId = NetworkSettingsValidator.validateWifiNameOldRule(wifiName);
            }

            if (resId != -1) {
                DeviceUtils.showToast(getContext(), resId);
            } else {
                // Under this rule version the new name must also differ from the session's SSID
                // and SSID_5G values; with no Wi-Fi info in the session the comparison is skipped.
                if (NetworkSettingsValidator.isRuleVersion3()) {
                    SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
                    if (wifiInfo != null && wifiName.equals(wifiInfo.getSSID())) {
                        DeviceUtils.showToast(getContext(), R.string.not_same_wifi_24);
                        return;
                    } else if (wifiInfo != null && wifiName.equals(wifiInfo.getSSID_5G())) {
                        DeviceUtils.showToast(getContext(), R.string.not_same_wifi_5);
                        return;
                    }
                }

                if (resultListener != null) {
                    resultListener.onString(wifiName);
                    // The keyboard is hidden before going back so it does not stay open over the
                    // previous page.
                    DeviceUtils.hideSoftInput(getContext(), getView());
                    FragmentStackUtils.goBack(getActivity());
                }
            }

        }
    }

    private void saveWifiPassword() {
        String wifiPwd = pwdSelectView.getContent();
        // Newer rule versions reject only non-printable characters; older ones also reject
        // characters flagged by containsIllegalWifiChar.
        if (NetworkSettingsValidator.isRuleVersionAbove1()) {
            if (StringUtils2.containsNonPrintable(wifiPwd)) {
                DeviceUtils.showToast(getContext(), R.string.wifi_pwd_illegal);
                return;
            }

        } else {
            if (StringUtils2.containsNonPrintable(wifiPwd) || NetworkSettingsValidator.containsIllegalWifiChar(wifiPwd)) {
                DeviceUtils.showToast(getContext(), R.string.wifi_pwd_illegal);
                return;
            }
        }

        //如果是中文字符，直接认为输入不合法
        if (StringUtils2.countChineseChars(wifiPwd) > 0) {
            DeviceUtils.showToast(getContext(), R.string.wifi_pwd_illegal_chinese);
        } else if ((wifiPwd.length() > 0 && wifiPwd.length() < 8) || wifiPwd.length() > 63) {
            DeviceUtils.showToast(getContext(), R.string.wifi_pwd_length_illegal);
        } else {
            if (resultListener != null) {
                resultListener.onString(wifiPwd);
                DeviceUtils.hideSoftInput(getContext(), getView());
                FragmentStackUtils.goBack(getActivity());
            }
        }
    }


    public void setResultListener(StringValuesCallback listener) {
        // Held until confirm is tapped; it has to be set before then for the result to be
        // delivered.
        resultListener = listener;
    }

    /**
     * 关闭当前页面
     */
    public void closePage() {
        // Used by the cancel button; it goes back without handing any value to the listener.
        DeviceUtils.hideSoftInput(getContext(), getView());
        FragmentStackUtils.goBack(getActivity());
    }
}
