/*
 * Shows read-only information about an extender: model, LAN IP, MAC and versions from the cached
 * RouterSession router info, internet status from NetworkPinger, and Wi-Fi names from the cached
 * Wi-Fi info. It also shows the 2.4G and 5G upstream root-AP details that RouterInfoPresenter3
 * delivers through onExtendWifiLoaded. initData fills the cached values first and then starts the
 * presenter load. It then sets and live-updates the internet status unless the session is
 * remote-access-only, and finally fills the Wi-Fi names. All displayed field texts are saved to
 * the instance-state bundle under fixed string keys and restored from them.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.presenter.RouterInfoPresenter3;
import com.quarinor.zlapp.presenter.view.ExtendWifiCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.models.router.ExtendWifiGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TitleField;

/**
 * 扩展器信息查看
 */

public class SettingExtensionInfoFragment extends BaseFragment implements LoadingView,
        ExtendWifiCallback {
    private TitleField extensionNameField;
    private TitleField internetField;
    private TitleField net24NameField;
    private TitleField net5NameField;
    private TitleField ipAddressField;
    private TitleField macAddressField;
    private TitleField hardwareVersionField;
    private TitleField softwareVersionField;
    private TitleField extension24GField;
    private TitleField extension5GField;
    private LinearLayout layout24G;
    private LinearLayout layout5G;
    private TitleField netName24GField;
    private TitleField netName5GField;
    private TitleField signal24GField;
    private TitleField signal5GField;
    private TitleField mac24GField;
    private TitleField mac5GField;
    private boolean is24GExpanded = false;
    private boolean is5GExpanded = false;

    private RouterInfoPresenter3 presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_extensioninfo, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "INFO_SHOW");
        super.bindViews(rootView);
        extensionNameField = (TitleField) rootView.findViewById(R.id.tf_extension_name);
        internetField = (TitleField) rootView.findViewById(R.id.tf_internet);
        net24NameField = (TitleField) rootView.findViewById(R.id.tf_net24_name);
        net5NameField = (TitleField) rootView.findViewById(R.id.tf_net5_name);
        ipAddressField = (TitleField) rootView.findViewById(R.id.tf_ip_address);
        macAddressField = (TitleField) rootView.findViewById(R.id.tf_mac_address);
        hardwareVersionField = (TitleField) rootView.findViewById(R.id.tf_hardware_version);
        softwareVersionField = (TitleField) rootView.findViewById(R.id.tf_software_version);
        extension24GField = (TitleField) rootView.findViewById(R.id.tf_extension_24G);
        layout24G = (LinearLayout) rootView.findViewById(R.id.ll_extension_24G);
        netName24GField = (TitleField) rootView.findViewById(R.id.tf_net_name_upper_24G);
        signal24GField = (TitleField) rootView.findViewById(R.id.tf_signal_strength_24G);
        mac24GField = (TitleField) rootView.findViewById(R.id.tf_mac_address_24G);
        extension5GField = (TitleField) rootView.findViewById(R.id.tf_extension_5G);
        layout5G = (LinearLayout) rootView.findViewById(R.id.ll_extension_5G);
        netName5GField = (TitleField) rootView.findViewById(R.id.tf_net_name_upper_5G);
        signal5GField = (TitleField) rootView.findViewById(R.id.tf_signal_strength_5G);
        mac5GField = (TitleField) rootView.findViewById(R.id.tf_mac_address_5G);
    }

    /**
     * Saves the text currently shown in each field, not the underlying models. The keys must match
     * the ones read in onViewStateRestored, or the values will not come back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("extensionname", extensionNameField.getContent());
            outState.putString("internet", internetField.getContent());
            outState.putString("net24name", net24NameField.getContent());
            outState.putString("net5name", net5NameField.getContent());
            outState.putString("ipaddress", ipAddressField.getContent());
            outState.putString("macaddress", macAddressField.getContent());
            outState.putString("hardware", hardwareVersionField.getContent());
            outState.putString("software", softwareVersionField.getContent());

            outState.putString("24extensionstatus", extension24GField.getContent());
            outState.putString("24netname", netName24GField.getContent());
            outState.putString("24signalstrength", signal24GField.getContent());
            outState.putString("24macaddress", mac24GField.getContent());

            outState.putString("5extensionstatus", extension5GField.getContent());
            outState.putString("5netname", netName5GField.getContent());
            outState.putString("5signalstrength", signal5GField.getContent());
            outState.putString("5macaddress", mac5GField.getContent());
        }
    }

    /**
     * Any key missing from the bundle restores as an empty string. The restored text overwrites
     * whatever the fields hold when this runs.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            extensionNameField
                    .setTextContent(savedInstanceState.getString("extensionname", ""));
            internetField.setTextContent(savedInstanceState.getString("internet", ""));
            net24NameField.setTextContent(savedInstanceState.getString("net24name", ""));
            net5NameField.setTextContent(savedInstanceState.getString("net5name", ""));
            ipAddressField.setTextContent(savedInstanceState.getString("ipaddress", ""));
            macAddressField.setTextContent(savedInstanceState.getString("macaddress", ""));
            hardwareVersionField.setTextContent(savedInstanceState.getString("hardware", ""));
            softwareVersionField.setTextContent(savedInstanceState.getString("software", ""));
            extension24GField
                    .setTextContent(savedInstanceState.getString("24extensionstatus", ""));
            netName24GField.setTextContent(savedInstanceState.getString("24netname", ""));
            signal24GField
                    .setTextContent(savedInstanceState.getString("24signalstrength", ""));
            mac24GField.setTextContent(savedInstanceState.getString("24macaddress", ""));
            extension5GField
                    .setTextContent(savedInstanceState.getString("5extensionstatus", ""));
            netName5GField.setTextContent(savedInstanceState.getString("5netname", ""));
            signal5GField
                    .setTextContent(savedInstanceState.getString("5signalstrength", ""));
            mac5GField.setTextContent(savedInstanceState.getString("5macaddress", ""));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.extension_info);
        // Shows cached router info at once, before the presenter's load completes.
        // onExtendWifiLoaded calls it again.
        updateRouterInfo();
        presenter = new RouterInfoPresenter3(this, this);
        presenter.loadRouterInfo();
        // Remote-access-only sessions skip the ping entirely; updateRouterInfo has already marked
        // them connected.
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            // Gives an immediate status from the pinger's current state: 1 shows connected and any
            // other value shows disconnected. The ping started next then keeps it updated.
            if (NetworkPinger.getInstance().getState() == 1) {
                internetField.setTextContent(R.string.connected);
            } else {
                internetField.setTextContent(R.string.disconnected);
            }
            registerConnectionListener();
        }

        updateWifiInfo();
    }

    /**
     * 显示wifi信息
     */
    private void updateWifiInfo() {
        // Both names are shown only when Wi-Fi info exists, the router supports 5G, and smart
        // connect is not "ON". In every other case both fields are hidden. For example, a
        // 5G-capable router with smart connect "OFF" shows the 2.4G SSID and the 5G SSID
        // separately.
        SettingWifiInfoGetModel.ResponseBean responseBean = RouterSession.getInstance()
                .getWifiInfo();
        if (responseBean == null) {
            net24NameField.setVisibility(View.GONE);
            net5NameField.setVisibility(View.GONE);
        } else {
            if (responseBean.isSupport5G()) {
                if ("ON".equals(responseBean.getSmartConn())) {
                    net24NameField.setVisibility(View.GONE);
                    net5NameField.setVisibility(View.GONE);
                } else {
                    net24NameField.setTextContent(responseBean.getSSID());
                    net5NameField.setTextContent(responseBean.getSSID_5G());
                }
            } else {
                net24NameField.setVisibility(View.GONE);
                net5NameField.setVisibility(View.GONE);
            }
        }
    }

    private void registerConnectionListener() {
        // Each progress callback marks the internet as connected and the finish callback marks it
        // as disconnected, so the field shows the latest result. onStart does nothing.
        NetworkPinger.getInstance().ping(5, 2, new ThreeStepCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress() {
                internetField.setTextContent(R.string.connected);
            }

            @Override
            public void onFinish() {
                internetField.setTextContent(R.string.disconnected);
            }
        });
    }

    /**
     * Every click on this screen, whatever view it came from, goes back.
     */
    @Override
    public void onClick(View v) {
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Remote-access-only sessions are always shown as connected. When the cached router info is
     * null, the other fields keep their current text.
     */
    private void updateRouterInfo() {
        SettingRouterInfoGetModel.ResponseBean response = RouterSession.getInstance()
                .getRouterInfo();
        if (RouterSession.getInstance().isRemoteAccessOnly()) {
            internetField.setTextContent(R.string.connected);
        }
        if (response != null) {
            extensionNameField.setTextContent(response.getMODEL());
            ipAddressField.setTextContent(response.getLANIP());
            macAddressField.setTextContent(response.getMAC());
            hardwareVersionField.setTextContent(response.getHWVER());
            softwareVersionField.setTextContent(response.getSWVER());
        }
    }

    /**
     * Only root-AP entries whose connection type is exactly "2.4g" or "5g" update a band; other
     * types are skipped. A band shows as extended (orange, expandable) only when STATUS is "ON"
     * and connected equals 1; otherwise it shows as not extended, with the default text color and
     * no selector. If several entries share a band, the last one in the list decides what is
     * shown.
     */
    private void updateExtendDetails(ExtendWifiGetModel.Response response) {
        for (int i = 0; i < response.getRootApList().size(); i++) {
            ExtendWifiGetModel.RootAp rootAp = response.getRootApList().get(i);
            if ("2.4g".equals(rootAp.getConnType())) {
                if ("ON".equals(rootAp.getSTATUS()) && rootAp.getConnected() == 1) {
                    extension24GField.setTextContent("已扩展");
                    extension24GField.setRightTextColor(
                            getResources().getColor(R.color.theme_orange));
                    extension24GField.setSelectVisibility(true);
                    // Expanding or collapsing follows the selector's state, showing or hiding the
                    // 2.4G detail rows for SSID, signal level and BSSID.
                    extension24GField.setOnSelectedClickListener(new TitleField.OnSelectedClickListener() {
                        @Override
                        public void onSelectedChanged(boolean selected) {
                            layout24G.setVisibility(selected ? View.VISIBLE : View.GONE);
                        }
                    });
                    netName24GField.setTextContent(rootAp.getSsid());
                    signal24GField.setTextContent(signalLevel(rootAp.getRssiPercent()));
                    mac24GField.setTextContent(rootAp.getBssid());
                } else {
                    extension24GField.setTextContent("未扩展");
                    extension24GField.setSelectVisibility(false);
                    extension24GField.setRightTextColor(
                            getResources().getColor(com.quarinor.communitynative.R.color.list_title_text));
                }
            } else if ("5g".equals(rootAp.getConnType())) {
                if ("ON".equals(rootAp.getSTATUS()) && rootAp.getConnected() == 1) {
                    extension5GField.setTextContent("已扩展");
                    extension5GField.setRightTextColor(
                            getResources().getColor(R.color.theme_orange));
                    extension5GField.setSelectVisibility(true);
                    // Same expand and collapse behaviour as the 2.4G block, applied to the 5G
                    // detail rows.
                    extension5GField.setOnSelectedClickListener(new TitleField.OnSelectedClickListener() {
                        @Override
                        public void onSelectedChanged(boolean selected) {
                            is5GExpanded = !is5GExpanded;
                            layout5G.setVisibility(selected ? View.VISIBLE : View.GONE);
                        }
                    });
                    netName5GField.setTextContent(rootAp.getSsid());
                    signal5GField.setTextContent(signalLevel(rootAp.getRssiPercent()));
                    mac5GField.setTextContent(rootAp.getBssid());
                } else {
                    extension5GField.setTextContent("未扩展");
                    extension5GField.setRightTextColor(
                            getResources().getColor(com.quarinor.communitynative.R.color.list_title_text));
                    extension5GField.setSelectVisibility(false);
                }
            }
        }
    }

    /**
     * Re-reads the cached router info before filling the per-band extension details from the
     * loaded response.
     */
    @Override
    public void onExtendWifiLoaded(ExtendWifiGetModel.Response response) {
        updateRouterInfo();
        updateExtendDetails(response);
    }

    @Override
    public void showLoading(int loadingTipId) {
        showDialog(loadingTipId);
    }

    /**
     * Unlike hideLoading, this reuses showDialog, so the dialog is shown again with the new tip.
     */
    @Override
    public void updateLoadingTip(int loadingTipId) {
        showDialog(loadingTipId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Maps a signal percentage to a Chinese label: weak, medium or strong. Values outside 1 to 100
     * are first treated as 50. Bands are 25 wide, so 1–25 gives weak, 26–75 gives medium, and
     * 76–100 gives strong.
     */
    private String signalLevel(int percent) {
        String levelText = "弱";
        if (percent < 1 || percent > 100) {
            percent = 50;
        }
        // Integer division with 100 / 4 = 25. For example, 50 gives 49 / 25 = 1 (medium), 26 gives
        // 25 / 25 = 1, and 100 gives 99 / 25 = 3 (strong). After clamping, the level is always
        // between 0 and 3.
        int level = (percent - 1) / (100 / 4);
        switch (level) {
            case 0:
                levelText = "弱";
                break;
            case 1:
            case 2:
                levelText = "中";
                break;
            case 3:
                levelText = "强";
                break;
            default:
                break;
        }
        return levelText;
    }
}
