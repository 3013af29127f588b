/*
 * Supports the Wi-Fi setup screens. It makes sure Wi-Fi is on, scans for open access points whose
 * SSID carries the fixed prefix, connects to a chosen one and checks the connection. It then asks
 * the router about first login and picks the next fragment from the stored device type. The
 * enable, scan and connect calls only start an action and set a flag in WifiPrefs when it is
 * accepted; loadApList and checkConnected read the outcome separately. Further helpers check
 * location providers, ask the user to turn location on, and open the app's system settings.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.ExtenderSettingAdminPasswordFragment;
import com.quarinor.zlapp.fragments.SettingNetworkFragment;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.net.APInfo;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.presenter.view.ApListCallback;
import com.quarinor.zlapp.presenter.view.IntPairCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi列表业务逻辑
 *
 */
public class WifiListPresenter {
    /**
     * Matched with startsWith, so it is case-sensitive and must appear at the very start of the
     * SSID.
     */
    private final static String SSID_PREFIX = "@QUARINOR_";

    /**
     * Rebuilt by each loadApList call. It keeps every matching AP, and neighbour duplicates are
     * removed only from the copy that is displayed.
     */
    private List<APInfo> apList = new ArrayList<>();
    private LoadingView view;
    private ApListCallback callback;
    private Context context;

