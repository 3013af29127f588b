/*
 * Guides the user to join the router's Wi-Fi and then searches for the router. Opening the system
 * Wi-Fi settings and changing the guide scene arrive through the guide view's callbacks. onResume
 * starts a search 1 s later when the BSSID differs from the one seen before. searchRouter tags its
 * request with the class name, and the NamedFlagEvent handler acts only on events carrying that
 * name; on success it leaves the page after 100 ms and starts the router-state check with
 * auto-login turned off.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.NamedFlagEvent;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.presenter.RouterLoginHelper;
import com.quarinor.zlapp.presenter.view.SceneCallback;
import com.quarinor.zlapp.presenter.view.StartEndAltCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.WlanGuideView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WlanGuideFragment extends BaseFragment implements SceneCallback, StartEndAltCallback {
    private LinearLayout titleGuideLayout;
    private WlanGuideView guideView;
    /**
     * Holds the value from WifiUtils.getCurrentBssid, taken in bindViews and refreshed in
     * onResume.
     */
    private String lastSsid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wlan_guide, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        titleGuideLayout = (LinearLayout) view.findViewById(R.id.title_guide);
        guideView = (WlanGuideView) view.findViewById(R.id.guide_wlan);
        lastSsid = WifiUtils.getCurrentBssid(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_guide:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String ssid = WifiUtils.getCurrentBssid(getActivity());
        // A null value, or the same BSSID compared ignoring case, starts no search; for example,
        // returning from settings on the same network does nothing.
        if (ssid != null && !ssid.equalsIgnoreCase(lastSsid)) {
            lastSsid = ssid;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            searchRouter();
                        }
                    }, 1000);
        }
    }

    @Override
    public void onOpenWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onSceneChanged(WlanGuideView.Scene scene) {
        searchRouter();
    }

    private void searchRouter() {
        // Without a Wi-Fi connection no search starts, and a toast points to the settings button
        // instead.
        if (NetworkUtils2.isWifiConnected(getActivity())) {
            showDialog(R.string.finding_router);
            // The class name is the tag that onEventMainThread matches.
            RouterLoginHelper.findRouter(getClass().getName());
        } else {
            DeviceUtils.showToast(getActivity(), "请点击“去设置”，选择您要管理的示例路由");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedFlagEvent event) {
        if (event.getName().equals(getClass().getName())) {
            dismissDialog();
            // A true flag means the router was found; on false only the dialog is dismissed.
            if (event.getEnabled()) {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                FragmentStackUtils.goBack(getActivity());
                            }
                        }, 100);
                // The login check starts at once, while the goBack is still pending for 100 ms.
                RouterLoginFlow flow = RouterLoginFlow.getInstance(getActivity());
                flow.setAutoLogin(false);
                flow.checkRouterState();
            }
        }
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; the search result is handled only while
        // registered.
        EventBus.getDefault().register(this);
        titleGuideLayout.setOnClickListener(this);
        guideView.setWifiGuideRefreshListener(this);
        guideView.setWifiGuideSettingListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
