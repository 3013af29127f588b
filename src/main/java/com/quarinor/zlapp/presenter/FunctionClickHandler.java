/*
 * Decides what happens when a tool item in the router function list is clicked. It checks, in
 * order, the session's Wi-Fi and router info, whether the router is online, and the item's enable
 * flag and support status; it then either shows a toast saying why the tool can't open or calls
 * the matching FunctionNavigator method. The shared Wi-Fi item takes an extra asynchronous path: a
 * pre-shutdown status query, then an optional cloud authorization-code request, then a
 * bound-account lookup, with each result posted back to the main thread before any UI work. Failed
 * entries are reported as analytics events, and any pending popup id in RouterSession is logged
 * once and cleared. The singleton also holds the loading view and a navigation debounce flag, and
 * it refreshes router system info from the router's parameterlist.asp page.
 */
package com.quarinor.zlapp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedStatusBean;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.RouterInaccessibleEvent;
import com.quarinor.zlapp.events.RouterWispModeEvent;
import com.quarinor.zlapp.events.UpdateRouterInfoEvent;
import com.quarinor.zlapp.manager.RouterFunctionChecker;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.AccountListCallback;
import com.quarinor.zlapp.presenter.view.FunctionNavigator;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.StartStopCallback;
import com.quarinor.zlapp.models.cloudv1.CloudV1AuthorizedCode;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, so its fields are shared by every screen that routes function clicks
 * through it.
 */
public class FunctionClickHandler {
    /**
     * Created lazily by getInstance and never replaced afterwards, so navigating, loadingView and
     * routerInfo keep their values across screens.
     */
    private static FunctionClickHandler instance;
    private FunctionNavigator itemListener;
    /**
     * Becomes true when openFunctionModule starts a navigation and false again 500 ms later. While
     * it is true, openFunctionModule only does its popup logging and opens nothing, so a quick
     * double tap opens one screen.
     */
    private boolean navigating = false;
    /**
     * Set through setLoadingView. It is shown by checkPreshutdownStatus and hidden when the shared
     * Wi-Fi checks end. Every use checks it for null, so screens that never set one still work,
     * just without a spinner.
     */
    private LoadingView loadingView;
    /**
     * Last system info stored by refreshRouterMode or refreshRouterInfo. Each store also goes to
     * RouterSession, which is the copy onFunctionItemClick reads.
     */
    private SettingRouterInfoGetModel.ResponseBean routerInfo;

    private FunctionClickHandler() {
    }

