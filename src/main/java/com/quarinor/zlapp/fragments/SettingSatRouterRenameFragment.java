/*
 * Edits the alias of one satellite router, given by the "mac" and "name" arguments, and sends it
 * to the router. Save stays disabled until the text differs from the original name. On save, the
 * trimmed name is validated and submitted. On success a RouterRenameEvent is posted so listening
 * screens update, then the page goes back.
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
import com.quarinor.zlapp.events.RouterRenameEvent;
import com.quarinor.zlapp.models.router.SetSatRouterNameModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.SatRouterRequests;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.TitleField;

import org.greenrobot.eventbus.EventBus;

/**
 * 单个卫星路由重命名
 */
public class SettingSatRouterRenameFragment extends BaseFragment {
    private TitleField nameField;
    /**
     * Both values come from the arguments in initData and identify the router in the request and
     * the event.
     */
    private String routerMac = null;
    private String originalName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_rename_router, container, false));
    }

    @Override
    protected void bindViews(View contentView) {
        super.bindViews(contentView);
        nameField = (TitleField) contentView.findViewById(R.id.tf_rename);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.rename_router);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        // Save starts disabled because the field still holds the original name.
        rightTextView.setEnabled(false);
        // Arguments must be present; the rename list fragment pushes this page with a bundle
        // holding "mac" and "name".
        routerMac = getArguments().getString("mac");
        originalName = getArguments().getString("name");
        nameField.setContent(originalName);
        nameField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterChanged(Editable s) {
                // Compares the raw, untrimmed text, so a whitespace-only change enables save;
                // onClick repeats the check on trimmed text.
                if (s.toString().equals(originalName)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            // 保存
            case R.id.tv_actionbar_right:
                // -1 means valid; any other value is a string resource shown as a toast.
                int messageId = validateName(nameField.getContent().trim());
                if (messageId != -1) {
                    DeviceUtils.showToast(getActivity(), messageId);
                    return;
                }
                // Catches edits that differ from the original only by leading or trailing spaces.
                if (originalName != null && originalName.equals(nameField.getContent().trim())) {
                    DeviceUtils.showToast(getActivity(), "名称未做修改");
                    return;
                }
                showDialog(R.string.loading);
                submitRename(nameField.getContent().trim());
                break;
            default:
                break;
        }

    }

    /**
     * 校验名称
     *
     * @param ssid 待验证的名称
     * @return -1 合法 其它:字符串的资源id
     */
    public int validateName(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return R.string.device_name_is_null;
        } else {
            String normalizedSSID = StringUtils2.removeChineseChars(ssid);
            // 校验长度
            int length = (ssid.length() - normalizedSSID.length()) * 2 + ssid.length();
            if (length > 32) {
                return R.string.device_name_length_illegal;
            } else if (
                // 判断是否包含非法字符
                StringUtils2.containsSpecialSymbols(normalizedSSID)
                            || NetworkSettingsValidator.containsIllegalWifiChar(normalizedSSID)) {
                return R.string.device_name_illegal;
            }
        }
        return -1;
    }

    /**
     * 卫星路由重命名
     *
     * @param name 名称
     */
    private void submitRename(final String name) {
        // 未获取到WiFi信息时默认加密
        boolean supportEncryption;
        // Without cached WiFi info, encryption is assumed; the flag decides the parameter format
        // and goes with the request.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            supportEncryption = true;
        } else {
            supportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        // The same endpoint name builds the URL and wraps the parameters for remote access.
        SatRouterRequests.setSatRouterAlias(
                supportEncryption,
                RouterSession.getInstance().buildRequestUrl("SonRouterRenameSet.asp"),
                RouterSession.getInstance().wrapRemoteParams(
                        "SonRouterRenameSet.asp",
                        SetSatRouterNameModel.getRequestParamsString(supportEncryption, routerMac, name)
                ),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestId, Object response) {
                        // The dialog closes before the result is checked, on success and failure
                        // alike.
                        dismissDialog();
                        // 请求成功
                        if (requestId == NetHelper.NetCode_OK && ((SetSatRouterNameModel.Response) response)
                                .getRetSetReAliasResult().getSetResult() == 1) {
                            // Success needs both the OK request code and a set result of 1; the
                            // event is posted before going back so the list is already updated.
                            EventBus.getDefault().post(new RouterRenameEvent(routerMac, name));
                            DeviceUtils.showToast2(getView(), "设置成功");
                            FragmentStackUtils.goBack(getActivity());
                        } else {
                            DeviceUtils.showToast(getActivity(), "设置失败");
                        }
                    }
                }
        );
    }
}
