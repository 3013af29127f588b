/*
 * Edits the user-visible part of a shared network name whose full form is namePrefix followed by
 * the typed text. initData strips the prefix from the "networkName" argument and wires up the
 * listeners only when that prefix is present. afterTextChanged filters and length-checks each edit
 * and keeps inputName, convertedName and networkName in step. Save validates the input and hands
 * networkName to NetworkNamePresenter, whose answer arrives in onConfigLoaded or onFailure; on
 * success a TokenEvent carrying the new name is posted before leaving.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.beans.SharedRouterConfigBean;
import com.quarinor.zlapp.events.TokenEvent;
import com.quarinor.zlapp.presenter.NetworkNamePresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedRouterConfigCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

public class SharedSetNameFragment extends BaseFragment implements TextWatcher, LoadingView, SharedRouterConfigCallback {

    private EditText networkNameEdit;
    private String networkName = "";
    /**
     * Last accepted text without the prefix; it is restored into the field when an edit exceeds
     * the length limit.
     */
    private String inputName = "";
    /**
     * Typed text after removeChineseChars and removal of full stops; used only for the
     * invalid-character checks on save.
     */
    private String convertedName = "";
    /**
     * Eight characters long, matching the substring(8) in initData.
     */
    private String namePrefix = "@ACMENET";
    private NetworkNamePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared_set_name, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View v) {
        // Logs the analytics event before the base class binds its own views.
        UMengUtils.logEvent(ZLApplication.getInstance(), "SHARED_WIFI_SET_NAME_FRAGMENT");
        super.bindViews(v);
        networkNameEdit = (EditText) v.findViewById(R.id.et_network_name);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.set_network_name);
        setRightText2(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        networkName = getArguments().getString("networkName");
        // A missing name, or one without the prefix, leaves the screen at once, and the listeners
        // and presenter are then never set up.
        if (networkName != null && networkName.startsWith(namePrefix)) {
            // Drops the 8-character prefix, e.g. "@ACMENETHome" gives "Home".
            inputName = networkName.substring(8);
            networkNameEdit.setText(inputName);
            networkNameEdit.setSelection(inputName.length());
            backButton.setOnClickListener(this);
            rightTextView.setOnClickListener(this);
            networkNameEdit.addTextChangedListener(this);
            presenter = new NetworkNamePresenter(this, this);
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                // Rejects empty text and text made only of spaces before running the character
                // checks.
                if (TextUtils.isEmpty(inputName) || TextUtils.isEmpty(inputName.replaceAll(" ", ""))) {
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.input_network_name);
                } else if (StringUtils2.containsInvalidNameChar(convertedName) || NetworkSettingsValidator.containsIllegalWifiChar(convertedName)) {
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.network_name_cannot_contains_special_char);
                } else {
                    // Saves the prefix plus inputName, as built in afterTextChanged.
                    presenter.saveNetworkName(networkName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable clears inputName but leaves convertedName and networkName unchanged.
        if (s == null) {
            inputName = "";
        } else {
            //去掉句号后保存转换结果；全角字符和句号按两个字符计，总长度超过24时恢复原输入
            convertedName = StringUtils2.removeChineseChars(s.toString());
            StringBuilder builder = new StringBuilder();
            int space = 0;
            // Counts each full stop in space and keeps every other character.
            for (int i = 0; i < convertedName.length(); i++) {
                String newCharacter = String.valueOf(convertedName.charAt(i));
                if ("。".contains(newCharacter)) {
                    space++;
                } else {
                    builder.append(newCharacter);
                }
            }
            convertedName = builder.toString();
            int full = StringUtils2.countChineseChars(s.toString());
            // Weighted length: the raw length plus two for each full stop and each character
            // counted in full. Example: a 5-character input with full = 3 and space = 0 gives 5 +
            // 6 = 11 and is kept; a 9-character input with full = 9 gives 9 + 18 = 27 and is
            // rejected.
            if (s.toString().length() + (space + full) * 2 > 24) {
                // Restoring the previous text makes the watcher run again on that text, which
                // recomputes convertedName for it.
                networkNameEdit.setText(inputName);
                networkNameEdit.setSelection(inputName.length());
            } else {
                inputName = s.toString();
                // networkName follows the accepted text, with the prefix in front.
                networkName = namePrefix + inputName;
            }
        }
    }

    @Override
    public void onConfigLoaded(SharedRouterConfigBean config) {
        if (config == null) {
            onFailure(1, null);
        } else {
            // err_code 0 means success; any other code, like a null bean, goes to onFailure.
            if (config.getErr_code() == 0) {
                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.set_network_name_success);
                // Posts the full prefixed name in a TokenEvent before popping this screen.
                EventBus.getDefault().post(new TokenEvent(networkName));
                FragmentStackUtils.goBack(getActivity());
            } else {
                onFailure(1, config.getReason());
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // The code and message are ignored: every failure shows the same toast and leaves the
        // screen.
        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.set_network_name_fail);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showLoading(int tip) {
        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
