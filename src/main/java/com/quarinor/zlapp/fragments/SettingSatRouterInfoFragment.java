/*
 * Shows details for either the main router or one of its satellite routers in one shared set of
 * fields, and switches between them through an options popup opened from the router-name field. On
 * initData, main-router values are read at once from the RouterSession cache, then a
 * RouterListPresenter is started and reports back through onLoading and onRoutersLoaded.
 * onRoutersLoaded builds the popup and, when a "mac" argument matches a satellite, switches the
 * fields to that satellite. The isMainRouter flag is shared with the ping callback, so live
 * connectivity changes only touch the internet field while the main router is shown. Field texts
 * are written to the instance-state bundle and read back when the view state is restored.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.RouterListPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SatRouterListCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.TimeFormatter;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.OptionsCircleCornerView;
import com.quarinor.zlapp.views.TitleOptionField;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-路由信息（包含主路由和卫星路由）
 */
public class SettingSatRouterInfoFragment extends BaseFragment implements LoadingView, SatRouterListCallback,
        OptionsCircleCornerView.OnOptionItemClickListener, TitleOptionField.OnOptionClickListener {
    /**
     * Created in initData with this fragment as both the loading view and the satellite-list
     * callback.
     */
    private RouterListPresenter presenter;
    /**
     * Popup labels in display order: the main router at index 0 (only when router info is cached),
     * then one per satellite in list order, then cancel last; onOptionClicked relies on this
     * layout.
     */
    private List<String> optionList = new ArrayList<>();
    /**
     * Holds the last non-empty satellite list and is indexed by popup position minus one; it stays
     * null until a non-empty list arrives.
     */
    private List<SatRouterListModel.SatRouterInfo> satRouters;
    // ui
    private OptionsCircleCornerView optionsView;
    private TitleOptionField routerName;
    private TitleOptionField internet;
    private TitleOptionField netName;
    private TitleOptionField net24Name;
    private TitleOptionField net5Name;
    private TitleOptionField wanIpAddress;
    private TitleOptionField lanIpAddress;
    private TitleOptionField ipAddress;
    private TitleOptionField macAddress;
    private TitleOptionField runtime;
    private TitleOptionField cpuLoad;
    private TitleOptionField ramLoad;
    private TitleOptionField hardwareVersion;
    private TitleOptionField softwareVersion;
    /**
     * Suffixes appended both to the routerName field and to the popup labels, so the shown name
     * matches the chosen option.
     */
    private final String mainRouterSuffix = " 主路由";
    private final String satRouterSuffix = " 卫星路由";
    /**
     * Read by the ping callback; set false in showSatRouterInfo and true again in loadRouterInfo.
     */
    private boolean isMainRouter = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_satrouterinfo, container, false));
    }

    @Override
    protected void bindViews(View contentView) {
        // Logs an analytics event each time the views are bound.
        UMengUtils.logEvent(ZLApplication.getInstance(), "INFO_SHOW");
        super.bindViews(contentView);
        routerName = (TitleOptionField) contentView.findViewById(R.id.tf_router_name);
        internet = (TitleOptionField) contentView.findViewById(R.id.tf_internet);
        netName = (TitleOptionField) contentView.findViewById(R.id.tf_net_name);
        net24Name = (TitleOptionField) contentView.findViewById(R.id.tf_net24_name);
        net5Name = (TitleOptionField) contentView.findViewById(R.id.tf_net5_name);
        wanIpAddress = (TitleOptionField) contentView.findViewById(R.id.tf_wan_ip_address);
        lanIpAddress = (TitleOptionField) contentView.findViewById(R.id.tf_lan_ip_address);
        ipAddress = (TitleOptionField) contentView.findViewById(R.id.tf_ip_address);
        macAddress = (TitleOptionField) contentView.findViewById(R.id.tf_mac_address);
        runtime = (TitleOptionField) contentView.findViewById(R.id.tf_runtime);
        cpuLoad = (TitleOptionField) contentView.findViewById(R.id.tf_cpuload);
        ramLoad = (TitleOptionField) contentView.findViewById(R.id.tf_ramload);
        hardwareVersion = (TitleOptionField) contentView.findViewById(R.id.tf_hardware_version);
        softwareVersion = (TitleOptionField) contentView.findViewById(R.id.tf_software_version);
        optionsView = (OptionsCircleCornerView) contentView.findViewById(R.id.options_view);
        // Only the router-name field opens the popup, through onOptionClick.
        routerName.setOnOptionClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onViewStateRestored.
        if (outState != null) {
            outState.putString("routername", routerName.getContent());
            outState.putString("internet", internet.getContent());
            outState.putString("netname", netName.getContent());
            outState.putString("net24name", net24Name.getContent());
            outState.putString("net5name", net5Name.getContent());
            outState.putString("wanip", wanIpAddress.getContent());
            outState.putString("lanip", lanIpAddress.getContent());
            outState.putString("macaddress", macAddress.getContent());
            outState.putString("runtime", runtime.getContent());
            outState.putString("cpuload", cpuLoad.getContent());
            outState.putString("ramload", ramLoad.getContent());
            outState.putString("hardwareversion", hardwareVersion.getContent());
            outState.putString("softwareversion", softwareVersion.getContent());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on a first creation; a missing key restores an empty string.
        if (savedInstanceState != null) {
            routerName.setContent(savedInstanceState.getString("routername", ""));
            internet.setContent(savedInstanceState.getString("internet", ""));
            netName.setContent(savedInstanceState.getString("netname", ""));
            net24Name.setContent(savedInstanceState.getString("net24name", ""));
            net5Name.setContent(savedInstanceState.getString("net5name", ""));
            wanIpAddress.setContent(savedInstanceState.getString("wanip", ""));
            lanIpAddress.setContent(savedInstanceState.getString("lanip", ""));
            macAddress.setContent(savedInstanceState.getString("macaddress", ""));
            runtime.setContent(savedInstanceState.getString("runtime", ""));
            cpuLoad.setContent(savedInstanceState.getString("cpuload", ""));
            ramLoad.setContent(savedInstanceState.getString("ramload", ""));
            hardwareVersion.setContent(savedInstanceState.getString("hardwareversion", ""));
            softwareVersion.setContent(savedInstanceState.getString("softwareversion", ""));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Cached values are shown before the presenter exists, so the page has content before any
        // network reply.
        titleView.setText(R.string.router_info);
        loadRouterInfo();
        presenter = new RouterListPresenter(this, this);
        presenter.loadRouterSettings();
        presenter.loadSatRouterList();
    }

    /**
     * 获取WiFi信息
     */
    private void refreshWifiInfo() {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        // A null value means the session holds no WiFi info, so all three network-name rows are
        // hidden.
        if (wifiInfo == null) {
            // 未获取到WiFi信息则此项不显示
            netName.setVisibility(View.GONE);
            net24Name.setVisibility(View.GONE);
            net5Name.setVisibility(View.GONE);
        } else {
            // With 5G support, smart connect "ON" means one SSID covers both bands and goes in
            // netName; otherwise the separate 2.4G and 5G names are shown and netName is hidden.
            if (wifiInfo.isSupport5G()) {
                if ("ON".equals(wifiInfo.getSmartConn())) {
                    netName.setContent(wifiInfo.getSSID());
                    net24Name.setVisibility(View.GONE);
                    net5Name.setVisibility(View.GONE);
                } else {
                    netName.setVisibility(View.GONE);
                    net24Name.setContent(wifiInfo.getSSID());
                    net5Name.setContent(wifiInfo.getSSID_5G());
                }
            } else {
                // 只显示2.4G的名称
                netName.setContent(wifiInfo.getSSID());
                net24Name.setVisibility(View.GONE);
                net5Name.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注册网络变化监听，来修改网络状态
     */
    private void registerNetworkListener() {
        // onProgress marks connected and onFinish marks disconnected, both only while the main
        // router is shown, so a satellite's "--" is never overwritten; each loadRouterInfo call
        // starts a new ping.
        NetworkPinger.getInstance().ping(5, 2, new ThreeStepCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress() {
                if (isMainRouter) {
                    internet.setContent(R.string.connected);
                }
            }

            @Override
            public void onFinish() {
                if (isMainRouter) {
                    internet.setContent(R.string.disconnected);
                }
            }
        });
    }

    /**
     * 返回事件
     *
     * @param view 被点击的View
     */
    @Override
    public void onClick(View view) {
        // Back is the only click handled here.
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * 加载主路由信息
     */
    private void loadRouterInfo() {
        // 默认显示主路由
        isMainRouter = true;
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // 在远程访问时，默认联网
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            internet.setContent(R.string.connected);
        }
        if (routerInfo != null) {
            // Example: MODEL "X1" and MAC ending "EE:FF" give "X1_EEFF 主路由".
            routerName.setContent(routerInfo.getMODEL() + "_" + shortMac(routerInfo.getMAC()) + mainRouterSuffix);
            netName.setContent(routerInfo.getSSID());
            wanIpAddress.setContent(routerInfo.getWANIP());
            lanIpAddress.setContent(routerInfo.getLANIP());
            macAddress.setContent(routerInfo.getMAC());
            runtime.setContent(TimeFormatter.formatDays(routerInfo.getUPTIME()));
            // The percent sign is passed as an argument so it needs no escaping; a CPULOAD of "37"
            // shows "37%".
            cpuLoad.setContent(String.format("%s%s", routerInfo.getCPULOAD(), "%"));
            ramLoad.setContent(String.format("%s%s", routerInfo.getRAMLOAD(), "%"));
            hardwareVersion.setContent(routerInfo.getHWVER());
            softwareVersion.setContent(routerInfo.getSWVER());
            // Restores the main-router layout after a satellite was shown; when routerInfo is
            // null, visibilities stay as they were.
            ipAddress.setVisibility(View.GONE);
            wanIpAddress.setVisibility(View.VISIBLE);
            lanIpAddress.setVisibility(View.VISIBLE);
            runtime.setVisibility(View.VISIBLE);
            cpuLoad.setVisibility(View.VISIBLE);
            ramLoad.setVisibility(View.VISIBLE);
        }
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            // State 1 counts as connected and any other value as disconnected, until the ping
            // callback reports.
            if (NetworkPinger.getInstance().getState() == 1) {
                internet.setContent(R.string.connected);
            } else {
                internet.setContent(R.string.disconnected);
            }
            registerNetworkListener();
        }
        // Runs last, so a cached WiFi SSID overrides the SSID taken from router info in netName.
        refreshWifiInfo();
    }

    /**
     * 根据卫星路由切换显示其它信息
     *
     * @param satRouterInfo 切换的卫星路由
     */
    private void showSatRouterInfo(SatRouterListModel.SatRouterInfo satRouterInfo) {
        // Cleared before the fields change, so later ping callbacks leave the internet field
        // alone.
        isMainRouter = false;
        routerName.setContent(satRouterInfo.getModel() + "_" + shortMac(satRouterInfo.getMac()) + satRouterSuffix);
        // Connectivity is not measured for a satellite, so a placeholder is shown.
        internet.setContent("--");
        // A single IP row replaces the WAN/LAN pair, and runtime, CPU and RAM rows are hidden; the
        // WiFi name rows keep the main router's values.
        ipAddress.setContent(satRouterInfo.getIp());
        macAddress.setContent(satRouterInfo.getMac());
        hardwareVersion.setContent(satRouterInfo.getHwVer());
        softwareVersion.setContent(satRouterInfo.getSwVer());
        wanIpAddress.setVisibility(View.GONE);
        lanIpAddress.setVisibility(View.GONE);
        ipAddress.setVisibility(View.VISIBLE);
        runtime.setVisibility(View.GONE);
        cpuLoad.setVisibility(View.GONE);
        ramLoad.setVisibility(View.GONE);
    }

    @Override
    public void onLoading() {
        // 如果没有传入的参数则说明显示主路由
        if (getArguments() == null) {
            // No arguments means the main router should be shown.
            loadRouterInfo();
        }
    }

    @Override
    public void onRoutersLoaded(List<SatRouterListModel.SatRouterInfo> satRouters) {
        // An empty list hides the dropdown icon and leaves satRouters and the popup unchanged.
        if (satRouters.size() <= 0) {
            // 没有卫星路由，不显示下拉框图标
            routerName.hideOptionIcon();
        } else {
            this.satRouters = satRouters;
            setupOptions(satRouters);
            // A "mac" argument selects a satellite; the loop does not stop at a match, so with
            // duplicate MACs the last one is shown, and with no match the main router stays.
            if (getArguments() != null) {
                // 根据传入的mac显示卫星路由
                String mac = getArguments().getString("mac");
                if (!TextUtils.isEmpty(mac)) {
                    for (SatRouterListModel.SatRouterInfo info : satRouters) {
                        if (info.getMac().equals(mac)) {
                            // 显示该卫星路由信息
                            showSatRouterInfo(info);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void showLoading(int resId) {
        // Both loading methods open the dialog with the given text, so updateLoadingTip just
        // reopens it with new text.
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * 初始化卫星路由选项
     *
     * @param satRouters 支持卫星路由列表
     */
    private void setupOptions(List<SatRouterListModel.SatRouterInfo> satRouters) {
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // Cleared so repeated loads do not duplicate entries.
        optionList.clear();
        // 设置主路由选项名称
        if (routerInfo != null) {
            optionList.add(routerInfo.getMODEL() + "_" + shortMac(routerInfo.getMAC()) + mainRouterSuffix);
        }
        // 设置卫星路由选项名称
        for (SatRouterListModel.SatRouterInfo satRouter : satRouters) {
            optionList.add(satRouter.getModel() + "_" + shortMac(satRouter.getMac()) + satRouterSuffix);
        }
        // 添加取消按钮
        optionList.add(getResources().getString(R.string.cancel));
        // Example: main router plus two satellites gives four labels, main, sat1, sat2 and cancel.
        optionsView.setOptions(optionList);
        optionsView.setOnOptionItemClickListener(this);
    }

    @Override
    public void onOptionClick() {
        // optionList stays empty until setupOptions runs, so tapping before the list arrives does
        // nothing.
        if (optionList.size() > 0){
            optionsView.show();
        }
    }

    @Override
    public void onOptionClicked(int position) {
        // With four labels, 0 shows the main router, 3 cancels, and 1 or 2 show satRouters.get(0)
        // or get(1).
        if (position == 0) {
            loadRouterInfo();
        } else if (position == optionList.size() - 1) {
            // 取消
            optionsView.dismiss();
        } else {
            showSatRouterInfo(satRouters.get(position - 1));
        }
    }

    /**
     * 根据mac获取最后五位
     *
     * @param mac mac地址
     * @return 结果
     */
    private String shortMac(String mac) {
        // Takes the last five characters and drops colons, so "AA:BB:CC:DD:EE:FF" gives "EE:FF"
        // then "EEFF"; input shorter than five characters throws.
        int macLength = mac.length();
        return mac.substring(macLength - 5, macLength).replace(":", "");
    }
}
