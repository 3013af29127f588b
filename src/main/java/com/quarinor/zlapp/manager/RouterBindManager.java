/*
 * Binds the router the app is logged into to the user's cloud account and keeps that link up to
 * date. It can check the bind state, list the bound accounts, bind the router (opening its ports
 * first when needed), rename it and register a terminal. Router facts come from RouterSession and
 * tokens from AppPreferences. Cloud requests go through CloudApiClient, and outcomes reach callers
 * as int codes through the callback interfaces below, with logs sent to AppLogReporter and
 * UMengUtils. Two fields hold shared state. resolvedIp is refreshed by resolveCloudHost before the
 * check and bind requests, and isServerReachable reads it to tell a DNS problem from a timeout.
 * checkGeneration lets cancelCheck drop stale checkRouterBinding results.
 */
package com.quarinor.zlapp.manager;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.RouterRenamedEvent;
import com.quarinor.zlapp.events.RouterUnboundEvent;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1AddAccountTerminalInfo;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindDevice;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindStatus;
import com.quarinor.zlapp.models.cloudv1.CloudV1UpdateDeviceName;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.OneKeyOpenPortModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.AppLogReporter;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FailureLogger;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class RouterBindManager {

    /**
     * Codes 10 to 16 are passed to CheckCallback.onCheckResult by the check and query methods and
     * by handleBindFailure.
     */
    public static final int CODE_NOT_BOUND = 10;
    public static final int CODE_BOUND_OTHER = 11;
    public static final int CODE_BOUND_SELF = 12;
    public static final int CODE_NO_NETWORK = 13;
    public static final int CODE_DNS_ERROR = 14;
    public static final int CODE_TIMEOUT_NET = 15;
    public static final int CODE_TIMEOUT = 16;

    /**
     * Codes 20 to 30 are passed as result_id to StatusCallback.onStatus by bindRouter and the
     * port-opening and bind steps it chains into.
     */
    public static final int RESULT_BIND_OK = 20;
    public static final int RESULT_SERVICE_BUSY = 21;
    public static final int RESULT_CODE_22 = 22;
    public static final int RESULT_CODE_23 = 23;
    public static final int RESULT_BIND_REJECTED = 24;
    public static final int RESULT_CODE_25 = 25;
    public static final int RESULT_CODE_26 = 26;
    public static final int RESULT_BIND_FAILED = 27;
    public static final int RESULT_CODE_28 = 28;
    public static final int RESULT_RELOAD_NEEDED = 29;
    public static final int RESULT_PORTS_CLOSED = 30;

    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static RouterBindManager instance = null;

    // ip address of cloud server
    private String[] serverIps = new String[]{"203.0.113.20", "203.0.113.126"};

    /**
     * Host name looked up by resolveCloudHost; the address it resolves to is compared with
     * serverIps.
     */
    private String cloudHost = "cloud.router.example";

    /**
     * Latest address found for cloudHost. It is null while a lookup is running or after one
     * failed. A background thread writes it; isServerReachable and the bind failure log read it.
     */
    private String resolvedIp = null;

    private RouterBindManager() {

    }

    /**
     * The second null test inside the lock stops a thread that waited on the lock from building
     * another instance after the first thread already made one.
     */
    public static RouterBindManager getInstance() {
        if (instance == null) {
            synchronized (RouterBindManager.class) {
                if (instance == null) {
                    instance = new RouterBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * With no login status it fails at once and sends no request; otherwise the logged-in router's
     * MAC names the device in the cloud rename request. callback may be null on every path.
     */
    public void renameRouter(String newName, final ResultCallback callback) {
        RouterSession session = RouterSession.getInstance();
        LoginStatusModel.ResponseBean router = session.getLoginStatus();
        if (router == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        final String mac = router.getMAC();
        String token = AppPreferences.getInstance().getAccessToken();
        CloudApiClient.requestUpdateDeviceName(
                JsonUtils2.toStringMap(new CloudV1UpdateDeviceName.Request(newName, mac)), token,
                new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object object) {
                CloudV1UpdateDeviceName.Response response = (CloudV1UpdateDeviceName.Response) object;
                String value = response.getError();
                // "0" is the success code; any other error string, null included, takes the
                // failure branch.
                if ("0".equals(value)) {
                    // 重命名成功, 清空本机暂存的路由器名称
                    AppPreferences.getInstance().setLocalRouterRename(mac, "");
                    // Updates the cached current-router entry so its other name matches the cloud
                    // without reloading the list.
                    CloudBindRouterListGetModel.Router currentRouter = RouterSession.getInstance()
                            .getCurrentRouter();
                    if (currentRouter != null) {
                        currentRouter.setOtherNm(newName);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Posted only on success; the failure paths post no event.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new RouterRenamedEvent());
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onRequestFail(boolean noNetwork) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Decides whether the logged-in router is unbound, bound to this account or bound to another,
     * using the cloud bind state plus the caller's own list of bound routers. No network, missing
     * login status and an empty or null router list all report CODE_NO_NETWORK and send no
     * request. checkCallback must not be null.
     */
    public void checkRouterBinding(final List<CloudBindRouterListGetModel.Router> routers,
                                   final CheckCallback checkCallback) {
        // A result that arrives after cancelCheck is dropped.
        final int generation = checkGeneration;
        // Every result below, early exits included, goes through this wrapper. Example: the check
        // starts at generation 3, cancelCheck makes it 4, the answer arrives, 3 != 4, and nothing
        // is delivered.
        final CheckCallback callback = new CheckCallback() {
            @Override
            public void onCheckResult(int resultCode, String desc) {
                if (generation == checkGeneration) {
                    checkCallback.onCheckResult(resultCode, desc);
                }
            }
        };
        final RouterSession session = RouterSession.getInstance();
        final LoginStatusModel.ResponseBean routerLoginStatus = session.getLoginStatus();
        final SettingRouterInfoGetModel.ResponseBean settingRouterInfo = session.getRouterInfo();

        // 当前网络不可用时则直接提示用户
        if (!NetworkHelper.getInstance(ZLApplication.getInstance()).isAvailable()) {
            callback.onCheckResult(CODE_NO_NETWORK, null);
            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_CHECK_FAIL_NONETWORK");
            return;
        } else if (routerLoginStatus == null) {
            AppLogReporter.reportLog(103, "");
            callback.onCheckResult(CODE_NO_NETWORK, null);
            return;
        }

        // Missing router info is only logged; this check needs nothing but the login-status MAC.
        if (settingRouterInfo == null) {
            AppLogReporter.reportLog(113, "");
        }

        if (routers == null || routers.size() == 0) {
            callback.onCheckResult(CODE_NO_NETWORK, null);
            return;
        }

        // Starts a fresh background DNS lookup so that handleBindFailure can classify a later
        // failure; the status request is sent without waiting for it.
        resolveCloudHost();

        // 检查路由器是否绑定
        final String mac = routerLoginStatus.getMAC();
        String accessToken = AppPreferences.getInstance().getAccessToken();
        CloudApiClient.requestBindStatus(JsonUtils2.toStringMap(new CloudV1GetBindStatus.Request(mac)),
                accessToken, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object object) {
                CloudV1GetBindStatus.Response response = (CloudV1GetBindStatus.Response) object;
                // A non-zero error code is handled as a failure without a network problem, which
                // handleBindFailure turns into CODE_DNS_ERROR or CODE_TIMEOUT.
                if (!"0".equals(response.getError())) {
                    handleBindFailure(false, callback);
                    return;
                }

                // Only bind state "1" counts as bound; any other value, null included, reports
                // CODE_NOT_BOUND.
                if ("1".equals(response.getBindState())) {
                    // 当前路由器已在线绑定, 以下根据 mac 判断绑定给其它账号, 还是绑定给本账号
                    boolean bindSelf = false;
                    for (CloudBindRouterListGetModel.Router router : routers) {
                        // Bound to self needs a case-insensitive MAC match on a list entry not
                        // marked local-access-only. If the only match is local-access-only, the
                        // result is CODE_BOUND_OTHER.
                        if (mac.equalsIgnoreCase(router.getMacAdd()) && !router.isLocalAccessOnly()) {
                            bindSelf = true;
                            break;
                        }
                    }
                    callback.onCheckResult(bindSelf ? CODE_BOUND_SELF : CODE_BOUND_OTHER, null);
                } else {
                    callback.onCheckResult(CODE_NOT_BOUND, null);
                }
            }

            @Override
            public void onRequestFail(boolean noNetwork) {
                // Logs 303 or 304 for the kind of failure, plus 302 when the resolved address is
                // not a known server.
                if (noNetwork) {
                    AppLogReporter.reportLog(303, null);
                } else {
                    AppLogReporter.reportLog(304, null);
                }
                if (!isServerReachable()) {
                    AppLogReporter.reportLog(302, null);
                }
                handleBindFailure(noNetwork, callback);
            }
        });
    }

    /**
     * 查询路由器已绑定的账号, 并判断其中是否有当前登录的账号
     *
     * @param callback 查询结果回调
     */
    public void queryBoundAccounts(final CheckCallback callback) {
        // Unlike checkRouterBinding, this asks the cloud for the bound accounts and compares them
        // with the signed-in user, so no router list is needed. callback must not be null.
        final RouterSession session = RouterSession.getInstance();
        final LoginStatusModel.ResponseBean routerLoginStatus = session.getLoginStatus();
        final SettingRouterInfoGetModel.ResponseBean settingRouterInfo = session.getRouterInfo();

        // mac starts empty, so a missing login status falls through to the router-info fallback
        // below.
        String mac = "";
        if (routerLoginStatus == null) {
            AppLogReporter.reportLog(103, "");
        } else {
            mac = routerLoginStatus.getMAC();
        }

        if (settingRouterInfo == null) {
            AppLogReporter.reportLog(113, "");
        }

        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            // 全零 mac 表示未取到有效的 mac, 改用路由器信息中的 mac
            if (settingRouterInfo != null) {
                mac = settingRouterInfo.getMAC();
            }
            // Neither source gave a usable MAC: report CODE_NO_NETWORK without a request.
            if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
                callback.onCheckResult(CODE_NO_NETWORK, null);
                return;
            }
        }

        resolveCloudHost();
        // The user matches when the stored user name or the stored email equals the phone or email
        // of any non-null bound account.
        final String userName = AppPreferences.getInstance().getCloudUsername();
        final String userEmail = AppPreferences.getInstance().getUserEmail(userName);
        final String auth = AppPreferences.getInstance().getAuthorizationCode();
        String accessToken = AppPreferences.getInstance().getAccessToken();
        CloudApiClient.requestBindAccounts(JsonUtils2.toStringMap(new CloudV1GetBindAccounts.Request(auth, mac)),
                accessToken, new CloudApiClient.RequestCallback() {
            @Override
            public void onRequestOK(Object object) {
                CloudV1GetBindAccounts.Response response = (CloudV1GetBindAccounts.Response) object;
                String error = response.getError();
                // "0" with an empty or null account list counts as not bound, the same as error
                // "114" below.
                if ("0".equals(error)) {
                    List<CloudV1GetBindAccounts.Account> accounts = response.getData();
                    if (accounts != null && accounts.size() > 0) {
                        for (CloudV1GetBindAccounts.Account account : accounts) {
                            if (account == null) {
                                continue;
                            }
                            // Returns on the first matching account, so the hint loop below runs
                            // only when no account matches.
                            if (!TextUtils.isEmpty(userName) && (userName.equals(account.getPhone()) || userName.equals(account.getEmail()))) {
                                callback.onCheckResult(CODE_BOUND_SELF, null);
                                return;
                            } else if (!TextUtils.isEmpty(userEmail) && (userEmail.equals(account.getPhone()) || userEmail.equals(account.getEmail()))) {
                                callback.onCheckResult(CODE_BOUND_SELF, null);
                                return;
                            }
                        }
                        // No match. The hints come from the first non-null account that has a
                        // phone or an email, with its phone preferred over its email. If no
                        // account has either, the hints are left as they were.
                        String bindOtherFormat = ZLApplication.getInstance().getString(R.string.bind_other);
                        String unbindOtherFormat = ZLApplication.getInstance().getString(R.string.unbind_other);
                        for (CloudV1GetBindAccounts.Account account : accounts) {
                            if (account == null) {
                                continue;
                            }
                            if (!TextUtils.isEmpty(account.getPhone())) {
                                RouterSession.getInstance().setBindOtherHint(String.format(bindOtherFormat, account.getPhone()));
                                RouterSession.getInstance().setUnbindOtherHint(String.format(unbindOtherFormat, account.getPhone()));
                                break;
                            }
                            if (!TextUtils.isEmpty(account.getEmail())) {
                                RouterSession.getInstance().setUnbindOtherHint(String.format(unbindOtherFormat, account.getEmail()));
                                RouterSession.getInstance().setBindOtherHint(String.format(bindOtherFormat, account.getEmail()));
                                break;
                            }
                        }
                        // CODE_BOUND_OTHER is sent even when no hint could be set.
                        callback.onCheckResult(CODE_BOUND_OTHER, null);
                    } else {
                        callback.onCheckResult(CODE_NOT_BOUND, null);
                    }
                } else if ("114".equals(response.getError())) {
                    // 路由器未绑定账号
                    callback.onCheckResult(CODE_NOT_BOUND, null);
                } else {
                    // Error codes other than "0" and "114" go to handleBindFailure as failures
                    // without a network problem.
                    handleBindFailure(false, callback);
                }
            }

            @Override
            public void onRequestFail(boolean noNetwork) {
                if (noNetwork) {
                    AppLogReporter.reportLog(303, null);
                } else {
                    AppLogReporter.reportLog(304, null);
                }
                if (!isServerReachable()) {
                    AppLogReporter.reportLog(302, null);
                }
                handleBindFailure(noNetwork, callback);
            }
        });
    }

    /**
     * 上送已绑定账号
     */
    public void reportBoundAccounts() {
        // Logs event 301 with the first bound account as "[phone-email]", "[phone]", "[email]" or
        // "[]". A cloud error code or a failed request logs an empty value. Missing login status
        // logs "nullpointer" and sends no request.
        RouterSession session = RouterSession.getInstance();
        LoginStatusModel.ResponseBean bean = session.getLoginStatus();
        if (bean != null) {
            String mac = bean.getMAC();
            // Both hints are cleared before the request, and this method never sets them again.
            RouterSession.getInstance().resetBindHint();
            RouterSession.getInstance().resetUnbindHint();
            // This request is sent with a null access token, unlike the other cloud calls here.
            final String token = null;
            CloudApiClient.requestBindAccounts(JsonUtils2.toStringMap(
                    new CloudV1GetBindAccounts.Request(AppPreferences.getInstance().getAuthorizationCode(), mac)),
                    token, new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object object) {
                    String value = "";
                    StringBuilder sb = new StringBuilder("[");
                    CloudV1GetBindAccounts.Response response = (CloudV1GetBindAccounts.Response) object;
                    if (!"0".equals(response.getError())) {
                        AppLogReporter.reportLog(301, value);
                        return;
                    }
                    List<CloudV1GetBindAccounts.Account> bcsList = response.getData();
                    if (null == bcsList) {
                        // A null account list is treated as empty, which yields "[]".
                        bcsList = new ArrayList<>();
                    }
                    // 只上送第一个绑定账号
                    if (!bcsList.isEmpty()) {
                        CloudV1GetBindAccounts.Account account = bcsList.get(0);
                        if (!TextUtils.isEmpty(account.getPhone())) {
                            sb.append(account.getPhone());
                        }
                        if (!TextUtils.isEmpty(account.getEmail())) {
                            // The "-" separator is added only after a phone; for example phone P
                            // and email E give "[P-E]", and email alone gives "[E]".
                            if (!"[".equalsIgnoreCase(sb.toString())) {
                                sb.append("-" + account.getEmail());
                            } else {
                                sb.append(account.getEmail());
                            }
                        }
                    }
                    sb.append("]");
                    value = sb.toString();
                    AppLogReporter.reportLog(301, value);
                }

                @Override
                public void onRequestFail(boolean noNetwork) {
                    AppLogReporter.reportLog(301, "");
                }
            });

        } else {
            AppLogReporter.reportLog(301, "nullpointer");
        }
    }

    /**
     * Two separate steps: an analytics event, then one callback code. An unreachable server gives
     * CODE_DNS_ERROR either way. A reachable one gives CODE_TIMEOUT_NET when noNetwork is set and
     * CODE_TIMEOUT when it is not. Since isServerReachable is true while resolvedIp is null, a
     * failure that comes before the lookup ends is reported as a timeout.
     */
    private void handleBindFailure(boolean noNetwork, final CheckCallback callback) {
        if (isServerReachable()) {
            if (noNetwork) {
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLOUDUSER_BIND_CHECK_FAIL_NONETWORK");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(),
                        "CLOUDUSER_BIND_CHECK_FAIL_OUTTIME");
            }
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(),
                    "CLOUDUSER_BIND_CHECK_FAIL_DNSERROR");
        }

        if (noNetwork) {
            if (!isServerReachable()) {
                callback.onCheckResult(CODE_DNS_ERROR, null);
            } else {
                callback.onCheckResult(CODE_TIMEOUT_NET, null);
            }
        } else {
            if (!isServerReachable()) {
                callback.onCheckResult(CODE_DNS_ERROR, null);
            } else {
                callback.onCheckResult(CODE_TIMEOUT, null);
            }
        }
    }

    /**
     * Volatile so the increment made by cancelCheck is seen by the thread that delivers the check
     * result; only checkRouterBinding compares against it.
     */
    private volatile int checkGeneration;

    /** Drops the result of a bind check still in flight. */
    public void cancelCheck() {
        checkGeneration++;
    }

    /**
     * Asks the cloud whether the router (its id is its MAC) is still bound. A router that is not
     * bound any more posts RouterUnboundEvent; callback, when given, gets CODE_BOUND_SELF or
     * CODE_NOT_BOUND, or the failure code.
     */
    public void queryRouterStatus(String routerId, final CheckCallback callback) {
        // Unlike checkRouterBinding, this starts no DNS lookup and cannot be cancelled. callback
        // may be null.
        CloudApiClient.requestBindStatus(JsonUtils2.toStringMap(new CloudV1GetBindStatus.Request(routerId)),
                AppPreferences.getInstance().getAccessToken(), new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        CloudV1GetBindStatus.Response response = (CloudV1GetBindStatus.Response) object;
                        // A null response or a non-zero error code reports CODE_DNS_ERROR whatever
                        // the server address, and posts no event.
                        if (response == null || !"0".equals(response.getError())) {
                            if (callback != null) {
                                callback.onCheckResult(CODE_DNS_ERROR, null);
                            }
                            return;
                        }
                        // Here bound means only bind state "1"; it is reported as CODE_BOUND_SELF
                        // without comparing accounts. The unbound event is posted before the
                        // callback runs.
                        boolean bound = "1".equals(response.getBindState());
                        if (!bound) {
                            EventBus.getDefault().post(new RouterUnboundEvent());
                        }
                        if (callback != null) {
                            callback.onCheckResult(bound ? CODE_BOUND_SELF : CODE_NOT_BOUND, null);
                        }
                    }

                    @Override
                    public void onRequestFail(boolean noNetwork) {
                        if (callback != null) {
                            // Request failures report CODE_NO_NETWORK when noNetwork is set and
                            // CODE_TIMEOUT otherwise, with no DNS check.
                            callback.onCheckResult(noNetwork ? CODE_NO_NETWORK : CODE_TIMEOUT, null);
                        }
                    }
                });
    }

    /**
     * resultCode is one of the CODE_ values; every call in this class passes null as desc.
     */
    public interface CheckCallback {
        void onCheckResult(int resultCode, String desc);
    }

    /**
     * Chain: network check, login status, wifi info, then either a direct bind when ports are
     * already open or a port-opening step first. callback is called without a null check, so it
     * must not be null.
     */
    public void bindRouter(final StatusCallback callback) {
        if (!NetworkHelper.getInstance(ZLApplication.getInstance()).isAvailable()) {
            // A missing network maps to RESULT_SERVICE_BUSY with the broken-network reason, not to
            // a code of its own.
            callback.onStatus(RESULT_SERVICE_BUSY, R.string.bind_fail_reason_net_broken);
            return;
        }

        RouterSession session = RouterSession.getInstance();
        LoginStatusModel.ResponseBean router = session.getLoginStatus();
        if (router == null) {
            callback.onStatus(RESULT_RELOAD_NEEDED, R.string.bind_fail_reason_reload);
            return;
        }

        final String mac = router.getMAC();
        final String type = router.getMODEL();

        // 判断端口是否已开启
        SettingWifiInfoGetModel.ResponseBean wifiInfo = session.getWifiInfo();
        if (wifiInfo == null) {
            callback.onStatus(RESULT_RELOAD_NEEDED, R.string.bind_fail_reason_reload);
        } else if (Status.ON.getStatus().equals(wifiInfo.getOpenPorts())) {
            bindDevice(mac, type, callback);
        } else {
            FailureLogger.getInstance().recordFailure(0);
            openPortsThenBind(mac, type, callback);
        }
    }

    /**
     * Registers the app's MAC, taken from the wifi info, under the given account. With no wifi
     * info it returns without calling callback.
     */
    public void addAccountTerminal(final String accountType, final String accountId,
                                   final AccountCallback callback) {
        SettingWifiInfoGetModel.ResponseBean wifiModel = RouterSession.getInstance()
                .getWifiInfo();
        if (wifiModel != null) {
            String appMac = wifiModel.getAPPMAC();
            CloudApiClient.requestAddAccountTerminal(JsonUtils2.toStringMap(
                    new CloudV1AddAccountTerminalInfo.Request(accountType, accountId,
                            appMac)),
                    AppPreferences.getInstance().getAccessToken(),
                    new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object object) {
                            // A null response object reaches neither callback method.
                            if (object != null) {
                                CloudV1AddAccountTerminalInfo.Response response = (CloudV1AddAccountTerminalInfo.Response) object;
                                // A null or empty error code counts as a failure. Any other code,
                                // "0" for success included, goes to onAddTerminalResult.
                                if (response.getError() == null) {
                                    callback.onAddTerminalError();
                                } else if (!response.getError().isEmpty()) {
                                    callback.onAddTerminalResult(response.getError());
                                } else {
                                    callback.onAddTerminalError();
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(boolean isTimeOut) {
                            callback.onAddTerminalError();
                        }
                    });
        }
    }

    /**
     * Precondition: wifi info is loaded, because it is read here without a null check; bindRouter
     * checks it before calling.
     */
    private void openPortsThenBind(final String mac, final String type,
                                   final StatusCallback callback) {
        // The WPA3 flag picks the request format for both the openPorts call and its parameter
        // string.
        boolean supportWpa3 = RouterSession.getInstance().getWifiInfo().isSupportEncryption();

        RouterApi.openPorts(supportWpa3,
                RouterSession.getInstance().buildRequestUrl("OpenPorts.asp"),
                RouterSession.getInstance().wrapRemoteParams("OpenPorts.asp",
                        OneKeyOpenPortModel.getRequestParamsString(supportWpa3, mac, Status.ON
                                .getStatus())), new NetHelper.ResultCallback() {

                    @Override
                    public void onResult(int resultCode, Object object) {
                        // Only an OK response whose result is "1" goes on to bindDevice. OK with
                        // any other result logs 120, Fail with a payload logs 122, and every
                        // non-success path, other result codes included, ends in
                        // RESULT_PORTS_CLOSED.
                        if (resultCode == NetHelper.NetCode_OK) {
                            OneKeyOpenPortModel.Response response = (OneKeyOpenPortModel.Response) object;
                            String result = response.getRetOpenPortsresult()
                                    .getOpenPortsresult();
                            // 打开端口成功
                            if ("1".equals(result)) {
                                bindDevice(mac, type, callback); // 绑定路由器
                                return;
                            }
                            AppLogReporter.reportLog(120, "");
                        }
                        if (resultCode == NetHelper.NetCode_Fail && object != null) {
                            AppLogReporter.reportLog(122, "" + object.toString());
                        }
                        callback.onStatus(RESULT_PORTS_CLOSED, R.string.bind_fail_reason_ports_close);
                    }
                });
    }

    /**
     * Last step of bindRouter; it reaches the cloud whether or not the ports had to be opened
     * first.
     */
    private void bindDevice(final String mac, final String type,
                            final StatusCallback callback) {
        // Failure record 2 is noted before the request, and the DNS lookup restarts so a failed
        // request can be classified below.
        FailureLogger.getInstance().recordFailure(2);
        resolveCloudHost();
        CloudApiClient.requestBindDevice(JsonUtils2.toStringMap(new CloudV1BindDevice.Request(type, mac)),
                AppPreferences.getInstance().getAccessToken(),
                new CloudApiClient.RequestCallback() {
                    @Override
                    public void onRequestOK(Object object) {
                        if (object != null) {
                            CloudV1BindDevice.Response response = (CloudV1BindDevice.Response) object;
                            String error = response.getError();
                            // Error mapping: "0" is RESULT_BIND_OK with reason -1; "100" and "102"
                            // are RESULT_BIND_REJECTED; "101", any other code and a null response
                            // are RESULT_BIND_FAILED. For example "102" passes "3" to
                            // getBindFailReason, which with session data present gives the retry
                            // reason.
                            if ("0".equals(error)) {
                                // 绑定成功, 打点
                                PointUploader.recordModule(new ModuleInfo(
                                        mac, System.currentTimeMillis(),
                                        "1_003"));
                                callback.onStatus(RESULT_BIND_OK, -1);
                            } else if ("100".equals(error)) {
                                AppLogReporter.reportLog(400, null);
                                callback.onStatus(RESULT_BIND_REJECTED, getBindFailReason("2", "1"));
                            } else if ("102".equals(error)) {
                                AppLogReporter.reportLog(406, null);
                                callback.onStatus(RESULT_BIND_REJECTED, getBindFailReason("3", "1"));
                            } else if ("101".equals(error)) {
                                AppLogReporter.reportLog(404, null);
                                callback.onStatus(RESULT_BIND_FAILED, getBindFailReason("2", "1"));
                            } else {
                                AppLogReporter.reportLog(407, null);
                                callback.onStatus(RESULT_BIND_FAILED, getBindFailReason("100", "1"));
                            }
                        } else {
                            AppLogReporter.reportLog(405, null);
                            callback.onStatus(RESULT_BIND_FAILED, getBindFailReason("2", "1"));
                        }
                    }

                    @Override
                    public void onRequestFail(boolean noNetwork) {
                        // Reason priority: a listed router model, then an unknown resolved address
                        // (logged with 401), then service busy. The result is RESULT_SERVICE_BUSY
                        // in every case; noNetwork only adds log 402.
                        if (isSpecialRouterModel()) {
                            callback.onStatus(RESULT_SERVICE_BUSY, R.string.bind_fail_reason_300m);
                        } else if (!isServerReachable()) {
                            AppLogReporter.reportLog(401, resolvedIp);
                            callback.onStatus(RESULT_SERVICE_BUSY, R.string.bind_fail_reason_dns_error);
                        } else {
                            callback.onStatus(RESULT_SERVICE_BUSY,
                                    com.quarinor.communitynative.R.string.bind_fail_reason_service_busy);
                        }

                        if (noNetwork) {
                            AppLogReporter.reportLog(402, null);
                        }
                    }
                });
    }

    /**
     * True only when the login status has a model whose upper-cased form starts with one of the
     * four prefixes; a null status or null model gives false. getBindFailReason repeats the same
     * prefix test inline.
     */
    public static boolean isSpecialRouterModel() {
        RouterSession session = RouterSession.getInstance();
        LoginStatusModel.ResponseBean loginMode = session.getLoginStatus();
        if (null != loginMode) {
            String model = loginMode.getMODEL();
            if (null != model) {
                FileLogger.verbose("routerModel", model + "----");
                if (model.toUpperCase().startsWith("FIR")
                        || model.toUpperCase().startsWith("HGE")
                        || model.toUpperCase().startsWith("PSG")
                        || model.toUpperCase().startsWith("HEM")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns a string resource id. Missing login status or router info gives the reload reason.
     * errorCode "1" or "3" gives retry and "4" gives login again. Any other code gives the 300m
     * reason for the four listed prefixes. Otherwise the result is need-new-version for a "K"
     * model flagged for update and the common reason for everything else.
     */
    private int getBindFailReason(String errorCode, String checkErrorCode) {
        int result_id;
        RouterSession session = RouterSession.getInstance();
        LoginStatusModel.ResponseBean routerLoginStatus = session.getLoginStatus();
        SettingRouterInfoGetModel.ResponseBean settingRouterInfo = session.getRouterInfo();
        if (routerLoginStatus != null && settingRouterInfo != null) {
            if ("1".equals(errorCode)) {
                result_id = R.string.bind_fail_reason_fail_retry;
            } else if ("3".equals(errorCode)) {
                result_id = R.string.bind_fail_reason_fail_retry;
            } else if ("4".equals(errorCode)) {
                result_id = R.string.bind_fail_reason_fail_login_again;
            } else {
                String type = routerLoginStatus.getMODEL();
                if (type != null && (type.toUpperCase().startsWith("FIR") || type.toUpperCase().startsWith("HGE")
                        || type.toUpperCase().startsWith("PSG") || type.toUpperCase().startsWith("HEM"))) {
                    result_id = R.string.bind_fail_reason_300m;
                } else {
                    boolean isNeedVersionUpdate = false;
                    boolean isSpecialModel = false;
                    String version = "";
                    if (!TextUtils.isEmpty(type) && type.startsWith("K")) {
                        if (!type.contains("K1") && type.contains("K1S")) {
                        }
                        isSpecialModel = true;
                        version = settingRouterInfo.getSWVER();
                        version = version.replaceAll("V", "");
                        version = version.replaceAll("v", "");
                        // Containing "K1" also covers "K1S", and "K2C" is caught here before the
                        // plain "K2" branch; a "K" model matching neither keeps the update flag
                        // false.
                        if (type.contains("K1") || type.contains("K1S") || type.contains("K2C")) {
                            // K1/K1S/K2C 与 21.4.6.12 比较版本
                            isNeedVersionUpdate = StringUtils2.compareVersions("21.4.6.12", version) > 0;
                        } else if (type.contains("K2")) {
                            // K2 与 22.3.17.148 比较版本
                            isNeedVersionUpdate = StringUtils2.compareVersions("22.3.17.148", version) > 0;
                        }
                    }

                    // An empty check code becomes "0", which lands in the default case.
                    if (TextUtils.isEmpty(checkErrorCode)) {
                        checkErrorCode = "0";
                    }
                    // Each case applies the same rules, so checkErrorCode does not change the
                    // result.
                    switch (checkErrorCode) {
                        case "1":
                            if (isSpecialModel && isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_need_new_version;
                            } else if (isSpecialModel && !isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else if (!isSpecialModel) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else {
                                result_id = R.string.bind_fail_reason_fail_retry;
                            }
                            break;
                        case "2":
                            if (isSpecialModel && isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_need_new_version;
                            } else if (isSpecialModel && !isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else if (!isSpecialModel) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else {
                                result_id = R.string.bind_fail_reason_fail_retry;
                            }
                            break;

                        case "3":
                            if (isSpecialModel && isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_need_new_version;
                            } else if (isSpecialModel && !isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else if (!isSpecialModel) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else {
                                result_id = R.string.bind_fail_reason_fail_retry;
                            }
                            break;
                        default:
                            if (isSpecialModel && isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_need_new_version;
                            } else if (isSpecialModel && !isNeedVersionUpdate) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else if (!isSpecialModel) {
                                result_id = R.string.bind_fail_reason_common;//其余走通用提示
                            } else {
                                result_id = R.string.bind_fail_reason_fail_retry;
                            }
                            break;
                    }
                }
            }
        } else {
            result_id = R.string.bind_fail_reason_reload;
        }
        return result_id;
    }

    public interface StatusCallback {
        /**
         * reason_id is a string resource id, or -1 with RESULT_BIND_OK.
         */
        void onStatus(int result_id, int reason_id);
    }

    /**
     * onAddTerminalResult gets the raw non-empty error code, "0" included; a null or empty code
     * goes to onAddTerminalError.
     */
    public interface AccountCallback {
        void onAddTerminalError();

        void onAddTerminalResult(String errCode);
    }

    /**
     * Used by renameRouter; either method may be skipped when the callback passed is null.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 每次查询前重新解析一次云端域名, 暂存最新的 IP 地址
     */
    private void resolveCloudHost() {
        // Cleared first, so isServerReachable reports true until this lookup stores a new address;
        // after an UnknownHostException it stays null.
        resolvedIp = null;
        // Each call starts its own thread, so overlapping lookups can finish in any order and the
        // last one to finish sets resolvedIp.
        new Thread() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(cloudHost);
                    resolvedIp = address.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } finally {
                    FileLogger.verbose("RouterManager", resolvedIp);
                }
            }
        }.start();
    }

    // 尚未解析出 IP, 或解析出的 IP 属于已知的云端服务器时返回 true
    private boolean isServerReachable() {
        // Example: a null or empty resolvedIp gives true, an address equal to an entry of
        // serverIps gives true, and any other address gives false, which callers report as a DNS
        // error.
        boolean reached = true;
        if (!TextUtils.isEmpty(resolvedIp)) {
            reached = false;
            for (String serverIp : serverIps) {
                if (serverIp.equals(resolvedIp)) {
                    reached = true;
                    break;
                }
            }
        }
        return reached;
    }

}
