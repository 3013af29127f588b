/*
 * Runs the remote-management health check for the connected router as a chain of asynchronous
 * stages that all report into one shared item model. startExamination fires the bound-account and
 * public-IP requests. startCheck polls until the account list has loaded, then walks through
 * checkWifiSettings (port state), checkRouter (cloud router record, model and firmware checks) and
 * checkLogin. Each stage calls updateCheckState and view.onConfigChanged with a stage code (1
 * cloud not logged in, 2 bind, 3 open port, 4 remote/version) and per-stage result codes, and
 * sub-items 1 to 3 of itemModel are rewritten to match. Button presses re-enter the chain with
 * userChecking set, and the Handler retry loops read shared flags such as accountLoaded, ipLoaded
 * and requesting to wait for requests still in flight.
 */
package com.quarinor.zlapp.examination;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.FirmwareUpdateUnavailableActivity;
import com.quarinor.zlapp.adapter.ExaminationAdapter;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.StatisticsStore;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.NoteEvent;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1BindDevice;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetBindAccounts;
import com.quarinor.zlapp.models.router.ExaminationItemModel;
import com.quarinor.zlapp.models.router.LoginPermissionModel;
import com.quarinor.zlapp.models.router.OneKeyOpenPortModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.net.CloudApi;
import com.quarinor.zlapp.net.LoginApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.ExaminationCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.CheckItemView;
import com.quarinor.zlapp.views.HealthCircle;
import com.quarinor.zlapp.net.AppLogReporter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * itemModel, view and startTime are inherited fields, and the circle, adapter and context come
 * from inherited getters, so this class only fills in the remote-management item and its
 * sub-items.
 */
public class ExaminationPresenter extends BaseExaminationCheck {

    /**
     * Passed to view.onItemSelected by showItem; nothing in this class reassigns it.
     */
    private ExaminationFragment.ItemEnum currentItem = ExaminationFragment.ItemEnum.REMOTE_MANAGE;

    /**
     * Used only for the delayed retries in startCheck (every 2000 ms) and checkRouter (every 1000
     * ms).
     */
    private Handler handler;

    /**
     * Model prefix tested by isOldFirmware; it stays "" until showItem finds router info, so K1/K2
     * detection is off before then.
     */
    private String routerModel;

    /**
     * True from a button press in onUpdateButtonClick until showItem resets it. While true, scores
     * go to addScore instead of addTargetScore, a bound result posts NoteEvent, and finishItem is
     * skipped.
     */
    private boolean userChecking;

    /**
     * Last bind result given to updateCheckState; onUpdateButtonClick reads it to decide between
     * re-checking (3) and binding.
     */
    private int bindStatus;

    /**
     * Last open-port result given to updateCheckState; 0 makes the port button re-run
     * checkWifiSettings, any other value opens the ports.
     */
    private int openPortStatus;

    private boolean accountLoaded; //绑定用户列表的请求是否已经结束。

    /**
     * Set once the public-IP request ends in success, failure or timeout, so checkRouter stops
     * waiting even when no IP was obtained.
     */
    private boolean ipLoaded;

    /**
     * True while syncRouterList is waiting for the cloud router list; checkRouter keeps retrying
     * until it clears, so the current router it reads is the refreshed one.
     */
    private boolean requesting;

    private int accountStatus;  //当前用户是否包含在绑定用户列表中，0未绑定，1已绑定，2被其它用户绑定，3获取信息失败。

    /**
     * Public IP from the getip service; checkRouter compares it with the cloud record's control
     * address. It is not cleared before a new request, so an earlier value survives a failed
     * lookup.
     */
    private String routerIp;

    /**
     * Snapshot taken from the session in the constructor only; checkLogin and checkOpenPorts
     * derive their encrypt flag from it, even after checkWifiSettings stores newer info in the
     * session.
     */
    private SettingWifiInfoGetModel.ResponseBean wifiInfo;

    /**
     * Refreshed from the session in showItem; supplies the MAC for binding, account lookup and
     * router matching, and the SWVER for the firmware test.
     */
    private SettingRouterInfoGetModel.ResponseBean routerInfo;


