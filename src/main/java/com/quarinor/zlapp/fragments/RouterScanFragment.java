/*
 * Scans for nearby Wi-Fi access points, lists them, lets the user pick one, moves the phone onto
 * that network and then starts router discovery and login. A main-looper Handler ties the stages
 * together: it spins the loading icon, fires 20-second timeouts for the scan and for the
 * connection, and returns to the list 300 ms after each failure page is shown. Scan and connection
 * events come in through the listener interfaces registered on WifiNetworkManager and through
 * EventBus subscriptions. The connecting and aborted flags are shared by the handler and the
 * callbacks and decide whether a late timeout or callback still acts.
 */
package com.quarinor.zlapp.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.WifiScanAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.e.ListDividerDecoration;
import com.quarinor.zlapp.events.BoundRouterEvent;
import com.quarinor.zlapp.events.NamedFlagEvent;
import com.quarinor.zlapp.events.TextEvent;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.DomainInterceptManager;
import com.quarinor.zlapp.models.wifi.WifiScanResult;
import com.quarinor.zlapp.net.APInfo;
import com.quarinor.zlapp.net.CommandResultListener;
import com.quarinor.zlapp.net.ConnectionStateListener;
import com.quarinor.zlapp.net.NetworkListener;
import com.quarinor.zlapp.net.RefreshListener;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.presenter.WifiListPresenter;
import com.quarinor.zlapp.presenter.RouterLoginHelper;
import com.quarinor.zlapp.presenter.view.ApListCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描并连接SOHO路由
 */

