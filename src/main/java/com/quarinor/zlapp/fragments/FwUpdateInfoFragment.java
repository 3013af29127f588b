/*
 * Shows the installed and available firmware versions with the release notes, and lets the user
 * start an online upgrade. initData reads everything from FirmwareUpdatePrefs and RouterSession,
 * sets the title for a router or an extender, and picks a model picture. onClick then either goes
 * back or calls startUpdate, which pushes FirmwareUpdateFragment only when the phone is on Wi-Fi
 * and the session holds Wi-Fi info.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;

public class FwUpdateInfoFragment extends BaseFragment implements View.OnClickListener {

    TextView versionText;
    TextView newVersionText;
    TextView titleText;
    Button uploadButton;
    ImageView modelIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.firmware_update, container, false);
        return initView(v);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        uploadButton = view.findViewById(R.id.upload);
        versionText = view.findViewById(R.id.version_num_text);
        newVersionText = view.findViewById(R.id.new_ver_num);
        titleText = view.findViewById(R.id.update_title_text);
        modelIcon = view.findViewById(R.id.iv_model_icon);
    }

    @Override
    protected void initData() {
        super.initData();
        String curVersion = FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver");
        String cloudVersion = FirmwareUpdatePrefs.getInstance().getString("Cur_Cloud_Fw_Ver");
        // Prefers the cloud version and falls back to the bin-file version only when the cloud one
        // is empty: a cloud value of "" with a bin value of "V2" shows "V2".
        String newVersion = cloudVersion.isEmpty() ? FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver") : cloudVersion;
        String updateMsg = FirmwareUpdatePrefs.getInstance().getString("Fw_Content");
        // Single quotes are stripped from the release notes before they are parsed as HTML.
        updateMsg = updateMsg.replaceAll("'", "");
        versionText.setText(curVersion);
        newVersionText.setText(newVersion);
        // Scrolling movement lets long release notes scroll inside the fixed text view.
        titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleText.setText(Html.fromHtml(updateMsg));
        uploadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView.setText(RouterSession.getInstance().isExtension() ? R.string.dialog_title_firmware_update_extension : R.string.dialog_title_firmware_update);
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // Without router info the plain K2 picture is used, the same picture showModelIcon gives a
        // null model.
        if (routerInfo != null) {
            showModelIcon(routerInfo.getMODEL());
        } else {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, modelIcon, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.upload:
                startUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 开始在线升级
     */
    private void startUpdate() {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        // Both conditions are required. On mobile data, or with no Wi-Fi info cached in the
        // session, the upgrade page is not opened and a toast asks the user to reconnect.
        if (NetworkHelper.getInstance(getContext()).isWifi() && wifiInfo != null) {
            UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_SURE");
            // Marks the next firmware check as user-started before FirmwareUpdateFragment takes
            // over.
            CheckFwUpdatePresenter.getInstance().setManualCheck(true);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new FirmwareUpdateFragment(), null);
            return;
        }
        // The toast wording follows the same router/extender switch as the title.
        DeviceUtils.showToast(ZLApplication.getInstance(), RouterSession.getInstance().isExtension() ? "请连接示例扩展器后重试" : "请连接示例路由器后重试");
    }

    /**
     * 显示路由器设备类型
     */
    private void showModelIcon(String model) {
        if (model == null) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, modelIcon, -1);
            return;
        }
        // Order matters because contains() matches substrings. K3 is tested first, then K2T before
        // K2, since "K2T" also contains "K2" and would otherwise get the plain K2 picture.
        if (model.contains("K3")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_3, modelIcon, -1);
        } else if (model.contains("K2T")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_t, modelIcon, -1);
        } else if (model.contains("K2")) {
            // The check is case-sensitive, so only a lower-case "mini" in a K2 model selects the
            // mini picture.
            if (model.contains("mini")) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_mini, modelIcon, -1);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, modelIcon, -1);
            }
        } else if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50, modelIcon, -1);
        } else if (model.contains("E1")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_extender_type_e1, modelIcon, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_1, modelIcon, -1);
        }
    }
}