    public ExaminationPresenter(Context context, HealthCircle circle,
                                ExaminationAdapter adapter, ExaminationCallback view) {
        super(context, circle, adapter, view);
        handler = new Handler();
        routerModel = "";
        userChecking = false;
        // Both status fields start at 3, the failure code, so before any account data arrives the
        // bind button acts as a retry.
        bindStatus = 3;
        openPortStatus = 0;
        accountLoaded = false;
        ipLoaded = false;
        requesting = false;
        accountStatus = 3;
        routerIp = "";
        wifiInfo = RouterSession.getInstance().getWifiInfo();
        routerInfo = RouterSession.getInstance().getRouterInfo();
    }

    @Override
    public void showItem() {
        // showItem re-reads router info and clears requesting and userChecking, so a router-list
        // request still pending no longer holds checkRouter back.
        routerInfo = RouterSession.getInstance().getRouterInfo();
        requesting = false;
        userChecking = false;
        if (routerInfo != null) {
            routerModel = routerInfo.getMODEL();
        }

        if (view != null) {
            view.onItemSelected(currentItem);
        }
    }

    @Override
    public void performCheck() {
        startCheck();
    }

    /**
     * Maps one stage report onto itemModel. Sub-item 0 marks cloud login, 1 binding, 2 port
     * opening, 3 version. Only the sub-item of the reported stage is rebuilt; earlier ones keep
     * what was set before. For example (true, 1, 1, 1, 4, true) from a successful login check
     * marks the item good, adds 5 points, drops sub-item 3 and calls finishItem unless the user
     * started the check.
     */
    private void updateCheckState(boolean bindFinished, int bindResult, int openPortResult,
                                 int versionResult, int fakeResult, boolean is_finished) {
        view.onStart();

        ExaminationItemModel model = itemModel;
        // Starting from CheckBad means any finished report that is not stage 4 with version 1
        // leaves the item bad.
        model.setShowItem1TopLine(true).setState(CheckItemView.CheckState.CheckBad);

        bindStatus = bindResult;
        openPortStatus = openPortResult;

        // Only stage 4 with version 1 counts as remote management working; a stage 4 report with
        // version 2, 3 or 4 falls to the unavailable text when finished.
        if (fakeResult == 4 && versionResult == 1) {
            model.setState(CheckItemView.CheckState.CheckGood).setResult(R.string.remote_available);
            if (userChecking) {
                getCircle().addScore(5);
            } else {
                getCircle().addTargetScore(5);
            }
        } else if (is_finished) {
            model.setResult(R.string.remote_unavailable);
        } else {
            // An unfinished report shows the spinner state with result -1, which is how
            // intermediate stages such as a bound account with checks pending appear.
            model.setState(CheckItemView.CheckState.Checking).setResult(-1);
        }

        // Any stage of 2 or more means the cloud login already passed, so the first sub-item is
        // relabelled in gray.
        if (fakeResult >= 2) {
            model.getItems().get(0).setLabel(DeviceUtils.getStringById(R.string.exam_clound_have_login))
                    .setColorId(com.quarinor.communitynative.R.color.gray).setShowLine(true);
        }

        // bindResult 4 is the bind-failure code. It shows a toast, clears isExamining, notifies
        // the adapter and returns before finishItem. Only 0 to 3 fit the four-entry table in
        // updateBindItem.
        if (fakeResult == 2) {
            if (bindResult >= 4) {
                DeviceUtils.showToast(getContext(), R.string.exam_bind_fail);
                ExaminationFragment.isExamining = false;
                getAdapter().notifyDataSetChanged();
                return;
            } else {
                updateBindItem(bindResult, fakeResult);
            }
        }
        // Open-port result 3 is the failure code from checkOpenPorts; it leaves the item
        // unfinished in the same way as a bind failure.
        if (fakeResult == 3) {
            if (openPortResult >= 3) {
                DeviceUtils.showToast(getContext(), R.string.exam_open_fail);
                ExaminationFragment.isExamining = false;
                getAdapter().notifyDataSetChanged();
                return;
            } else {
                updateOpenPortItem(openPortResult);
            }
        }
        if (fakeResult == 4) {
            updateVersionItem(versionResult);
        }
        // A user-started check clears the fragment's examining flag here, while an automatic one
        // leaves it to finishItem below.
        if (is_finished) {
            if (userChecking) {
                ExaminationFragment.isExamining = false;
            }
            model.setShowItem4BottomLine(true);
        }
        getAdapter().notifyDataSetChanged();

        if (!userChecking && is_finished) {
            finishItem();
        }
    }