    /**
     * The inner null test repeats the check while holding the class lock. Two threads that both
     * pass the outer test therefore build only one instance, and calls after creation skip the
     * lock.
     */
    public static FunctionClickHandler getInstance() {
        if (instance == null) {
            synchronized (FunctionClickHandler.class) {
                if (instance == null) {
                    instance = new FunctionClickHandler();
                }
            }
        }
        return instance;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * The pending shared Wi-Fi callbacks read this field when they run, not when they were
     * created. A view set here mid-request is the one they hide.
     */
    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The order of the checks matters. PhiBox opens whatever the router state. Missing session
     * info or an offline router then stops every other item. Disabled items get a toast chosen by
     * cloud login and support status. Enabled items open at once, except SharedWiFi, which needs a
     * cloud router and the asynchronous checks. The loadingView parameter is used only for the
     * firmware-update check; the shared Wi-Fi path uses the field from setLoadingView instead.
     */
    public void onFunctionItemClick(Context context, AdapterView<?> parent,
                                    int position, FunctionNavigator itemListener, StartStopCallback callback, LoadingView loadingView) {
        // A row whose adapter item is not a FunctionModule is ignored, and a null item counts as
        // not a FunctionModule.
        if (!(parent.getItemAtPosition(position) instanceof FunctionModule)) {
            return;
        }
        FunctionModule item = (FunctionModule) parent.getItemAtPosition(position);
        // NoItem cells are placeholders, so a click on one does nothing, not even the callback or
        // the popup logging.
        if (item.getType() == FunctionModule.FunctionType.NoItem) {
            return;
        }
        // Both are read once here. wifiInfo is read again below for isSupportOnlineReport, which
        // is safe only because this branch already returned on null.
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // PhiBox is tested before the session checks, so it opens even while router info is still
        // loading or the router is unreachable.
        if (item.getType() == FunctionModule.FunctionType.PhiBox) {
            openFunctionModule(item, itemListener, callback);
        } else if (wifiInfo == null || routerInfo == null) {
            // Without both info objects nothing opens. The callback still gets onStart followed at
            // once by onStop, so it ends in the stopped state.
            callback.onStart();
            callback.onStop();
            clearPopupId();
        } else if (!RouterSession.getInstance().isRouterOnline()) {
            // Subscribers on the default EventBus get a RouterInaccessibleEvent and decide how to
            // show it; this method only stops the callback and clears the popup id.
            EventBus.getDefault().post(new RouterInaccessibleEvent());
            callback.onStop();
            clearPopupId();
        } else if (!item.isEnable()) {
            // The logged-in and logged-out paths test the same statuses in a different order.
            // Logged in, a remote-only status wins over the item type; logged out, the SharedWiFi
            // and not-bound item types are tested first.
            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedOnlyWhenRemote) {
                    // DailyGain gets its own message. It is told "disabled by remote" when the
                    // session can only reach the router remotely, and "not bound" otherwise.
                    if (item.getType() == FunctionModule.FunctionType.DailyGain) {
                        if (RouterSession.getInstance().isRemoteAccessOnly()) {
                            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_remote);
                        } else {
                            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                        }
                    } else {
                        // The remote-only message has an extension variant, picked by
                        // RouterSession.isExtension.
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), RouterSession.getInstance().isExtension() ? R.string.tool_disable_by_remote_extension : R.string.tool_disable_by_remote);
                    }
                } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedByWhiteListOpposite) {
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_white_list);
                } else if (item.getType() == FunctionModule.FunctionType.RouterNickname ||
                        (item.getType() == FunctionModule.FunctionType.DeviceOnlineReport && wifiInfo.isSupportOnlineReport())) {
                    // RouterNickname always reaches here, but DeviceOnlineReport does only when
                    // the Wi-Fi info reports online-report support. Without that support it falls
                    // to the status checks below.
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                } else {
                    // Statuses other than WISP or shared-Wi-Fi-on are treated as needing newer
                    // firmware.
                    if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedWhenWisp) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_k3_wisp);
                    } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedBySharedWifiOpposite) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.shared_wifi_on_tips);
                    } else {
                        // An item the firmware does not support checks for a firmware that would
                        // enable it. Without a current activity, a click on this item shows nothing.
                        if (RouterSession.getInstance().getCurrentActivity() != null) {
                            RouterFunctionChecker.checkFirmwareUpdate(RouterSession.getInstance().getCurrentActivity(), loadingView);
                        }
                    }
                }
            } else {
                // Logged out, a disabled SharedWiFi item always fails with the router message.
                // SHARED_CLICK_ENTRANCE_FAIL is sent only while RouterSession says the entrance
                // failure is not yet reported, whereas SHARED_WIFI_ENTER_FAIL is sent on every
                // failure. Both carry the same reason text.
                if (item.getType() == FunctionModule.FunctionType.SharedWiFi) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("reason", ZLApplication.getInstance().getApplicationContext().getString(R.string.tool_disable_by_router));
                    if(!RouterSession.getInstance().isSharedEntranceReported()){
                        UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_router);
                    callback.onStop();
                } else if (item.getType() == FunctionModule.FunctionType.RouterNickname ||
                        (item.getType() == FunctionModule.FunctionType.DeviceOnlineReport && wifiInfo.isSupportOnlineReport()) || item.getType() ==FunctionModule.FunctionType.DailyGain) {
                    // Same DailyGain split as in the logged-in path: remote-only access gives the
                    // remote message, any other case gives not-bound.
                    if (item.getType() == FunctionModule.FunctionType.DailyGain) {
                        if (RouterSession.getInstance().isRemoteAccessOnly()) {
                            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_remote);
                        } else {
                            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                        }
                    } else {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                    }
                } else {
                    // This chain covers five support statuses. An item whose status matches none
                    // of them gets no toast at all; only the popup id is cleared.
                    if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedBySharedWifiOpposite) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.shared_wifi_on_tips);
                    } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedOnlyWhenRemote) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), RouterSession.getInstance().isExtension() ? R.string.tool_disable_by_remote_extension : R.string.tool_disable_by_remote);
                    } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedWhenWisp) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_k3_wisp);
                    } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedBecauseOfRouter) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_router);
                    } else if (item.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedByWhiteListOpposite) {
                        DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_white_list);
                    }
                }
            }
            // Runs for every disabled click, so a popup that led here is counted as failed.
            clearPopupId();
        } else {
            // Enabled SharedWiFi still needs a cloud router. A router not known to the cloud fails
            // here with the not-bound message and the same pair of analytics events.
            if (item.getType() == FunctionModule.FunctionType.SharedWiFi) {
                if (!RouterSession.getInstance().isCloudRouter()) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("reason", ZLApplication.getInstance().getApplicationContext().getString(R.string.tool_disable_by_not_bind));
                    if(!RouterSession.getInstance().isSharedEntranceReported()){
                        UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                    callback.onStop();
                    clearPopupId();
                } else {
                    // Starts the asynchronous chain: pre-shutdown status, then account binding,
                    // then openFunctionModule on success.
                    checkPreshutdownStatus(item, itemListener, callback);
                }
            } else {
                // Enabled items other than SharedWiFi need no server check and open right away.
                openFunctionModule(item, itemListener, callback);
            }
        }
    }

    /**
     * First stage of the shared Wi-Fi entry checks. It sends the access token to the shared Wi-Fi
     * pre-shutdown status endpoint. Each HTTP callback posts its work to a Handler on the main
     * looper, and the same Handler is handed to checkBindAccounts for the next stage. Only a
     * definite answer of status_code 1 blocks entry; a null parse, a non-zero error or return
     * code, a transport failure or a timeout all fall through to the account check.
     */
    private void checkPreshutdownStatus(final FunctionModule item, final FunctionNavigator itemListener, final StartStopCallback callback) {
        if (loadingView != null) {
            // The spinner shown here is hidden either in the shutdown branch below or when
            // checkBindAccounts gets its answer.
            loadingView.showLoading(R.string.loading);
        }
        // Created on the calling thread but bound to the main Looper, so the posted runnables can
        // touch views and toasts whatever thread HttpUtils calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPreferences.getInstance().getAccessToken());
        HttpUtils.requestWithAuthType(11, "https://sharedwifi.example/sharedwifi/v1/app/preshutdown/status", params, AppPreferences.getInstance().getAccessToken(), 1, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(final String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is treated like any other unclear answer and goes on to
                        // the account check.
                        ResultsFromBackground<SharedStatusBean> getSharedStatusInfo = JsonUtils2.fromJson(data, new TypeToken<ResultsFromBackground<SharedStatusBean>>() {
                        });
                        // status_code is trusted only when both the outer err_code and the inner
                        // ret_code are 0.
                        if (getSharedStatusInfo != null && getSharedStatusInfo.getErr_code() == 0) {
                            if (getSharedStatusInfo.getResult() != null && getSharedStatusInfo.getResult().getRet_code() == 0) {
                                // status 1: shared Wi-Fi is about to shut down
                                if (getSharedStatusInfo.getResult().getStatus_code() == 1) {
                                    // Hidden here because the account check, which would otherwise
                                    // hide it, does not run on this branch.
                                    if (loadingView != null) {
                                        loadingView.hideLoading();
                                    }
                                    HashMap<String, String> param = new HashMap<>();
                                    // Shutdown is the one status-stage outcome that ends the flow.
                                    // The caller is stopped, the shared_is_close reason is logged,
                                    // and the popup id is cleared.
                                    callback.onStop();
                                    param.put("reason", ZLApplication.getInstance().getApplicationContext().getString(R.string.shared_is_close));
                                    if(!RouterSession.getInstance().isSharedEntranceReported()){
                                        UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                    }
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                    DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.shared_is_close);
                                    clearPopupId();
                                } else {
                                    checkBindAccounts(handler, item, itemListener, callback);
                                }
                            } else {
                                checkBindAccounts(handler, item, itemListener, callback);
                            }
                        } else {
                            checkBindAccounts(handler, item, itemListener, callback);
                        }
                    }
                });
            }

            @Override
            public void onFail(String data) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The caller is stopped already, yet the account check still runs and may
                        // open the module. The loading view stays up until that check answers.
                        callback.onStop();
                        checkBindAccounts(handler, item, itemListener, callback);
                    }
                });
            }

            @Override
            public void onTimeout() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Handled the same way as onFail: a timed-out status query does not block
                        // entry.
                        callback.onStop();
                        checkBindAccounts(handler, item, itemListener, callback);
                    }
                });
            }
        });
    }

    /**
     * Second stage: asks the cloud for the accounts bound to the router and, on the main thread,
     * opens the shared Wi-Fi module only if one of them matches the logged-in cloud username. A
     * null list means the lookup failed and an empty list means no binding. In both cases the
     * toast depends on whether the phone has a network connection, so a lost connection is shown
     * as such rather than as a service error.
     */
    private void checkBindAccounts(final Handler handler, final FunctionModule item, final FunctionNavigator itemListener, final StartStopCallback callback) {
        queryBindAccounts(new AccountListCallback() {
            @Override
            public void onAccountsLoaded(final List<CloudV1GetBindAccounts.Account> accounts, final String errorMessage, final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before any branch, so every outcome of the lookup ends the
                        // spinner.
                        if (loadingView != null) {
                            loadingView.hideLoading();
                        }
                        if (accounts == null) {
                            clearPopupId();
                            callback.onStop();
                            if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("reason", ZLApplication.getInstance().getApplicationContext().getString(R.string.disconnected_please_check));
                                if(!RouterSession.getInstance().isSharedEntranceReported()){
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                }
                                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
                            } else {
                                HashMap<String, String> param = new HashMap<>();
                                // The error code is appended after a minus sign. For example, a
                                // timed-out account fetch reports 61001, so the reason and the
                                // toast both end in "(-61001)".
                                param.put("reason", ZLApplication.getInstance().getApplicationContext().getResources().getString(R.string.shared_wifi_service_error) + "(-" + errorCode + ")");
                                if(!RouterSession.getInstance().isSharedEntranceReported()){
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                }
                                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), ZLApplication.getInstance().getApplicationContext().getResources().getString(R.string.shared_wifi_service_error) + "(-" + errorCode + ")");
                            }
                        } else if (accounts.size() == 0) {
                            clearPopupId();
                            callback.onStop();
                            if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("reason", ZLApplication.getInstance().getApplicationContext().getString(R.string.disconnected_please_check));
                                if(!RouterSession.getInstance().isSharedEntranceReported()){
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                }
                                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.disconnected_please_check);
                            } else {
                                HashMap<String, String> param = new HashMap<>();
                                // The analytics reason uses the exam_unbind text, while the toast
                                // shows the not-bound text.
                                param.put("reason", ZLApplication.getInstance().getApplicationContext().getResources().getString(R.string.exam_unbind));
                                if(!RouterSession.getInstance().isSharedEntranceReported()){
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                }
                                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                            }
                        } else {
                            // the router must be bound to the account currently logged in
                            boolean canEnterSettingsFlag = false;
                            // An account matches when its email or its phone equals the stored
                            // cloud username. The loop does not stop at a match, but later
                            // accounts cannot reset the flag. For instance, if only the second of
                            // three accounts matches by phone, the result is still true.
                            for (CloudV1GetBindAccounts.Account account : accounts) {
                                if (!(account.getEmail().equals(AppPreferences.getInstance().getCloudUsername()) || account.getPhone().equals(AppPreferences.getInstance().getCloudUsername()))) {
                                    continue;
                                }
                                canEnterSettingsFlag = true;
                            }
                            if (canEnterSettingsFlag) {
                                // Success path: openFunctionModule logs the popup as a success and
                                // starts the 500 ms debounce, whose runnable calls
                                // callback.onStop.
                                openFunctionModule(item, itemListener, callback);
                            } else {
                                // The router has bindings but none belong to this user. The reason
                                // logged is router_bind_by_others, while the toast still shows the
                                // not-bound text.
                                clearPopupId();
                                HashMap<String, String> param = new HashMap<>();
                                param.put("reason", ZLApplication.getInstance().getApplicationContext().getResources().getString(R.string.router_bind_by_others));
                                if(!RouterSession.getInstance().isSharedEntranceReported()){
                                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_CLICK_ENTRANCE_FAIL", param);
                                }
                                UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "SHARED_WIFI_ENTER_FAIL", param);
                                callback.onStop();
                                DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(), R.string.tool_disable_by_not_bind);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry point for the account lookup. It reads the router MAC from RouterSession and goes
     * through ensureAuthorizedCode, so a missing authorization code is fetched first. Every shown
     * branch of both stages ends in one onAccountsLoaded call.
     */
    private void queryBindAccounts(final AccountListCallback callback) {
        String mac = RouterSession.getInstance().getRouterMac();
        ensureAuthorizedCode(mac, callback);
    }

    /**
     * Reuses an authorization code stored in AppPreferences when one is non-empty. Otherwise it
     * requests one, stores it, and then fetches the accounts. Failures in this stage report codes
     * in the 60000s and failures in fetchBindAccounts report codes in the 61000s, so the number in
     * the toast shows which request failed: 60001 is a timeout, 60002 a transport failure, 60003 a
     * null parse and 60004 a non-numeric error value.
     */
    private void ensureAuthorizedCode(final String routerMac,
                                      final AccountListCallback callback) {
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthorizationCode())) {
            fetchBindAccounts(routerMac, callback);
        } else {
            CloudV1AuthorizedCode.Request body = new CloudV1AuthorizedCode.Request();
            Map<String, String> params = JsonUtils2.toStringMap(body);
            HttpUtils.requestWithAuthType(10, ServiceUrls.accountAuthorizationUrl, params, null,
                    0, new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            CloudV1AuthorizedCode.Response result = JsonUtils2.fromJson(
                                    data, new TypeToken<CloudV1AuthorizedCode.Response>() {
                                    });
                            if (result != null) {
                                // Success is the string "0" in the error field. The saved code
                                // lets later lookups skip this request.
                                if ("0".equals(result.getError())) {
                                    AppPreferences.getInstance().setAuthorizationCode(result.getAuthorizationcode());
                                    fetchBindAccounts(routerMac, callback);
                                } else {
                                    // On an error response, the authorizationcode field is read as
                                    // the error number. For example, "12" gives 12 and a toast
                                    // ending "(-12)", while a non-numeric field falls back to
                                    // 60004.
                                    int errorCode = 0;
                                    try {
                                        errorCode = Integer.parseInt(result.getAuthorizationcode());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        errorCode = 60004;
                                    }
                                    callback.onAccountsLoaded(null, null, errorCode);
                                }
                            } else {
                                callback.onAccountsLoaded(null, null, 60003);
                            }
                        }

                        @Override
                        public void onFail(String data) {
                            callback.onAccountsLoaded(null, data, 60002);
                        }

                        @Override
                        public void onTimeout() {
                            callback.onAccountsLoaded(null, null, 60001);
                        }
                    });
        }
    }

    /**
     * Asks for the accounts bound to routerMac, using the stored authorization code. The outcomes
     * are: "0" gives the data list, or an empty list when data is null; "114" gives an empty list;
     * any other error gives null with that error number, or 61004 if it isn't numeric. A null
     * parse gives 61003, a transport failure 61002 and a timeout 61001.
     */
    private void fetchBindAccounts(final String routerMac,
                                   final AccountListCallback callback) {
        CloudV1GetBindAccounts.Request body = new CloudV1GetBindAccounts.Request(AppPreferences.getInstance().getAuthorizationCode(), routerMac);
        Map<String, String> params = JsonUtils2.toStringMap(body);
        HttpUtils.requestWithAuthType(10, ServiceUrls.deviceBindAccountUrl, params, null,
                0, new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(final String data) {
                        CloudV1GetBindAccounts.Response result = JsonUtils2.fromJson(data, new TypeToken<CloudV1GetBindAccounts.Response>() {
                        });
                        if (result != null) {
                            if ("0".equals(result.getError())) {
                                // Parsing the error here always gives 0, because this branch runs
                                // only when it equals "0".
                                callback.onAccountsLoaded(result.getData() == null ? new ArrayList<CloudV1GetBindAccounts.Account>() : result.getData(), result.getMessage(), Integer.parseInt(result.getError()));
                            } else {
                                // 114: no account bound to this router
                                if ("114".equals(result.getError())) {
                                    callback.onAccountsLoaded(new ArrayList<CloudV1GetBindAccounts.Account>(), result.getMessage(), Integer.parseInt(result.getError()));
                                } else {
                                    // 61004 stays as the code only when the error field cannot be
                                    // parsed as an integer.
                                    int error = 61004;
                                    try {
                                        error = Integer.parseInt(result.getError());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    callback.onAccountsLoaded(null, result.getMessage(), error);
                                }
                            }
                        } else {
                            callback.onAccountsLoaded(null, null, 61003);
                        }
                    }

                    @Override
                    public void onFail(String data) {
                        callback.onAccountsLoaded(null, data, 61002);
                    }

                    @Override
                    public void onTimeout() {
                        callback.onAccountsLoaded(null, null, 61001);
                    }
                });
    }

    /**
     * Fetches router system info only when Wi-Fi info is known and router info is still missing,
     * so repeated calls after a success send nothing. On an OK result with non-null system info,
     * it stores the info in the field and in RouterSession, posts RouterWispModeEvent in WISP
     * mode, and logs one of the two mode analytics events. Any other result leaves the session
     * unchanged.
     */
    public void refreshRouterMode() {
        if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getRouterInfo() == null) {
            // The Wi-Fi info's encryption flag goes both to the request-parameter builder and to
            // getSysInfo.
            final boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
            // The URL and the wrapped parameters both come from RouterSession, which builds them
            // for the current connection.
            String url = RouterSession.getInstance().buildRequestUrl("parameterlist.asp");
            String params = RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                    SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption));
            RouterSettingRequests.getSysInfo(isSupportEncryption,
                    url, params,
                    new NetHelper.ResultCallback() {
                        @Override
                        public void onResult(int msgType, Object data) {
                            if (msgType == NetHelper.NetCode_OK) {
                                SettingRouterInfoGetModel.Response routerInfoResponseBody =
                                        (SettingRouterInfoGetModel.Response) data;
                                if (routerInfoResponseBody != null && routerInfoResponseBody.getRetSysInfo() != null) {
                                    routerInfo = routerInfoResponseBody.getRetSysInfo();
                                    RouterSession.getInstance().setRouterInfo(routerInfo);
                                    // WISP mode is both broadcast and counted. A router not in
                                    // WISP mode is counted as route mode without posting any
                                    // event.
                                    if (routerInfo.isWisp()) {
                                        EventBus.getDefault().post(new RouterWispModeEvent());
                                    }
                                    if (routerInfo != null && routerInfo.isWisp()) {
                                        UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_MODE_WISP");
                                    } else {
                                        UMengUtils.logEvent(ZLApplication.getInstance(), "ROUTER_MODE_ROUTE");
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Remote sessions (isLocal false) are handed to refreshRouterMode, which fetches only while
     * router info is missing. Local sessions always fetch again, store the result and post
     * UpdateRouterInfoEvent. Nothing is requested without Wi-Fi info, because the encryption flag
     * comes from it.
     */
    public void refreshRouterInfo(boolean isLocal) {
        if (!isLocal) {
            refreshRouterMode();
            return;
        }
        if (RouterSession.getInstance().getWifiInfo() == null) {
            Log.e("DEV", "wifiInfo = null");
            return;
        }
        final boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        String url = RouterSession.getInstance().buildRequestUrl("parameterlist.asp");
        String params = RouterSession.getInstance().wrapRemoteParams("parameterlist.asp",
                SettingRouterInfoGetModel.getRequestParamsString(isSupportEncryption));
        Log.e("routerInfo", url + ":::" + params);
        RouterSettingRequests.getSysInfo(isSupportEncryption,
                url, params,
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int msgType, Object data) {
                        if (msgType == NetHelper.NetCode_OK) {
                            SettingRouterInfoGetModel.Response routerInfoResponseBody =
                                    (SettingRouterInfoGetModel.Response) data;
                            routerInfo = routerInfoResponseBody.getRetSysInfo();
                            RouterSession.getInstance().setRouterInfo(routerInfo);
                            FileLogger.verbose("DEV", "post UpdateRouterInfoEvent");
                            // Posted after setRouterInfo, so subscribers that read RouterSession
                            // on this event see the new info.
                            EventBus.getDefault().post(new UpdateRouterInfoEvent());
                        }
                    }
                });
    }


    /**
     * Reports any pending popup id as a success, then maps the item type to one FunctionNavigator
     * call. Several types share a target: UpdateFirmwareAssistant and FirmwareUpdate open firmware
     * update, AdminPwdExtension opens the admin password screen, BindExtension opens router
     * binding and ExtensionInfo opens router info. A type with no case opens nothing but still
     * starts the debounce.
     */
    public void openFunctionModule(FunctionModule item, final FunctionNavigator itemListener, final StartStopCallback callback) {
        // This logging runs before the debounce check, so even a suppressed click counts and
        // clears the pending popup id.
        if (RouterSession.getInstance().getLastUrl() != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("popId", RouterSession.getInstance().getLastUrl());
            UMengUtils.logEvent(ZLApplication.getInstance(), "POPUP_GO_SUCCESS", param);
            RouterSession.getInstance().setLastUrl(null);
        }
        // ignore further clicks for 500 ms
        if (!navigating) {
            navigating = true;
            // The no-argument Handler uses the calling thread's Looper, so this method must run on
            // a thread that has one; the account-check path calls it from the main-looper Handler.
            // The caller's onStop comes from this runnable 500 ms later, not when the screen
            // opens, and a suppressed click never reaches it.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FunctionClickHandler.this.navigating = false;
                    callback.onStop();
                }
            }, 500);
            switch (item.getType()) {
                case ClientManagement:
                    itemListener.openClientManagement();
                    break;
                case HealthSaving:
                    itemListener.openHealthSaving();
                    break;
                case ParentControl:
                    itemListener.openParentControl();
                    break;
                case WifiSetting:
                    itemListener.openWifiSetting();
                    break;
                case RouterInfo:
                    itemListener.openRouterInfo();
                    break;
                case SpeedTest:
                    itemListener.openSpeedTest();
                    break;
                case Examination:
                    itemListener.openExamination();
                    break;
                case GuestNetwork:
                    itemListener.openGuestNetwork();
                    break;
                case StorageManage:
                    itemListener.openStorageManage();
                    break;
                case NetWorkSetting:
                    itemListener.openNetworkSetting();
                    break;
                case AdminPwd:
                    itemListener.openAdminPwd();
                    break;
                case RouterNickname:
                    itemListener.openRouterNickname();
                    break;
                case RebootRouter:
                    itemListener.openRebootRouter();
                    break;
                case ResetRouter:
                    itemListener.openResetRouter();
                    break;
                case AccountUnbind:
                    itemListener.openAccountUnbind();
                    break;
                case FirmwareUpdate:
                    itemListener.openFirmwareUpdate();
                    break;
                case LanIpSetting:
                    itemListener.openLanIpSetting();
                    break;
                case WirelessExtend:
                    itemListener.openWirelessExtend();
                    break;
                case WirelessChannel:
                    itemListener.openWirelessChannel();
                    break;
                case SharedWiFi:
                    itemListener.openSharedWifi();
                    break;
                case RouterTimeReboot:
                    itemListener.openRouterTimeReboot();
                    break;
                case DeviceOnlineReport:
                    itemListener.openDeviceOnlineReport();
                    break;
                case WifiOntime:
                    itemListener.openWifiOntime();
                    break;
                case GameAccelerate:
                    itemListener.openGameAccelerate();
                    break;
                case WifiPowerSetting:
                    itemListener.openWifiPowerSetting();
                    break;
                case RouterSetting:
                    itemListener.openRouterSetting();
                    break;
                case WhiteList:
                    itemListener.openWhiteList();
                    break;
                // Also reached from the early PhiBox branch in onFunctionItemClick, which skips
                // every session check.
                case PhiBox:
                    itemListener.openPhiBox();
                    break;
                case BindRouter:
                    itemListener.openBindRouter();
                    break;
                case DailyGain:
                    itemListener.openDailyGain();
                    break;
                case RebootExtension:
                    itemListener.openRebootExtension();
                    break;
                case ResetExtension:
                    itemListener.openResetExtension();
                    break;
                case UpdateFirmwareAssistant:
                    itemListener.openFirmwareUpdate();
                    break;
                case AdminPwdExtension:
                    itemListener.openAdminPwd();
                    break;
                case LightOnOff:
                    itemListener.openLightOnOff();
                    break;
                case FactoryResetExtension:
                    itemListener.openFactoryResetExtension();
                    break;
                case BindExtension:
                    itemListener.openBindRouter();
                    break;
                case ExtensionInfo:
                    itemListener.openRouterInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counterpart of the success logging in openFunctionModule: a pending popup id is reported as
     * a failure and then cleared. A later click therefore reports no id until RouterSession gets a
     * new one. With no pending id, the method sends nothing.
     */
    private void clearPopupId() {
        HashMap<String, String> param = new HashMap<>();
        if (RouterSession.getInstance().getLastUrl() != null) {
            param.put("popId", RouterSession.getInstance().getLastUrl());
            UMengUtils.logEvent(ZLApplication.getInstance(), "POPUP_GO_FAIL_NOCONDITION", param);
            RouterSession.getInstance().setLastUrl(null);
        }
    }
}
