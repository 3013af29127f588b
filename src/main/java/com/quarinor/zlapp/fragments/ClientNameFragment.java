/*
 * Edits one client's name. The confirm button is enabled only while the text differs from the name
 * passed in. On confirm, the name is checked for emptiness, disallowed characters and a weighted
 * length limit, then handed to the previous fragment before the screen closes. The character rules
 * depend on NetworkSettingsValidator.isRuleVersionAbove1.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.views.SettingNameBar;
import com.quarinor.zlapp.views.ToastUtil;

public class ClientNameFragment extends BaseFragment {

    private SettingNameBar nameBar;
    private String originalName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_client_name, container, false);
        return initView(root);
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        nameBar = (SettingNameBar) root.findViewById(R.id.snb_set_client_name);
    }

    @Override
    protected void initData() {
        super.initData();

        titleView.setText(R.string.device_info);
        leftTextView.setText(R.string.cancel);
        rightTextView.setText(com.quarinor.communitynative.R.string.sure);
        rightTextView.setEnabled(false);
        backButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);

        Bundle bundle = getArguments();
        // The arguments must hold "clientNameContent"; the text listener compares every edit
        // against this value.
        originalName = bundle.getString("clientNameContent");

        nameBar.setNameContent(originalName);
        nameBar.setHint(bundle.getString("clientNameHint"));

        nameBar.setOnTextChangeListtener(new SettingNameBar.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (originalName.equals(s.toString())) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_actionbar_left:
                DeviceUtils.hideSoftInput(getContext(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                saveName();
                break;
        }
    }

    private void saveName() {
        // From here on originalName holds the typed text, so later edits are compared with it even
        // when a check below fails.
        originalName = nameBar.getNameContent();

        if (TextUtils.isEmpty(originalName)) {
            ToastUtil.showRes(getContext(), R.string.device_name_is_null,
                    Toast.LENGTH_SHORT);
            return;
        }

        int totalSupplement = 0;
        String compareName;
        // Both branches strip the same way; they differ in how totalSupplement is counted. The
        // newer rules use countControlChars, the older rules use the length lost by stripping.
        if (NetworkSettingsValidator.isRuleVersionAbove1()) {
            compareName = StringUtils2.stripControlChars(originalName);
            totalSupplement = StringUtils2.countControlChars(originalName);
        } else {
            compareName = StringUtils2.stripControlChars(originalName);
            totalSupplement = originalName.length() - compareName.length();
        }

        // The newer rules reject only a double quote. The older rules reject anything StringUtils2
        // marks as an invalid name char or NetworkSettingsValidator marks as an illegal WiFi char.
        if ((NetworkSettingsValidator.isRuleVersionAbove1() && NetworkSettingsValidator
                .containsDoubleQuote(compareName))
                || (!NetworkSettingsValidator.isRuleVersionAbove1() && (StringUtils2
                .containsInvalidNameChar(compareName)
                || NetworkSettingsValidator.containsIllegalWifiChar(compareName)))) {

            ToastUtil.showRes(getContext(), R.string.device_name_illegal,
                    Toast.LENGTH_SHORT);
            return;
        }

        // Each counted character weighs three in all. For example, 20 characters with 3 counted
        // give 26 and pass, while 30 with 2 counted give 34 and are rejected.
        if ((originalName.length() + totalSupplement * 2) > 32) {
            ToastUtil.showRes(getContext(),
                    R.string.device_name_length_illegal,
                    Toast.LENGTH_SHORT);
            return;
        }

        final Fragment fragment = FragmentStackUtils.getPreviousFragment(getActivity());
        // The name goes back to the screen that opened this one: the white-list edit screen or
        // the client settings.
        if (fragment instanceof WhiteSetFragment) {
            ((WhiteSetFragment) fragment).updateHostName(originalName);
        } else if (fragment != null) {
            ((ClientSettingFragment) fragment).setDeviceName(originalName);
        }

        // Runs after the name is handed back, and also when there is no previous fragment.
        FragmentStackUtils.goBack(getActivity());
    }
}