    /**
     * This context is used for scanning, connecting, toasts and the location dialog;
     * ensureWifiOpen and isLocationEnabled take their own context argument.
     */
    public WifiListPresenter(Context context, LoadingView view, ApListCallback callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    /**
     * 确保WiFi开启
     *
     * @param context Activity Context
     * @return true WiFi正常开启, false 正在开启
     */
    public boolean ensureWifiOpen(final Context context) {
        // Returns true at once when Wi-Fi is already on. Otherwise it returns false immediately
        // while the confirm dialog is still open, so false means the user has been asked, not that
        // enabling failed.
        boolean isOpen = true;
        if (!WifiNetworkManager.getInstance().isWifiEnabled(context)) {
            isOpen = false;
            DialogManager.getInstance().showConfirmDialogById(context, R.string.is_need_open_wifi,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            view.showLoading(R.string.starting);
                            // The flag is set only when the enable request is accepted; cancelling
                            // the dialog sets nothing.
                            if (WifiNetworkManager.getInstance().setWifiEnabled(context, true)) {
                                WifiPrefs.getInstance().setBoolean("OPEN_WIFI_ACTION_FOR_CONNECT", true);
                            }
                        }
                    });
        }
        return isOpen;
    }

    /**
     * 调用API扫描WiFi
     */
    public void startScan(boolean needShowLoading) {
        if (needShowLoading) {
            view.showLoading(R.string.scanning_wifi);
        }
        // SCAN_WIFI_ACTION only records that a scan was started; loadApList reads the results.
        if (WifiNetworkManager.getInstance().startScan(context)) {
            WifiPrefs.getInstance().setBoolean("SCAN_WIFI_ACTION", true);
        }
    }


    /**
     * 连接WiFi
     */
    public void connectWifi(APInfo apInfo) {
        String result = WifiNetworkManager.getInstance().connectToNetwork(context, apInfo);
        // Only the exact strings "Success" and "Connection Failed" are handled; any other result
        // string does nothing here.
        if (result.equals("Success")) {
            WifiPrefs.getInstance().setBoolean("CONNECT_WIFI_ACTION", true);
        } else if (result.equals("Connection Failed")) {
            if (context != null) {
                DeviceUtils.showToast(context, context.getString(R.string.connect_wifi_fail));
            }
        }
    }

    /**
     * 加载AP列表
     */
    public void loadApList() {
        // Hides the scanning indicator first, then refills apList from the latest scan results,
        // keeping only open APs whose SSID has the prefix.
        view.hideLoading();
        apList.clear();
        for (APInfo ap : WifiNetworkManager.getInstance().getScanResults(context)) {
            if (ap.getSSID() != null && ap.getSSID().startsWith(SSID_PREFIX) && ap.isOpen()) {
                apList.add(ap);
            }
        }
        // For each pair with the same SSID and BSSIDs that WifiUtils.isNeighborMac accepts, the
        // later entry is dropped from the displayed copy only when it has lower RSSI than the
        // earlier one. With A at -40 listed before B at -60, B is dropped. With A at -60 before B
        // at -40, or with equal RSSI, both stay.
        List<APInfo> displayList = new ArrayList<>(apList);
        for (int i = 0; i < apList.size(); i++) {
            for (int j = i + 1; j < apList.size(); j++) {
                if (apList.get(i).getSSID().equals(apList.get(j).getSSID())
                        && WifiUtils.isNeighborMac(apList.get(i).getBSSID(), apList.get(j).getBSSID())) {
                    if (apList.get(i).getRSSI() > apList.get(j).getRSSI()) {
                        if (displayList.contains(apList.get(j)))
                            displayList.remove(apList.get(j));
                    }
                }
            }
        }
        callback.onApListLoaded(displayList);
    }

    /**
     * 检查是否连接到了AP
     *
     * @param ap        最后一次请求连接的AP
     * @param needCheckBssid true 高强度检查, false 弱检查
     * @return true 连接成功, false 连接失败。
     */
    public boolean checkConnected(APInfo ap, boolean needCheckBssid, boolean isFirstConfig) {
        // A null ap returns false without any callback. Otherwise success needs the current SSID
        // to equal the AP's SSID and, when needCheckBssid is true, the current BSSID to equal
        // getWifiMacAddress. A mismatch calls onPaused only when isFirstConfig is false.
        if (ap != null) {
            String bssid = WifiNetworkManager.getInstance().getWifiMacAddress(context);
            if (bssid != null && WifiNetworkManager.getInstance().getCurrentSsid(context).equals(ap.getSSID())
                    && (!needCheckBssid || WifiNetworkManager.getInstance().getCurrentBssid(context).equals(bssid))) {
                callback.onStopped();
                return true;
            } else if (!isFirstConfig) {
                callback.onPaused();
            }
        }
        return false;
    }

    /**
     * 检查路由器是否需要管理员密码
     */
    public void checkFirstLogin() {
        // Only the second onPair value is read: 1 gives onScanState(true), while 2, or 3 on
        // request failure, gives false.
        RouterLoginHelper.checkFirstLoginOnSetup(new IntPairCallback() {
            @Override
            public void onPair(int t, int r) {
                if (r == 1) {
                    callback.onScanState(true);
                } else {
                    callback.onScanState(false);
                }
            }
        });
    }

    /**
     * 跳转到下一步
     */
    public void navigateNext(BaseFragment from, boolean success, final String mFromWhichPage) {
        // With a stored device type, "repeater" goes to the admin-password screen, "router" goes
        // to network settings, and any other type does nothing. Without wireless info or a device
        // type, network settings is the default.
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().getDeviceType() != null) {
            switch (RouterSession.getInstance().getWifiInfo().getDeviceType()) {
                case "repeater":
                    navigateToAdminPassword(from, success, mFromWhichPage);
                    break;
                case "router":
                    navigateToNetworkSettings(from, success, mFromWhichPage);
                    break;
                default:
                    break;
            }
        } else {
            navigateToNetworkSettings(from, success, mFromWhichPage);
        }
    }

    /**
     * On success the network settings screen opens with isFirstConfig true. On failure
     * RouterLoginFlow shows its config-fail screen, passing 2 and the originating page.
     */
    private void navigateToNetworkSettings(BaseFragment from, boolean success, final String mFromWhichPage) {
        if (success) {
            Bundle bundle = new Bundle();                                   //初次设置
            bundle.putBoolean("isFirstConfig", true);
            FragmentStackUtils.pushFragment(from.getActivity(), R.id.rootView,
                    from, new SettingNetworkFragment(), bundle);
        } else {
            RouterLoginFlow.getInstance(from.getActivity()).showConfigFailFragment(2, mFromWhichPage);
        }
    }

    /**
     * Unlike the network-settings path, the bundle here carries the originating page to the next
     * fragment, and it is built before the success check.
     */
    private void navigateToAdminPassword(BaseFragment from, boolean success, final String mFromWhichPage) {
        Bundle bundle = new Bundle();
        bundle.putString("fromWhichPage", mFromWhichPage);
        if (success) {
            FragmentStackUtils.pushFragment(from.getActivity(), R.id.rootView, from,
                    new ExtenderSettingAdminPasswordFragment(), bundle);
        } else {
            RouterLoginFlow.getInstance(from.getActivity()).showConfigFailFragment(2, mFromWhichPage);
        }
    }

    /**
     * Finishes the activity when the stored FROM_WHICH_PAGE is "AccountLogin"; otherwise it starts
     * the main activity with true.
     */
    private void finishOrRefresh(BaseFragment from) {
        if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals(
                "AccountLogin")) {
            from.getActivity().finish();
        } else {
            from.startMainActivity(true);
        }
    }

    /**
     * Reports location as enabled when either the network provider or the GPS provider is on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        assert locationManager != null;
        boolean networkLocationEnabled = locationManager.
                isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean gpsLocationEnabled = locationManager.
                isProviderEnabled(LocationManager.GPS_PROVIDER);

        return networkLocationEnabled || gpsLocationEnabled;
    }


    /**
     * Cancelling pops the fragment stack. Confirming opens the system location settings for a
     * result, which returns to this fragment with request code 1022.
     */
    public void requestLocationService(final BaseFragment fragment) {
        DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(context, false,
                R.string.open_location_service_and_jump_setting, R.string.to_open,
                R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                        FragmentStackUtils.goBack(fragment.getActivity());
                    }

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        fragment.startActivityForResult(intent, 1022);
                    }
                });
    }

    /**
     * Opens the system details page for this app's package, with FLAG_ACTIVITY_NEW_TASK so the
     * settings screen starts in its own task.
     */
    public void openAppSettings(BaseFragment fragment) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", ContextUtil.getPackageName(), null);
        intent.setData(uri);
        fragment.startActivity(intent);
    }

}
