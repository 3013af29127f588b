/*
 * Shows a read-only status page for the current router, filled from the router and Wi-Fi info
 * cached in RouterSession. initData fills the fields from the cache first, then starts a
 * RouterSettingPresenter load; the presenter reports back through onDone, which refills the fields
 * from the cache again. The internet row is always shown as connected for remote-only sessions.
 * Otherwise it starts from NetworkPinger's current state and is then updated by a ping. The text
 * of every field is written to the saved-instance Bundle and read back when the view state is
 * restored.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.RouterSettingPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SingleCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.TimeFormatter;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.TitleField;

/**
 * Acts as its own LoadingView and SingleCallback, so the presenter both drives the loading dialog
 * and triggers the refresh in onDone.
 */
public class SettingRouterInfoFragment extends BaseFragment implements LoadingView, SingleCallback {
    private TitleField routerName;
    private TitleField internet;
    private TitleField netName;
    private TitleField macAddress;
    private TitleField runtime;
    private TitleField ramLoad;
    private TitleField hardwareVersion;
    private TitleField softwareVersion;
    private TitleField lanIp;
    private TitleField wanIp;
    private TitleField cpuLoad;
    private TitleField net24Name;
    private TitleField net5Name;
    private RouterSettingPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_routerinfo, container, false);
        return initView(view);
    }


    @Override
    protected void bindViews(View rootView) {
        // Logs the page-shown event each time the views are bound, before any field lookup.
        UMengUtils.logEvent(ZLApplication.getInstance(), "INFO_SHOW");
        super.bindViews(rootView);
        routerName = (TitleField) rootView.findViewById(R.id.tf_router_name);
        internet = (TitleField) rootView.findViewById(R.id.tf_internet);
        netName = (TitleField) rootView.findViewById(R.id.tf_net_name);
        net24Name = (TitleField) rootView.findViewById(R.id.tf_net24_name);
        net5Name = (TitleField) rootView.findViewById(R.id.tf_net5_name);
        wanIp = (TitleField) rootView.findViewById(R.id.wan_ip_address);
        lanIp = (TitleField) rootView.findViewById(R.id.tf_ip_address);
        macAddress = (TitleField) rootView.findViewById(R.id.tf_mac_address);
        runtime = (TitleField) rootView.findViewById(R.id.tf_runtime);
        cpuLoad = (TitleField) rootView.findViewById(R.id.tf_cpuload);
        ramLoad = (TitleField) rootView.findViewById(R.id.tf_ramload);
        hardwareVersion = (TitleField) rootView.findViewById(R.id.tf_hardware_version);
        softwareVersion = (TitleField) rootView.findViewById(R.id.tf_software_version);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key written here must match a key read in onViewStateRestored, or that field comes
        // back empty.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("routername", routerName.getContent());
            outState.putString("internet", internet.getContent());
            outState.putString("netname", netName.getContent());
            outState.putString("net24name", net24Name.getContent());
            outState.putString("net5name", net5Name.getContent());
            outState.putString("wanip", wanIp.getContent());
            outState.putString("lanip", lanIp.getContent());
            outState.putString("macaddress", macAddress.getContent());
            outState.putString("runtime", runtime.getContent());
            outState.putString("cpuload", cpuLoad.getContent());
            outState.putString("ramload", ramLoad.getContent());
            outState.putString("hardwareversion", hardwareVersion.getContent());
            outState.putString("softwareversion", softwareVersion.getContent());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Keys missing from the Bundle fall back to an empty string, so a field is blanked instead
        // of being left unset.
        if (savedInstanceState != null) {
            routerName.setTextContent(savedInstanceState.getString("routername", ""));
            internet.setTextContent(savedInstanceState.getString("internet", ""));
            netName.setTextContent(savedInstanceState.getString("netname", ""));
            net24Name.setTextContent(savedInstanceState.getString("net24name", ""));
            net5Name.setTextContent(savedInstanceState.getString("net5name", ""));
            wanIp.setTextContent(savedInstanceState.getString("wanip", ""));
            lanIp.setTextContent(savedInstanceState.getString("lanip", ""));
            macAddress.setTextContent(savedInstanceState.getString("macaddress", ""));
            runtime.setTextContent(savedInstanceState.getString("runtime", ""));
            cpuLoad.setTextContent(savedInstanceState.getString("cpuload", ""));
            ramLoad.setTextContent(savedInstanceState.getString("ramload", ""));
            hardwareVersion.setTextContent(savedInstanceState.getString("hardwareversion", ""));
            softwareVersion.setTextContent(savedInstanceState.getString("softwareversion", ""));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.router_info);

        // Fills the fields from the cache straight away, so the page has content while the
        // presenter's load is still running.
        updateRouterInfo();

        // The fragment is passed twice, once as the loading view and once as the completion
        // callback that calls onDone.
        presenter = new RouterSettingPresenter(this, this);
        presenter.loadRouterSettings();

        // 这里判断互联网状态
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            // A pinger state of 1 is the only value shown as connected; every other state shows
            // disconnected until the ping below reports back.
            if (NetworkPinger.getInstance().getState() == 1)
                internet.setTextContent(R.string.connected);
            else internet.setTextContent(R.string.disconnected);
            listenNetworkStatus();
        }

        // Runs after updateRouterInfo, so the Wi-Fi info's SSID replaces the SSID that router info
        // wrote into netName, or hides that row.
        updateWifiInfo();
    }

    private void updateWifiInfo() {
        SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
        // With no cached Wi-Fi info, all three network-name rows are hidden.
        if (info == null) {
            netName.setVisibility(View.GONE);
            net24Name.setVisibility(View.GONE);
            net5Name.setVisibility(View.GONE);
        } else {
            // Dual-band with smart connect "ON", or a router without 5G, shows one combined name.
            // Dual-band with any other smart-connect value, for example "OFF", hides the combined
            // row and shows separate 2.4G and 5G SSIDs.
            if (info.isSupport5G()) {
                if ("ON".equals(info.getSmartConn())) {
                    netName.setTextContent(info.getSSID());
                    net24Name.setVisibility(View.GONE);
                    net5Name.setVisibility(View.GONE);
                } else {
                    netName.setVisibility(View.GONE);
                    net24Name.setTextContent(info.getSSID());
                    net5Name.setTextContent(info.getSSID_5G());
                }
            } else {
                netName.setTextContent(info.getSSID());
                net24Name.setVisibility(View.GONE);
                net5Name.setVisibility(View.GONE);
            }
        }
    }

    private void listenNetworkStatus() {
        // The ping callback rewrites the internet row: each progress event marks it connected, and
        // the finish event marks it disconnected.
        NetworkPinger.getInstance().ping(5, 2, new ThreeStepCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress() {
                internet.setTextContent(R.string.connected);
            }

            @Override
            public void onFinish() {
                internet.setTextContent(R.string.disconnected);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click that reaches this handler navigates back, whichever view was clicked.
        FragmentStackUtils.goBack(getActivity());
    }

    private void updateRouterInfo() {
        SettingRouterInfoGetModel.ResponseBean info = RouterSession.getInstance().getRouterInfo();
        // Remote-only sessions skip the ping, so the internet row is set to connected here on both
        // the first fill and every refresh.
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            internet.setTextContent(R.string.connected);
        }
        // When no router info is cached, the fields keep their current text.
        if (info != null) {
            routerName.setTextContent(info.getMODEL());
            netName.setTextContent(info.getSSID());
            wanIp.setTextContent(info.getWANIP());
            lanIp.setTextContent(info.getLANIP());
            macAddress.setTextContent(info.getMAC());
            // Uptime is formatted into days by TimeFormatter rather than shown raw.
            runtime.setTextContent(TimeFormatter.formatDays(info.getUPTIME()));
            // Appends a percent sign to the raw value: a CPU load of "37" is shown as "37%".
            cpuLoad.setTextContent(String.format("%s%s", info.getCPULOAD(), "%"));
            ramLoad.setTextContent(String.format("%s%s", info.getRAMLOAD(), "%"));
            hardwareVersion.setTextContent(info.getHWVER());
            softwareVersion.setTextContent(info.getSWVER());
        }
    }

    @Override
    public void onDone() {
        // Called when the presenter's load completes. It refills only the router-info fields, not
        // the Wi-Fi name rows.
        updateRouterInfo();
    }

    @Override
    public void showLoading(int stages) {
        // Initial display and later stage updates both go through showDialog with the stage value.
        showDialog(stages);
    }

    @Override
    public void updateLoadingTip(int stages) {
        showDialog(stages);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

}
