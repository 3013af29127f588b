/*
 * Shows the advanced settings menu with entries for wireless expansion, wireless channel and
 * health saving, each of which pushes its own fragment. Which entries are visible depends on the
 * wifi and router info cached in RouterSession when the views are bound. The fragment is
 * registered on EventBus from initData until onDestroy, and each BooleanSignalEvent re-decides
 * whether the channel entry is shown.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.BooleanSignalEvent;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 高级设置页面
 */
public class AdvancedSettingFragment extends BaseFragment {
    private RelativeLayout wirelessExpandLayout;
    private RelativeLayout wirelessChannelLayout;
    private RelativeLayout healthSavingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_settting, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        wirelessExpandLayout = (RelativeLayout) view.findViewById(R.id.setting_wireless_expand);
        wirelessChannelLayout = (RelativeLayout) view.findViewById(R.id.setting_wireless_channel);
        healthSavingLayout = (RelativeLayout) view.findViewById(R.id.setting_health_saving);

        wirelessExpandLayout.setOnClickListener(this);
        wirelessChannelLayout.setOnClickListener(this);
        healthSavingLayout.setOnClickListener(this);

        // Either cached bean may be null; a null wifi bean counts as no channels and no wisp
        // support.
        SettingWifiInfoGetModel.ResponseBean wifiInfoGetRspBean = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean routerInfoGetRspBean = RouterSession.getInstance().getRouterInfo();
        String originSSID5g = wifiInfoGetRspBean == null ? "" : wifiInfoGetRspBean.getCHANNEL();
        String originSSID2dot4g = wifiInfoGetRspBean == null ? "" : wifiInfoGetRspBean.getCHANNEL5G();
        boolean supportWisp = wifiInfoGetRspBean == null ? false : wifiInfoGetRspBean.isSupportWisp();
        // The channel entry is hidden only when both channel values are empty.
        if (TextUtils.isEmpty(originSSID2dot4g) && TextUtils.isEmpty(originSSID5g)) {
            wirelessChannelLayout.setVisibility(View.GONE);
        }

        // The expansion entry needs wisp support and is also hidden when the router is reachable
        // only remotely.
        if (!supportWisp || RouterSession.getInstance().isRemoteAccessOnly()) {
            wirelessExpandLayout.setVisibility(View.GONE);
        }

        // A router already in wisp mode hides the channel entry even when channel values exist.
        if (null != routerInfoGetRspBean && routerInfoGetRspBean.isWisp()) {
            wirelessChannelLayout.setVisibility(View.GONE);
        }

        // Health saving is shown only with wifi info present, local access and storage-manage
        // support; otherwise it keeps the visibility set in the layout.
        if (wifiInfoGetRspBean != null && !RouterSession.getInstance().isRemoteAccessOnly()
                && wifiInfoGetRspBean.isSupportStorageManage()) {
            healthSavingLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.advanced_settings);
        // Registered here and unregistered in onDestroy, so events arrive only while the fragment
        // exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BooleanSignalEvent event) {
        SettingRouterInfoGetModel.ResponseBean routerInfoGetRspBean = RouterSession.getInstance().getRouterInfo();
        // A true signal with the router in wisp mode hides the channel entry. Otherwise visibility
        // is recomputed from the channel values, so the entry can become visible again.
        if (null != routerInfoGetRspBean && routerInfoGetRspBean.isWisp() && event.getSignal()) {
            wirelessChannelLayout.setVisibility(View.GONE);
        } else {
            SettingWifiInfoGetModel.ResponseBean wifiInfoGetRspBean = RouterSession.getInstance().getWifiInfo();
            String originSSID2dot4g = wifiInfoGetRspBean == null ? "" : wifiInfoGetRspBean.getCHANNEL();
            String originSSID5g = wifiInfoGetRspBean == null ? "" : wifiInfoGetRspBean.getCHANNEL5G();
            if (TextUtils.isEmpty(originSSID5g) && TextUtils.isEmpty(originSSID2dot4g)) {
                wirelessChannelLayout.setVisibility(View.GONE);
            } else {
                wirelessChannelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.setting_wireless_expand:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WirelessExpandFragment(), null);
                break;
            case R.id.setting_wireless_channel:
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new WirelessChannelFragment(), null);
                break;
            case R.id.setting_health_saving:
                Bundle bundle = new Bundle();
                // "status" is passed as the opposite of RouterSession's isWifiChanged.
                bundle.putBoolean("status", !RouterSession.getInstance().isWifiChanged());
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new HealthSavingFragment(), bundle);
                break;
            default:
                break;
        }
    }

}