public class RouterScanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadingView, ApListCallback, ConnectionStateListener, RefreshListener, CommandResultListener,
        NetworkListener {
    /**
     * The message codes run on from 0x1101, so each what value the handler switches on is
     * distinct; MSG_LOADING_TIMEOUT below continues the same run as the fifth code.
     */
    public static final int MSG_CONNECT_FAIL = 0x1101;
    public static final int MSG_ROTATE_LOADING = MSG_CONNECT_FAIL + 1;
    public static final int MSG_SHOW_SCAN_LIST = MSG_CONNECT_FAIL + 2;
    public static final int MSG_START_WIFI_SWITCH = MSG_CONNECT_FAIL + 3;
    public static final String PAGE_TAG = "ROUTER_SCAN";
    /**
     * Matched in onActivityResult to resume scanning after the user comes back from the location
     * settings screen.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 0x3FE;
    private LinearLayout scannedRoutersLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private Button configButton;
    private LinearLayout noDevicesLayout;
    private LinearLayout loadingContainer;
    private ImageView loadingIcon;
    private TextView configTipView;
    private static final String LOG_TAG = "RouterScanFragment";
    private static final int MSG_LOADING_TIMEOUT = MSG_CONNECT_FAIL + 4;
    /**
     * scanResults and apList stay index-aligned, because onApListLoaded fills both from the same
     * input in the same order; the row click uses one position for both lists.
     */
    private List<WifiScanResult> scanResults = new ArrayList<>();
    private WifiScanAdapter adapter;
    private WifiListPresenter wifiConnector;
    private List<APInfo> apList = new ArrayList<>();
    /**
     * Set by a row click, or automatically when exactly one access point is found;
     * connectToSelectedWifi and the delayed check after CONNECTED read it.
     */
    private APInfo selectedAp;
    /**
     * True while the rotation loop should keep reposting itself; showScanList clears it.
     */
    private boolean loadingActive = false;
    /**
     * True while a connection timeout is pending; MSG_CONNECT_FAIL acts only while it is set, so
     * each success or failure path clears it and removes that message together.
     */
    private boolean connecting = false;
    /**
     * Set by cancelScan and reset when the configure button is pressed; while it is set,
     * onStopped, onPaused, onScanState, onStateChanged and onConnectionError do nothing.
     */
    private boolean aborted = false;
    private String fromPage;
    /**
     * Bound to the main looper, so every message runs on the UI thread and may touch views
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Current angle of the loading icon in degrees, kept between messages.
        private int rotation = 0;

        @Override
        public void handleMessage(Message msg) {
            // Messages delayed by up to 20 seconds can arrive after the fragment has left its
            // activity, so they are dropped before any view or resource access.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // The scan ran for 20 seconds without onRefresh5 removing this message, so the
                // empty-result view is shown and the refresh action is hidden.
                case MSG_LOADING_TIMEOUT:
                    hideLoading();
                    scannedRoutersLayout.setVisibility(View.GONE);
                    noDevicesLayout.setVisibility(View.VISIBLE);
                    rightTextView.setVisibility(View.GONE);
                    break;
                case MSG_ROTATE_LOADING:
                    // Each step adds 4 degrees and reposts at once; at 356 + 4 = 360 the angle
                    // wraps to 0, so one full turn takes 90 messages.
                    rotation += 4;
                    if (rotation >= 360) {
                        rotation = 0;
                    }
                    loadingIcon.setRotation(rotation);
                    // The loop stops once showScanList clears the flag, and showScanList also
                    // removes any step already queued.
                    if (loadingActive) {
                        handler.sendEmptyMessage(MSG_ROTATE_LOADING);
                    }
                    break;
                case MSG_SHOW_SCAN_LIST:
                    showScanList();
                    break;
                case MSG_START_WIFI_SWITCH:
                    // Connects only when ensureWifiOpen reports Wi-Fi is on; otherwise
                    // connectToSelectedWifi can still be reached from onResult when the reply says
                    // Enabled.
                    if (wifiConnector.ensureWifiOpen(getContext())) {
                        // 已打开WIFI开关
                        connectToSelectedWifi();
                    }
                    break;
                case MSG_CONNECT_FAIL:
                    // The connection timeout counts only if no other path has cleared connecting;
                    // it clears the connect flag, shows the fail page with code -1 and returns to
                    // the list 300 ms later.
                    if (connecting) {
                        WifiPrefs.getInstance().setBoolean("CONNECT_WIFI_ACTION", false);
                        FileLogger.log(LOG_TAG, getString(R.string.connect_fail));
                        RouterLoginFlow.getInstance(getActivity())
                                .showConfigFailFragment(-1, fromPage);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_router, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        // titleView, rightTextView and actionBar are inherited fields, so the base binding runs
        // first before they are used below.
        super.bindViews(rootView);
        scannedRoutersLayout = rootView.findViewById(R.id.ll_scanned_routers);
        refreshLayout = rootView.findViewById(R.id.srl_scan_list);
        resultList = rootView.findViewById(R.id.rv_scan_result);
        configButton = rootView.findViewById(R.id.bt_config_instantly);
        noDevicesLayout = rootView.findViewById(R.id.ll_scan_none_devices);
        loadingContainer = rootView.findViewById(R.id.ll_loading);
        loadingIcon = rootView.findViewById(R.id.iv_loading);
        configTipView = rootView.findViewById(R.id.tv_config_tip);
        titleView.setText(R.string.find_new_device);
        rightTextView.setText(R.string.refresh);
        rightTextView.setTextColor(getResources().getColor(R.color.white));
        // The fragment is the click listener for these buttons, and onClick dispatches by view id,
        // including the back and action-bar ids.
        configButton.setOnClickListener(this);
        Button retryButton = rootView.findViewById(R.id.bt_retry);
        retryButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // fromPage is kept in a field and in preferences; it is passed to every
            // showConfigFailFragment and navigateNext call.
            fromPage = bundle.getString("fromWhichPage");
            WifiPrefs.getInstance().setString("FROM_WHICH_PAGE", fromPage);
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        wifiConnector = new WifiListPresenter(getContext(), this, this);
        // Starts the first scan with a loading dialog as soon as the presenter exists.
        startScan(true); //自动加载

        adapter = new WifiScanAdapter(getContext(), scanResults, new WifiScanAdapter.OnWifiClickListener() {
            @Override
            public void onWifiClick(View v, int position) {
                // Clearing every selection before marking the tapped row keeps exactly one row
                // selected, and the AP is picked by the same index.
                configButton.setEnabled(true);
                for (WifiScanResult scanResult : scanResults) {
                    scanResult.setSelected(false);
                }
                scanResults.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                selectedAp = apList.get(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        // The divider inset is 17 dp converted to pixels for the current screen.
        resultList.addItemDecoration(new ListDividerDecoration(getContext(), 1,
                DeviceUtils.dpToPx(getContext(), 17.0F)));
        resultList.setAdapter(adapter);
        // Each of these four registrations is removed in onDestroy.
        WifiNetworkManager.getInstance().addStringListener(this);
        WifiNetworkManager.getInstance().addScanListener(this);
        WifiNetworkManager.getInstance().addDetailedStateListener(this);
        WifiNetworkManager.getInstance().addStateListener(this);
    }

    /**
     * Scanning needs both fine location permission and location service. Only when both hold is
     * the 20-second timeout armed and the scan started. With the permission but location off, the
     * presenter asks for location service and scanning resumes in onActivityResult; without the
     * permission, a dialog offers app settings or leaves the page.
     */
    private void startScan(boolean showDialog) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (wifiConnector.isLocationEnabled(getContext())) {
                // Armed before scanning; onRefresh5 removes it when results arrive, otherwise the
                // empty view appears.
                handler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 20000);
                wifiConnector.startScan(showDialog);
            } else {
                wifiConnector.requestLocationService(this);
            }
        } else {
            DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(getContext(), false, R.string.open_location_permissiom_and_jump_setting,
                    R.string.to_open, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            wifiConnector.openAppSettings(RouterScanFragment.this);
                        }

                        @Override
                        public void onCancel() {
                            // Declining the permission leaves the page, since nothing can be
                            // scanned without it.
                            FragmentStackUtils.goBack(getActivity());
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                startScan(true);
                break;
            case R.id.bt_retry:
                startScan(true);
                break;
            case R.id.bt_config_instantly:
                // Clears a previous cancel so the callbacks from this new attempt are honoured.
                aborted = false;
                showLoadingAnimation();
                // The 100 ms delay lets the loading screen appear before the Wi-Fi switch starts.
                handler.sendEmptyMessageDelayed(MSG_START_WIFI_SWITCH, 100);
                break;
            default:
                break;
        }
    }

    private void connectToSelectedWifi() {
        configTipView.setText(R.string.wifi_shifting);
        // Only when checkConnected returns false is a connection started and the 20-second fail
        // timeout armed; when it returns true, no timeout is set here.
        if (!wifiConnector.checkConnected(selectedAp, true, true)) {
            wifiConnector.connectWifi(selectedAp);
            connecting = true;
            handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 20000);
        }
    }

    /**
     * Hides the action bar and list, shows the spinner container and starts the rotation loop with
     * one immediate message.
     */
    public void showLoadingAnimation() {
        actionBar.setVisibility(View.GONE);
        scannedRoutersLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingActive = true;
        handler.sendEmptyMessage(MSG_ROTATE_LOADING);
    }

    /**
     * Reverses showLoadingAnimation; cancelScan tests for queued rotation messages to tell whether
     * the loading screen is up.
     */
    public void showScanList() {
        actionBar.setVisibility(View.VISIBLE);
        scannedRoutersLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        loadingActive = false;
        handler.removeMessages(MSG_ROTATE_LOADING);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh scans without a dialog; onApListLoaded stops the swipe spinner.
        startScan(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes every registration from initData, so EventBus and the manager singleton keep no
        // reference to the destroyed fragment.
        EventBus.getDefault().unregister(this);
        WifiNetworkManager.getInstance().removeStringListener(this);
        WifiNetworkManager.getInstance().removeScanListener(this);
        WifiNetworkManager.getInstance().removeDetailedStateListener(this);
        WifiNetworkManager.getInstance().removeStateListener(this);
        handler.removeMessages(MSG_LOADING_TIMEOUT);
        handler.removeMessages(MSG_SHOW_SCAN_LIST);
        connecting = false;
        handler.removeMessages(MSG_CONNECT_FAIL);
        // Drops every remaining message and runnable, including the rotation loop and the delayed
        // checkConnected runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A queued rotation message means the loading screen is showing, so the list is restored and
     * aborted is set to silence late callbacks; otherwise the page is left.
     */
    public void cancelScan() {
        if (handler.hasMessages(MSG_ROTATE_LOADING)) {
            handler.sendEmptyMessage(MSG_SHOW_SCAN_LIST);
            aborted = true;
            connecting = false;
            handler.removeMessages(MSG_CONNECT_FAIL);
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (wifiConnector.isLocationEnabled(getContext())) {
                // Resumes the scan with a dialog once location is on after returning from
                // settings.
                wifiConnector.startScan(true);
            } else {
                DeviceUtils.showToast(getContext(), "打开位置信息失败，请手动打开");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Any pending return-to-list request is dropped on every activity result.
        handler.removeMessages(MSG_SHOW_SCAN_LIST);
    }

    // ================================== 【回调接口实现 】=========================================

    @Override
    public void showLoading(int messageId) {
        // The LoadingView methods map onto the base-class dialog.
        showDialog(messageId);
    }

    @Override
    public void updateLoadingTip(int messageId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onApListLoaded(List<APInfo> apList) {
        // Stops the swipe spinner, then rebuilds both lists from the same input in the same order.
        refreshLayout.setRefreshing(false);
        scanResults.clear();
        this.apList.clear();
        this.apList.addAll(apList);
        for (APInfo apInfo : apList) {
            scanResults.add(new WifiScanResult(apInfo.getSSID(), apInfo.getBSSID(), apInfo.getRSSI(), false));
        }

        // Zero APs shows the empty view; one is auto-selected and enables the button; with three,
        // nothing is selected and configButton stays disabled until onWifiClick.
        if (this.apList.size() == 0) {
            scannedRoutersLayout.setVisibility(View.GONE);
            noDevicesLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
        } else if (this.apList.size() == 1) {
            scannedRoutersLayout.setVisibility(View.VISIBLE);
            noDevicesLayout.setVisibility(View.GONE);
            scanResults.get(0).setSelected(true);
            selectedAp = this.apList.get(0);
            configButton.setEnabled(true);
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            scannedRoutersLayout.setVisibility(View.VISIBLE);
            noDevicesLayout.setVisibility(View.GONE);
            configButton.setEnabled(false);
            rightTextView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        // Unless cancelled, the router host is chosen by the extender check and then
        // checkConfigDeviceState decides the next step.
        if (!aborted) {
            DomainInterceptManager.getInstance()
                    .checkExtenderSsid(new DomainInterceptManager.DomainInterceptCallback() {
                        @Override
                        public void onRepeater() {
                            RouterSession.getInstance().setRouterHost("extender.example");
                            checkConfigDeviceState();
                        }

                        @Override
                        public void onNotRepeater() {
                            // The phone's current gateway address becomes the router host.
                            RouterSession.getInstance().setRouterHost(DeviceUtils.getGatewayIp());
                            checkConfigDeviceState();
                        }
                    });
        }
    }

    private void checkConfigDeviceState() {
        // With a known current router in remote-access-only mode, a TextEvent carrying PAGE_TAG is
        // posted and the 20-second fail timeout is armed; otherwise router discovery starts.
        if (RouterSession.getInstance().getCurrentRouter() != null && RouterSession.getInstance().isRemoteAccessOnly()) {
            TextEvent event = new TextEvent();
            event.setText(PAGE_TAG);
            EventBus.getDefault().post(event);
            connecting = true;
            handler.sendEmptyMessageDelayed(MSG_CONNECT_FAIL, 20000);
            FileLogger.log(LOG_TAG, "connectWifiOK ==== ENTER_FAIL_PAGE");
        } else {
            // Posting to the main-looper handler makes the view update run on the UI thread
            // whichever thread calls this.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    configTipView.setText(R.string.device_configing);
                }
            });

            // The class name passed here is the name the NamedFlagEvent handler below compares
            // against.
            RouterLoginHelper.findRouter(getClass().getName());
        }
    }

    @Override
    public void onPaused() {
        if (!aborted) {
            // Shows the fail page with code 1 and returns to the list 300 ms later.
            RouterLoginFlow.getInstance(getActivity())
                    .showConfigFailFragment(1, fromPage);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
        }
    }

    @Override
    public void onScanState(boolean finished) {
        if (!aborted) {
            // The presenter receives the finished flag and chooses the next page; the list is
            // restored 300 ms later.
            wifiConnector.navigateNext(this, finished, fromPage);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
        }
    }

    @Override
    public void onRefresh5() {
        //有结果返回
        if (WifiPrefs.getInstance().getBoolean("SCAN_WIFI_ACTION")) {
            // The flag is cleared before loading, so repeated notifications load the list once;
            // the scan timeout is cancelled because results arrived.
            WifiPrefs.getInstance().setBoolean("SCAN_WIFI_ACTION", false);
            handler.removeMessages(MSG_LOADING_TIMEOUT);
            wifiConnector.loadApList();
        }
    }

    @Override
    public void onConnectionStateChanged(NetworkInfo.DetailedState state) {
        // Ignored unless a connection is in progress; on CONNECTED the flag is cleared so later
        // events are ignored.
        if (WifiPrefs.getInstance().getBoolean("CONNECT_WIFI_ACTION")) {
            FileLogger.log(LOG_TAG, "onConnectivityStatusChanged and current state: "
                    + state.toString() + "===mSelectedScanResult: "
                    + selectedAp);
            switch (state) {
                case CONNECTED:
                    // Success cancels the timeout, clears the flag and rechecks the connection
                    // after 2 seconds with both options off.
                    configTipView.setText(R.string.wifi_connected);
                    FileLogger.log(LOG_TAG, "onConnectivityStatusChanged ==== Remove ENTER_FAIL_PAGE");
                    connecting = false;
                    handler.removeMessages(MSG_CONNECT_FAIL);
                    WifiPrefs.getInstance().setBoolean("CONNECT_WIFI_ACTION", false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wifiConnector.checkConnected(selectedAp, false, false);
                        }
                    }, 2000);
                    break;
                case DISCONNECTED:
                    configTipView.setText(R.string.disconnnect_wifi);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(NetworkInfo.DetailedState state) {
        if (WifiPrefs.getInstance().getBoolean("CONNECT_WIFI_ACTION")) { //连接操作
            if (aborted) {
                return;
            }
            FileLogger.log(LOG_TAG, "onWifiStatusChanged and current state: " + state.toString());
            switch (state) {
                // Every intermediate state shows the same switching tip.
                case AUTHENTICATING: // 认证操作提示
                case DISCONNECTING: // 断开操作提示
                case CONNECTING: // 连接中提示
                case OBTAINING_IPADDR: // 连接中提示
                case VERIFYING_POOR_LINK: // 连接中提示
                case SCANNING: //扫描中提示
                    configTipView.setText(R.string.wifi_shifting); // 切换Wifi
                    break;
                case FAILED: // 连接失败
                    // Same cleanup as the timeout, but the fail page gets code 1 instead of -1.
                    configTipView.setText(R.string.connect_fail);
                    connecting = false;
                    handler.removeMessages(MSG_CONNECT_FAIL);
                    WifiPrefs.getInstance().setBoolean("CONNECT_WIFI_ACTION", false);
                    RouterLoginFlow.getInstance(getActivity())
                            .showConfigFailFragment(1, fromPage);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectionError(String err) {
        // Errors after a cancel are dropped so the list the user returned to stays as it is.
        if (aborted) {
            return;
        }
        hideLoading();
        connecting = false;
        handler.removeMessages(MSG_CONNECT_FAIL);
        DeviceUtils.showToast(getContext(), err);
        WifiPrefs.getInstance().setBoolean("CONNECT_WIFI_ACTION", false);
        RouterLoginFlow.getInstance(getActivity())
                .showConfigFailFragment(1, fromPage);
        handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
    }

    @Override
    public void onResult(String key, String result) {
        // Acts only on the reply to an open-Wi-Fi request made for connecting; clearing the flag
        // first makes later results ignored, and key is not used.
        if (WifiPrefs.getInstance().getBoolean("OPEN_WIFI_ACTION_FOR_CONNECT")) {
            dismissDialog();
            WifiPrefs.getInstance().setBoolean("OPEN_WIFI_ACTION_FOR_CONNECT", false);
            // 0: 已打开, 1: 已关闭, 2: 关闭中
            int wifiState;
            // An unknown result string maps to -1 and falls to the default case, leaving the
            // loading screen unchanged.
            switch (result) {
                case "Enabled":
                    wifiState = 0;
                    break;
                case "Disabled":
                    wifiState = 1;
                    break;
                case "Disabling":
                    wifiState = 2;
                    break;
                default:
                    wifiState = -1;
            }
            // Disabled or Disabling shows a toast and returns to the list; Enabled continues the
            // connection.
            switch (wifiState) {
                case 1:
                case 2:
                    DeviceUtils.showToast(getContext(), R.string.open_wifi_fail_please_manual_open_it);
                    showScanList();
                    break;
                case 0:
                    connectToSelectedWifi();
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedFlagEvent event) {
        // Handles only events named after this class, the name passed to findRouter; enabled moves
        // on to the first-login check, otherwise the fail page is shown.
        if (getClass() != null && event.getName().equals(getClass().getName())) {
            if (event.getEnabled()) {
                configTipView.setText(R.string.device_configing);
                wifiConnector.checkFirstLogin();
            } else {
                RouterLoginFlow.getInstance(getActivity())
                        .showConfigFailFragment(1, fromPage);
                handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BoundRouterEvent event) {
        // Any bound-router result cancels the connection timeout; a router present restarts
        // discovery, null shows the fail page.
        FileLogger.log(LOG_TAG, "FindRouterEvent ==== ENTER_FAIL_PAGE");
        connecting = false;
        handler.removeMessages(MSG_CONNECT_FAIL);
        if (event.getRouter() != null) {
            RouterLoginHelper.findRouter(getClass().getName());
        } else {
            RouterLoginFlow.getInstance(getActivity())
                    .showConfigFailFragment(1, fromPage);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SCAN_LIST, 300);
        }
    }
}