    /**
     * Rebuilds sub-item 1 from bindResult, which must be 0 to 3 to index the table: 0 unbound with
     * a bind button, 1 bound in gray, 2 bound by another user, 3 failed with a retry button.
     * add(1, ...) needs at least one existing sub-item.
     */
    private void updateBindItem(int bindResult, int fakeResult) {
        ExaminationItemModel model = itemModel;
        int[] bindTypes = new int[]{R.string.exam_unbind, R.string.exam_have_bind,
                R.string.exam_other_bind, R.string.exam_fail};
        // NoteEvent is posted only when a user-started check confirms the binding, not on the
        // automatic pass.
        if (bindResult == 1 && userChecking && fakeResult == 2) {
            NoteEvent noteEvent = new NoteEvent();
            EventBus.getDefault().post(noteEvent);
        }
        // Drops the old bind entry before inserting, so repeated reports replace sub-item 1
        // instead of stacking.
        if (model.getItems().size() > 1) {
            model.getItems().remove(1);
        }
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        item.setLabel(DeviceUtils.getStringById(bindTypes[bindResult]))
                .setColorId(bindResult == 1 ? com.quarinor.communitynative.R.color.gray : R.color.orange)
                .setShowLine(true);
        if (bindResult == 0) {
            item.setButtonText(R.string.exam_bind);
        } else if (bindResult == 3) {
            item.setButtonText(R.string.exam_again);
        }
        model.getItems().add(1, item);
    }

    /**
     * Rebuilds sub-item 2 from openPortResult, which must be 0 to 2: 0 failed with a retry button,
     * 1 open in gray, 2 closed with an open button.
     */
    private void updateOpenPortItem(int openPortResult) {
        ExaminationItemModel model = itemModel;
        int[] openPortTypes = new int[]{R.string.exam_fail, R.string.exam_opened,
                R.string.exam_closed};
        if (model.getItems().size() > 2) {
            model.getItems().remove(2);
        }
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        item.setLabel(DeviceUtils.getStringById(openPortTypes[openPortResult]))
                .setColorId(openPortResult == 1 ? com.quarinor.communitynative.R.color.gray : R.color.orange)
                .setShowLine(true);
        if (openPortResult == 0) {
            item.setButtonText(R.string.exam_again);
        } else if (openPortResult == 2) {
            item.setButtonText(R.string.exam_open);
        }
        model.getItems().add(2, item);
    }

    /**
     * Rebuilds sub-item 3: 4 old firmware with an upgrade button, 3 legacy model at another
     * address, 2 remote check failed. Result 1 or any other value only removes the old entry, so a
     * healthy router shows no fourth row.
     */
    private void updateVersionItem(int versionResult) {
        ExaminationItemModel model = itemModel;
        if (model.getItems().size() > 3) {
            model.getItems().remove(3);
        }
        ExaminationItemModel.Item item = new ExaminationItemModel.Item();
        if (versionResult == 4) {
            item.setLabel(DeviceUtils.getStringById(R.string.exam_version_low))
                    .setColorId(R.color.orange).setButtonText(R.string.exam_upgrade).
                    setShowLine(true);
            model.getItems().add(3, item);
        } else if (versionResult == 3) {
            item.setLabel(DeviceUtils.getStringById(R.string.exam_oldswvr_private))
                    .setColorId(com.quarinor.communitynative.R.color.red).setShowLine(true);
            model.getItems().add(3, item);
        } else if (versionResult == 2) {
            item.setLabel(DeviceUtils.getStringById((R.string.exam_four_title)))
                    .setColorId(R.color.orange).setShowLine(true);
            model.getItems().add(3, item);
        }
    }

