/*
 * Shows up to three router setting rows (internet setting, wireless channel and LAN setting) and
 * decides from router data which are visible and how their titles are colored. initData reads the
 * function list cached for the router's MAC. When that list exists, only the rows whose tool ids
 * appear in it are shown; otherwise all three show and their colors come from wifi and router
 * capabilities. Each row's click repeats the matching check and then either pushes a settings
 * fragment or shows an upgrade prompt or a toast. Two EventBus subscriptions, registered in
 * initData and removed in onDestroy, keep the remoteAccessOnly flag current.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.FunctionListDatabase;
import com.quarinor.zlapp.events.RouterEvent;
import com.quarinor.zlapp.events.VisibleEvent;
import com.quarinor.zlapp.manager.FunctionModuleManager2;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.SettingBar;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网络设置
 */
public class NetworkSettingFragment extends BaseFragment implements LoadingView {

    /**
     * Tool ids looked for in the function list; each one maps to exactly one row.
     */
    private static final int INTERNET_SETTING_FUNCTION = 10181;// 上网配置
    private static final int WIRELESS_CHANNEL_FUNCTION = 10182;// 无线信道
    private static final int LAN_SETTING_FUNCTION = 10183;// 局域网设置

    private SettingBar wirelessChannelBar;

    private SettingBar internetSettingBar;

    private SettingBar lanSettingBar;

    /**
     * Read from the session when the fragment is constructed and refreshed by the two event
     * handlers. When true, the internet setting row is shown grey and its click shows a toast
     * instead.
     */
    private boolean remoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_setting, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View fragmentContainerView) {
        super.bindViews(fragmentContainerView);
        wirelessChannelBar = (SettingBar) fragmentContainerView.findViewById(R.id.sb_wireless_channel);
        internetSettingBar = (SettingBar) fragmentContainerView.findViewById(R.id.sb_internet_setting);
        lanSettingBar = (SettingBar) fragmentContainerView.findViewById(R.id.sb_lan_setting);
        //先隐藏
        lanSettingBar.setVisibility(View.GONE);
        // Hiding every row first means a row becomes visible only when its tool id is found, or
        // when no cached list exists.
        wirelessChannelBar.setVisibility(View.GONE);
        internetSettingBar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.network_setting);
        titleView.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);

        // The cache is keyed by the router's MAC, so this relies on router info being present in
        // the session.
        CloudV1GetFunctionListModel.Response functionListResponse = FunctionListDatabase.getInstance().getFunctionList(
                RouterSession.getInstance().getRouterInfo().getMAC());
        if (functionListResponse != null) {
            FunctionModuleManager2 manager = FunctionModuleManager2.getInstance();
            // Ids other than the three constants are ignored, and a repeated id just sets the same
            // row visible again.
            Iterator<Integer> toolIds = manager.extractToolIds(functionListResponse).iterator();
            while (toolIds.hasNext()) {
                switch (toolIds.next()) {
                    case INTERNET_SETTING_FUNCTION:
                        internetSettingBar.setVisibility(View.VISIBLE);
                        break;

                    case WIRELESS_CHANNEL_FUNCTION:
                        wirelessChannelBar.setVisibility(View.VISIBLE);
                        break;

                    case LAN_SETTING_FUNCTION:
                        lanSettingBar.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
            // In this branch only the internet row's title color is set; the other two rows keep
            // their default color.
            if (!remoteAccessOnly) {
                internetSettingBar.setTitleColor(R.color.theme);
            } else {
                internetSettingBar.setTitleColor(R.color.warm_grey);
            }
        } else {
            // With no cached function list, all three rows are shown and updateTitleColors decides
            // which look usable.
            lanSettingBar.setVisibility(View.VISIBLE);
            wirelessChannelBar.setVisibility(View.VISIBLE);
            internetSettingBar.setVisibility(View.VISIBLE);
            updateTitleColors();
        }

        wirelessChannelBar.setOnClickListener(this);
        internetSettingBar.setOnClickListener(this);
        lanSettingBar.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops VisibleEvent and RouterEvent deliveries to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies the same capability tests the click handlers use, as colors: theme when a row's
     * feature is usable, warm grey when it is not.
     */
    private void updateTitleColors() {
        SettingWifiInfoGetModel.ResponseBean wifi = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean router = RouterSession.getInstance().getRouterInfo();
        // Wireless channel counts as usable if either the 2.4G or the 5G band supports channel
        // selection.
        if (wifi.isSupportChannel24G() || wifi.isSupportChannel5G()) {
            wirelessChannelBar.setTitleColor(R.color.theme);
        } else {
            wirelessChannelBar.setTitleColor(R.color.warm_grey);
        }
        if (!remoteAccessOnly) {
            internetSettingBar.setTitleColor(R.color.theme);
        } else {
            internetSettingBar.setTitleColor(R.color.warm_grey);
        }
        // LAN IP support depends on the router's software version, so a null router counts as
        // unsupported.
        if (router != null && wifi.isSupportLanIPSetting(router.getSWVER())) {
            lanSettingBar.setTitleColor(R.color.theme);
        } else {
            lanSettingBar.setTitleColor(R.color.warm_grey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_wireless_channel:
                onWirelessChannelClick();
                break;
            case R.id.sb_internet_setting:
                onInternetSettingClick();
                break;
            case R.id.sb_lan_setting:
                onLanSettingClick();
                break;
            default:
                break;
        }
    }

    private void onWirelessChannelClick() {
        SettingWifiInfoGetModel.ResponseBean wifi = RouterSession.getInstance().getWifiInfo();
        if (wifi.isSupportChannel24G() || wifi.isSupportChannel5G()) {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WirelessChannelFragment(), null);
        } else {
            // Once the tool list has loaded, an unsupported feature gets the upgrade prompt;
            // otherwise a toast says the router disabled it.
            if (AppPreferences.getInstance().isToolListOk()) {
                FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
            } else {
                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_router);
            }
        }
    }

    private void onInternetSettingClick() {
        // When access is remote-only, this row shows a toast instead of opening.
        if (remoteAccessOnly) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_remote);
        } else {
            Bundle bundle = new Bundle();
            // The flag tells SettingNetworkFragment that it was opened from this page.
            bundle.putBoolean("isFromSettingFragment", true);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingNetworkFragment(), bundle);
        }
    }

    private void onLanSettingClick() {
        SettingWifiInfoGetModel.ResponseBean wifi = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean router = RouterSession.getInstance().getRouterInfo();
        if (router != null && wifi.isSupportLanIPSetting(router.getSWVER())) {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new SettingLanIPFragment(), null);
        } else {
            if (AppPreferences.getInstance().isToolListOk()) {
                FunctionModuleManager2.getInstance().showUpgradePrompt(getActivity(), this);
            } else {
                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_router);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisibleEvent event) {
        // Refreshes the flag from the session on each VisibleEvent; the row colors set in initData
        // are not recomputed.
        remoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterEvent routerEvent) {
        // The flag changes only when the event carries a non-null router.
        if (routerEvent.getRouter() != null) {
            remoteAccessOnly = routerEvent.getRouter().isRemoteAccessOnly();
        }
    }

    @Override
    public void showLoading(int resId) {

    }

    @Override
    public void updateLoadingTip(int resid) {

    }

    @Override
    public void hideLoading() {

    }
}
