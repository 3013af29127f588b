/*
 * Lets the user rename the current router. The starting name is taken from a locally stored rename
 * for the router's upper-cased MAC; failing that, from the bound cloud router's alias, then its
 * device type; and with no bound router, from the model. The save button stays disabled until the
 * text differs from that starting name. Saving validates the trimmed text and sends it through
 * RouterBindManager.renameRouter. On success it updates the cached router's alias, posts a
 * TagEvent with the new name, and navigates back.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.TagEvent;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.TitleField;

import org.greenrobot.eventbus.EventBus;

public class SettingRouterRenameFragment extends BaseFragment {
    private TitleField nameField;
    /**
     * Set only when router info is cached; it stays null otherwise.
     */
    private String deviceMac = null;
    /**
     * Baseline for the save button and for the "not changed" check. It is captured after the field
     * is first filled.
     */
    private String originalName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_rename_router, container, false);
        return initView(view);
    }


    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        nameField = (TitleField) rootView.findViewById(R.id.tf_rename);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.rename_router);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        // Disabled until the text listener sees a change from originalName.
        rightTextView.setEnabled(false);

        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        if (null != info) {
            // Upper-cased so the local-rename lookup uses the same key form whatever case the
            // router reports.
            deviceMac = info.getMAC().toUpperCase();
            String localRouterRename = AppPreferences.getInstance().getLocalRouterRename(deviceMac);
            if (TextUtils.isEmpty(localRouterRename)) {
                CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
                if (router != null) {
                    if (TextUtils.isEmpty(router.getOtherNm())) {
                        nameField.setContent(router.getDevcTyp());
                    } else {
                        nameField.setContent(router.getOtherNm());
                    }
                } else {
                    nameField.setContent(info.getMODEL());
                }
            } else {
                nameField.setContent(localRouterRename);
            }
        }
        // When no router info is cached, the field's existing content becomes the baseline.
        originalName = nameField.getContent();
        nameField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterChanged(Editable s) {
                // Compares untrimmed text. A name that differs only by surrounding spaces enables
                // the button, but the save handler then trims it and reports it as unchanged.
                if (s.toString().equals(originalName)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            }
            case R.id.tv_actionbar_right:
                // validateName returns -1 for a valid name, and otherwise a string resource id
                // that is shown directly as the toast.
                int error = validateName(nameField.getContent().trim());
                if (error != -1) {
                    DeviceUtils.showToast(getActivity(), error);
                    return;
                }
                if (null != originalName && originalName.equals(nameField.getContent().trim())) {
                    DeviceUtils.showToast(getActivity(), "名称未做修改");
                    return;
                }
                // The loading dialog stays up until one of the callback branches dismisses it.
                showDialog(R.string.loading);
                RouterBindManager.ResultCallback callback = new RouterBindManager.ResultCallback() {
                    // Updates the alias on the cached router so later reads of the current router
                    // show the new name, then broadcasts that name in a TagEvent.
                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
                        if (null != router) {
                            router.setOtherNm(nameField.getContent().trim());
                        }
                        EventBus.getDefault().post(new TagEvent(nameField.getContent().trim()));
                        DeviceUtils.showToast2(getView(), "设置成功");
                        FragmentStackUtils.goBack(getActivity());
                    }

                    @Override
                    public void onFailure() {
                        dismissDialog();
                        DeviceUtils.showToast(getActivity(), "设置失败");
                    }
                };
                RouterBindManager.getInstance().renameRouter(nameField.getContent().trim(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Checks, in order: empty, weighted length, then characters. The first failure's string
     * resource id is returned, or -1 if the name passes all three.
     */
    public int validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return R.string.device_name_is_null;
        }

        final String filteredName = StringUtils2.removeSymbols(name);
        // Every character removed by StringUtils2.removeSymbols counts three times. For example, a
        // 10-character name whose filtered form has 8 characters measures 10 + 2 × 2 = 14, and
        // anything over 32 is rejected.
        final int length = name.length() + 2 * (name.length() - filteredName.length());
        if (length > 32) {
            return R.string.device_name_length_illegal;
        }
        // The character checks run on the filtered name, so removed symbols are covered only by
        // the length rule.
        if (StringUtils2.containsChinese(filteredName) || NetworkSettingsValidator.containsIllegalWifiChar(filteredName)) {
            return R.string.device_name_illegal;
        }

        return -1;
    }
}