    /**
     * Refreshes the cloud router list after a successful bind and stores the entry whose MAC
     * matches this router as the current router; checkRouter waits on requesting until this
     * returns.
     */
    private void syncRouterList() {
        requesting = true;
        CloudApi.getBindRouterList("https://cloud.vendor.example/FX_Cloud_Encryption/device/devcList",
                CloudBindRouterListGetModel.getRequestParamsString(AppPreferences.getInstance().getCloudUsername()),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object responseObject) {
                        // Cleared before the status test, so a failed request also releases
                        // checkRouter, which then falls back to whatever current router the
                        // session already holds.
                        requesting = false;
                        // 10 表示请求成功
                        if (statusCode == NetHelper.NetCode_OK) {
                            CloudBindRouterListGetModel.Response response = (CloudBindRouterListGetModel.Response) responseObject;
                            // An ifSuport of "0" posts EmptyEvent and skips matching entirely.
                            if ("0".equals(response.getDeviceList().getIfSuport())) {
                                EventBus.getDefault().post(new EmptyEvent());
                            } else if (response.getDeviceList().getRouterList() != null) {
                                String mac = "";
                                if (routerInfo != null) {
                                    mac = routerInfo.getMAC() == null ? "" : routerInfo.getMAC().trim();
                                }

                                // MACs are compared trimmed and case-insensitively; if several
                                // entries match, the last one stays current, and all matches get
                                // mode ALL.
                                for (CloudBindRouterListGetModel.Router router : response.getDeviceList().getRouterList()) {
                                    if (mac.equalsIgnoreCase(router.getMacAdd().trim())) {
                                        router.setMode(RouterNetMode.ALL);
                                        RouterSession.getInstance().setCurrentRouter(router);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Entry of the check chain. When the cloud account is logged in, it re-posts itself every 2
     * seconds until loadBindAccounts has finished. Then only a bound account (status 1) continues
     * to checkWifiSettings; statuses 0, 2 and 3 end the check at the bind stage. Without a cloud
     * login the check ends at stage 1.
     */
    private void startCheck() {
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            if (accountLoaded) {
                if (accountStatus == 1) {
                    view.onConfigChanged(true, accountStatus, -1, -1, 2, false);
                    updateCheckState(true, accountStatus, -1, -1, 2, false);
                    checkWifiSettings();
                } else {
                    view.onConfigChanged(true, accountStatus, -1, -1, 2, true);
                    updateCheckState(true, accountStatus, -1, -1, 2, true);
                }
            } else {
                // This loop has no limit; it ends only when accountLoaded becomes true, which
                // loadBindAccounts sets in each of its paths.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCheck();
                    }
                }, 2000);
            }
        } else {
            view.onConfigChanged(false, -1, -1, -1, 1, true);
            updateCheckState(false, -1, -1, -1, 1, true);
        }
    }

    /**
     * Prefix test on the cloud record's device type; checkRouter calls it only when a current
     * router exists.
     */
    private boolean isLegacyModel(String model) {
        return model.startsWith("PSG") ||
                model.startsWith("FIR3") ||
                model.startsWith("HGE318") ||
                model.startsWith("HEM318");
    }

    private boolean isOldFirmware() {
        return routerInfo != null &&
                (routerModel.startsWith("K2") || routerModel.startsWith("K1")) &&
                routerInfo.getSWVER().contains("V") && compareVersion("V21.4.6.10", routerInfo.getSWVER()) > 0;
    }

    /**
     * Returns 1, -1 or 0 comparing the parts after the last 'V' dot by dot. Each part keeps only
     * its leading digits ("10b" becomes 10, "b1" becomes 0), and missing parts count as 0, so
     * "V21.4" equals "V21.4.0". Digit runs longer than a long can hold make parseLong throw
     * NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        // With no 'V', lastIndexOf gives -1 and the whole string is used.
        String[] pa = a.substring(a.lastIndexOf('V') + 1).split("\\.");
        String[] pb = b.substring(b.lastIndexOf('V') + 1).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String na = i < pa.length ? pa[i].replaceAll("\\D.*", "") : "";
            String nb = i < pb.length ? pb[i].replaceAll("\\D.*", "") : "";
            long diff = (na.isEmpty() ? 0 : Long.parseLong(na)) - (nb.isEmpty() ? 0 : Long.parseLong(nb));
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    //检查路由器登录相关
    private void checkLogin() {
        // Encryption is assumed when no wifi info was available at construction time.
        boolean encrypt = wifiInfo == null || wifiInfo.isSupportEncryption();
        LoginApi.getLoginPermission(encrypt,
                RouterSession.getInstance().buildNetTypeUrl("loginstatus.asp"),
                RouterSession.getInstance().wrapParams("loginstatus.asp", LoginPermissionModel.getRequestParamsString(encrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object responseObject) {
                        String fileName = "loginstatus.asp";
                        // Strips ".asp", so the statistics record is stored under "loginstatus".
                        String action = fileName.substring(0, fileName.length() - 4);
                        String url;
                        if (RouterSession.getInstance().isRemoteAccessOnly()) {
                            url = "remote";
                        } else {
                            url = "local";
                        }
                        if (statusCode == NetHelper.NetCode_OK) {
                            LoginPermissionModel.Response response = (LoginPermissionModel.Response) responseObject;
                            String raw = GsonUtils.toJson(response);
                            StatisticsStore.getInstance().insertRecord("examination", action, raw, startTime, url);
                            // A login-status reply means the router answered, so this is the only
                            // path that reports remote management as working (stage 4, version 1).
                            updateCheckState(true, 1, 1, 1, 4, true);
                            view.onConfigChanged(true, 1, 1, 1, 4, true);
                        } else {
                            StatisticsStore.getInstance().insertRecord("examination", action, null, startTime, url);
                            updateCheckState(true, 1, 1, 2, 4, true);
                            view.onConfigChanged(true, 1, 1, 2, 4, true);
                        }
                    }
                });
    }

    //绑定路由器
    private void bindCloudAccount() {
        // The bind request needs the router's MAC, so with no router info it reports bind failure
        // (4) at once.
        if (routerInfo != null) {
            final String nick = AppPreferences.getInstance().getLocalRouterRename(routerInfo.getMAC());
            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_START");
            CloudApiClient.requestBindDevice(JsonUtils2.toStringMap(new CloudV1BindDevice.Request(nick, routerInfo.getMAC())),
                    AppPreferences.getInstance().getAccessToken(),
                    new CloudApiClient.RequestCallback() {
                @Override
                public void onRequestOK(Object response) {
                    final CloudV1BindDevice.Response responseObj = (CloudV1BindDevice.Response) response;
                    if (responseObj == null) {
                        // A null response and each cloud error are reported with their own log
                        // codes before the shared failure report.
                        AppLogReporter.reportLog(405, null);
                        updateCheckState(true, 4, -1, -1, 2, true);
                        view.onConfigChanged(true, 4, -1, -1, 2, true);
                    } else {
                        if ("0".equals(responseObj.getError())) {
                            // After a successful bind the stored device flag ties this router's
                            // MAC to the logged-in account.
                            RouterSession.getInstance().setHasNetwork(false);
                            String deviceFlag = RouterSession.getInstance().getRouterMac();
                            String account = AppPreferences.getInstance().getCloudUsername();
                            AppPreferences.getInstance().setDeviceFlag(deviceFlag, account);

                            updateCheckState(true, 1, -1, -1, 2, false);
                            view.onConfigChanged(true, 1, -1, -1, 2, false);
                            // syncRouterList sets requesting before checkWifiSettings starts, so
                            // the later checkRouter waits for the refreshed router list instead of
                            // reading a stale one.
                            syncRouterList();
                            checkWifiSettings();
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_SUCCESS");
                        } else {
                            // Cloud error "100" is logged as 400, "102" as 406, "101" as 404 and
                            // any other code as 407; all of them end the check with bind result 4.
                            if ("100".equals(responseObj.getError())) {
                                AppLogReporter.reportLog(400, null);
                            } else if ("102".equals(responseObj.getError())) {
                                AppLogReporter.reportLog(406, null);
                            } else if ("101".equals(responseObj.getError())) {
                                AppLogReporter.reportLog(404, null);
                            } else {
                                AppLogReporter.reportLog(407, null);
                            }

                            updateCheckState(true, 4, -1, -1, 2, true);
                            view.onConfigChanged(true, 4, -1, -1, 2, true);
                            UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_FAIL");
                        }
                    }
                }

                // Network-level failure also ends with bind result 4; log code 402 is sent only
                // when the client asks for a toast.
                @Override
                public void onRequestFail(boolean toastRequired) {
                    updateCheckState(true, 4, -1, -1, 2, true);
                    view.onConfigChanged(true, 4, -1, -1, 2, true);
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_FAIL");
                    if (toastRequired) {
                        AppLogReporter.reportLog(402, null);
                    }
                }
            });
        } else {
            updateCheckState(true, 4, -1, -1, 2, true);
            view.onConfigChanged(true, 4, -1, -1, 2, true);
        }
    }

    //检查远程管理是否成功
    private void checkRouter() {
        boolean needRetry = (TextUtils.isEmpty(routerIp) && !ipLoaded) || requesting;
        if (needRetry) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkRouter();
                }
            }, 1000);
        } else {
            CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
            String cModel = "";
            String cip = "";
            if (router != null) {
                cModel = router.getDevcTyp();
                cip = router.getDevcCntro() == null ? "" : router.getDevcCntro().trim();
            }
            // No cloud record gives version 2. A legacy model, or K1/K2 on old firmware, whose
            // known public IP differs from the record's control address gives 3 or 4. Only the
            // remaining cases reach the login test.
            if (router == null) {
                updateCheckState(true, 1, 1, 2, 4, true);
                view.onConfigChanged(true, 1, 1, 2, 4, true);
            } else if (isLegacyModel(cModel) && !TextUtils.isEmpty(routerIp) &&
                    !routerIp.equals(cip)) {
                view.onConfigChanged(true, 1, 1, 3, 4, true);
                updateCheckState(true, 1, 1, 3, 4, true);
            } else if (isOldFirmware() && !TextUtils.isEmpty(routerIp) &&
                    !routerIp.equals(cip)) {
                updateCheckState(true, 1, 1, 4, 4, true);
                view.onConfigChanged(true, 1, 1, 4, 4, true);
            } else {
                checkLogin();
            }
        }
    }


    /**
     * Started from outside before performCheck; with no cloud login or in remote-only mode neither
     * request is sent, and startCheck depends on accountLoaded being set by some earlier
     * loadBindAccounts call.
     */
    public void startExamination() {
        if (AppPreferences.getInstance().isCloudLoggedIn() && !RouterSession.getInstance().isRemoteAccessOnly()) {
            loadBindAccounts();  // 请求绑定用户列表
            loadPublicIp(); // 请求IP
        }
    }

    //请求绑定用户列表
    private void loadBindAccounts() {
        // Resetting both fields makes startCheck wait for this fresh result rather than a previous
        // one.
        accountLoaded = false;
        accountStatus = 3;
        if (routerInfo != null) {
            String mac = routerInfo.getMAC();
            final String username = AppPreferences.getInstance().getCloudUsername();
            final String email = AppPreferences.getInstance().getUserEmail(username);
            CloudApiClient.requestBindAccounts(JsonUtils2.toStringMap(new CloudV1GetBindAccounts.Request(AppPreferences.getInstance().getAuthorizationCode(), mac)),
                    AppPreferences.getInstance().getAccessToken(),
                    new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object response) {
                            // Set before accountStatus is worked out below; every path through
                            // this callback ends by assigning accountStatus.
                            accountLoaded = true;
                            String url;
                            if (RouterSession.getInstance().isRemoteAccessOnly()) {
                                url = "remote";
                            } else {
                                url = "local";
                            }
                            CloudV1GetBindAccounts.Response responseObj = (CloudV1GetBindAccounts.Response) response;
                            String raw = GsonUtils.toJson(responseObj);
                            StatisticsStore.getInstance().insertRecord("examination", "bindaccount", raw, startTime, url);
                            if ("0".equals(responseObj.getError())) {
                                List<CloudV1GetBindAccounts.Account> accounts = responseObj.getData();
                                // A successful reply with no accounts means nobody has bound the
                                // router yet (status 0).
                                if (accounts == null || accounts.size() <= 0) {
                                    accountStatus = 0;
                                } else {
                                    for (CloudV1GetBindAccounts.Account account : accounts) {
                                        if (account != null) {
                                            // The account counts as bound if either the cloud
                                            // username or the email stored for it matches an
                                            // entry's phone or email. The first match sets 1 and
                                            // returns; a non-empty list with no match means
                                            // another user holds the binding (2).
                                            if (!TextUtils.isEmpty(username) && (username.equals(account.getPhone())
                                                    || username.equals(account.getEmail()))) {
                                                accountStatus = 1;
                                                return;
                                            }
                                            if (!TextUtils.isEmpty(email) && (email.equals(account.getPhone())
                                                    || email.equals(account.getEmail()))) {
                                                accountStatus = 1;
                                                return;
                                            }
                                        }
                                    }
                                    accountStatus = 2;
                                }
                            } else if ("114".equals(responseObj.getError())) {
                                accountStatus = 0;
                            } else {
                                StatisticsStore.getInstance().insertRecord("examination", "accountList", null, startTime, url);
                                accountStatus = 3;
                            }
                        }

                        @Override
                        public void onRequestFail(boolean toastRequired) {
                            accountLoaded = true;
                            String url;
                            if (RouterSession.getInstance().isRemoteAccessOnly()) {
                                url = "remote";
                            } else {
                                url = "local";
                            }
                            StatisticsStore.getInstance().insertRecord("examination", "accountList", null, startTime, url);
                            accountStatus = 3;
                        }
                    });
        } else {
            // Without router info nothing is requested; status stays 3, so startCheck ends the
            // check as a bind failure.
            accountLoaded = true;
        }
    }

    //请求路由器公网IP
    private void loadPublicIp() {
        // Cleared so checkRouter can tell that a new lookup is under way.
        ipLoaded = false;
        HttpUtils.getUrlWithQuery("https://routerapp.vendor.example/Service/App/getip",
                "", new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String respData) {
                        ipLoaded = true;
                        if (!TextUtils.isEmpty(respData)) {
                            try {
                                JSONObject json = new JSONObject(respData);
                                if (json.getInt("errCode") == 0) {
                                    // routerIp changes only on a reply with errCode 0; a missing
                                    // key or malformed JSON throws JSONException and leaves the
                                    // old value.
                                    routerIp = json.getString("cIp");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorString) {
                        // Failure and timeout only mark the lookup done; checkRouter then proceeds
                        // with whatever routerIp holds, possibly "".
                        ipLoaded = true;
                        // do nothing
                    }

                    @Override
                    public void onTimeout() {
                        ipLoaded = true;
                        // do nothing
                    }
                });
    }

    // 检查wifi的某些设置
    private void checkWifiSettings() {
        // Reads the router's wireless settings to learn whether its ports are open. "ON" continues
        // to checkRouter with port result 1; any other value ends with result 2 (closed), and a
        // failed request ends with 0 (failed).
        RouterSettingRequests.getWlanInfo(RouterSession.getInstance().buildRequestUrl("wirelesssetup.asp"),
                RouterSession.getInstance().wrapRemoteParams("wirelesssetup.asp",
                        SettingWifiInfoGetModel.getRequestParamsString()), new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object responseObject) {
                        String fileName = "wirelesssetup.asp";
                        String action = fileName.substring(0, fileName.length() - 4);
                        String url;
                        if (RouterSession.getInstance().isRemoteAccessOnly()) {
                            url = "remote";
                        } else {
                            url = "local";
                        }
                        if (statusCode == NetHelper.NetCode_OK) {
                            SettingWifiInfoGetModel.Response response = (SettingWifiInfoGetModel.Response) responseObject;
                            String raw = GsonUtils.toJson(response);
                            StatisticsStore.getInstance().insertRecord("examination", action, raw, startTime, url);
                            // Stores the wireless info in the session before the port state is read.
                            RouterSession.getInstance().setWifiInfo(response.getRetWlanInfo());
                            // The port flag is read from the same response that was just stored in
                            // the session.
                            if ("ON".equals(response.getRetWlanInfo().getOpenPorts())) {
                                updateCheckState(true, 1, 1, -1, 3, false);
                                view.onConfigChanged(true, 1, 1, -1, 3, false);
                                checkRouter();
                            } else {
                                updateCheckState(true, 1, 2, -1, 3, true);
                                view.onConfigChanged(true, 1, 2, -1, 3, true);
                            }
                        } else {
                            StatisticsStore.getInstance().insertRecord("examination", action, null, startTime, url);
                            updateCheckState(true, 1, 0, -1, 3, true);
                            view.onConfigChanged(true, 1, 0, -1, 3, true);
                        }
                    }
                });
    }

    /**
     * Handles the action button of a sub-item. It marks the fragment as examining and sets
     * userChecking first, so the rerun scores through addScore and leaves finishItem to the
     * automatic path.
     */
    @Override
    public void onUpdateButtonClick(ExaminationFragment.ItemEnum col, CheckItemView.Position pos) {
        ExaminationFragment.isExamining = true;
        userChecking = true;
        // Second slot is the bind row. Status 3 (the retry button) reloads the account list and
        // restarts the chain; any other status passes the bind tip to view.onSelect and binds the
        // account straight away.
        if (pos == CheckItemView.Position.SECOND) {
            if (bindStatus == 3) {
                ExaminationItemModel model = itemModel;
                // remove(1) assumes the bind row exists, which holds once a stage-2 report has
                // built it.
                model.getItems().remove(1);
                ExaminationItemModel.Item item = new ExaminationItemModel.Item();
                item.setLabel(DeviceUtils.getStringById(R.string.is_checking))
                        .setColorId(com.quarinor.communitynative.R.color.gray).setShowLine(true);
                model.setState(CheckItemView.CheckState.Checking);
                model.getItems().add(1, item);
                getAdapter().notifyDataSetChanged();

                loadBindAccounts();
                startCheck();
            } else {
                view.onSelect(R.string.exam_dialog_bind_tip);
                bindCloudAccount();
            }
        } else if (pos == CheckItemView.Position.THIRD) {
            // Third slot is the port row. Status 0 (the retry button) re-reads the wireless
            // settings; any other status passes the port tip to view.onSelect and asks the router
            // to open its ports.
            if (openPortStatus == 0) {
                ExaminationItemModel model = itemModel;
                model.getItems().remove(2);
                ExaminationItemModel.Item item = new ExaminationItemModel.Item();
                item.setLabel(DeviceUtils.getStringById(R.string.is_checking))
                        .setColorId(com.quarinor.communitynative.R.color.gray).setShowLine(true);
                model.setState(CheckItemView.CheckState.Checking);
                model.getItems().add(2, item);
                getAdapter().notifyDataSetChanged();
                checkWifiSettings();
            } else {
                view.onSelect(R.string.exam_dialog_port_tip);
                checkOpenPorts();
            }

        } else if (pos == CheckItemView.Position.FOURTH) {
            Intent intent = new Intent(getContext(), FirmwareUpdateUnavailableActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Sends OpenPorts.asp with "ON" and this router's MAC (empty without router info). A result of
     * "1" continues to checkRouter like a router whose ports were already open; anything else,
     * including a failed request, reports port result 3, which shows the open-failure toast.
     */
    private void checkOpenPorts() {
        final String mac = routerInfo == null ? "" : routerInfo.getMAC();
        boolean encrypt = wifiInfo == null || wifiInfo.isSupportEncryption();
        RouterApi.openPorts(encrypt, RouterSession.getInstance().buildRequestUrl("OpenPorts.asp"),
                RouterSession.getInstance().wrapRemoteParams("OpenPorts.asp", OneKeyOpenPortModel.getRequestParamsString(encrypt, mac, "ON")),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, Object responseObject) {
                        if (statusCode == NetHelper.NetCode_OK) {
                            OneKeyOpenPortModel.Response res = (OneKeyOpenPortModel.Response) responseObject;
                            if (("1").equals(res.getRetOpenPortsresult().getOpenPortsresult())) {
                                updateCheckState(true, 1, 1, -1, 3, false);
                                view.onConfigChanged(true, 1, 1, -1, 3, false);
                                checkRouter();
                            } else {
                                updateCheckState(true, 1, 3, -1, 3, true);
                                view.onConfigChanged(true, 1, 3, -1, 3, true);
                            }
                        } else {
                            updateCheckState(true, 1, 3, -1, 3, true);
                            view.onConfigChanged(true, 1, 3, -1, 3, true);
                        }
                    }
                });
    }

    /**
     * True after a button-started check until showItem clears it; finishing the check does not
     * reset it.
     */
    public boolean isChecking() {
        return userChecking;
    }
}
