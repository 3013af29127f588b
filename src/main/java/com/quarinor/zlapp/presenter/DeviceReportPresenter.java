/*
 * Reads and toggles the router's device online-report switch through OnlineReport.asp, and handles
 * registering the account's terminal MAC list with the router binding manager. Results go to one
 * of two page callbacks: a ToggleStateCallback for the switch and a TopBottomCallback for the MAC
 * upload. Each constructor takes one of them and fills the other with a do-nothing implementation,
 * so either group of methods runs without null checks. shouldUploadMacs compares the terminal and
 * router MACs stored in AppPreferences with the account list, and uploadMacs sends that list.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.router.DeviceOnlineReportGettingModel;
import com.quarinor.zlapp.models.router.DeviceOnlineReportSettingModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.TopBottomCallback;
import com.quarinor.zlapp.presenter.view.ToggleStateCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

public class DeviceReportPresenter {
    public static final String VALUE_ENABLE = "1";
    public static final String VALUE_DISABLE = "2";
    /**
     * Terminal MAC values that shouldUploadMacs rejects as unusable, along with an empty string.
     */
    private static final String ZERO_MAC = "00:00:00:00:00:00";
    private static final String LOCAL_MAC = "02:00:00:00:00:00";
    private LoadingView view;
    private TopBottomCallback addTerminalCallback;
    private ToggleStateCallback reportCallback;

    public DeviceReportPresenter(final LoadingView view, ToggleStateCallback settingsView) {
        this.view = view;
        this.reportCallback = settingsView;
        // No-op, so uploadMacs can still call it when the page only listens for the report switch.
        this.addTerminalCallback = new TopBottomCallback() {
            @Override
            public void onTop() {
            }

            @Override
            public void onBottom() {
            }
        };
    }

    public DeviceReportPresenter(final LoadingView view, TopBottomCallback settingsView) {
        this.view = view;
        this.addTerminalCallback = settingsView;
        // No-op counterpart for pages that only handle the MAC upload.
        this.reportCallback = new ToggleStateCallback() {
            @Override
            public void onStateChanged(boolean isOpen) {
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onSave() {
            }
        };
    }

    public void loadOnlineReport() {
        // Without Wi-Fi info nothing is sent, and the page gets onResumed, the same callback a
        // failed read produces.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            reportCallback.onResumed();
            return;
        }
        view.showLoading(R.string.loading);
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterApi.getDeviceOnlineReport(isEncrypt, RouterSession.getInstance().buildRequestUrl("OnlineReport.asp"),
                RouterSession.getInstance().wrapRemoteParams("OnlineReport.asp", DeviceOnlineReportGettingModel
                        .getRequestParamsString(isEncrypt)), new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                switch (code) {
                    // A non-null response maps its report value to the switch: 0 is off, anything
                    // else is on. This branch does not hide the loading view, and a null response
                    // triggers no callback.
                    case 10:// 获取成功
                        DeviceOnlineReportGettingModel.Response response =
                                (DeviceOnlineReportGettingModel.Response) result;
                        if (response != null) {
                            int state = response.getRetReportInfo().getReport();
                            reportCallback.onStateChanged(state != 0);
                        }
                        break;
                    case 11:// 获取失败
                        // Code 11 and every other code both end in onResumed.
                        reportCallback.onResumed();
                        view.hideLoading();
                        break;
                    default:// 网络请求超时等
                        reportCallback.onResumed();
                        view.hideLoading();
                        break;
                }
                // Logged after every result, success included.
                UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_FAIL");
            }
        });
    }

    public void setOnlineReport(boolean checked) {
        // With no Wi-Fi info the page gets onSave, the same callback as a failed save.
        if (RouterSession.getInstance().getWifiInfo() == null) {
            reportCallback.onSave();
            return;
        }
        // No loading view is shown before sending, but every reply path hides one.
        final boolean isEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        RouterApi.setDeviceOnlineReport(isEncrypt, RouterSession.getInstance().buildRequestUrl("OnlineReport.asp"),
                RouterSession.getInstance().wrapRemoteParams("OnlineReport.asp", DeviceOnlineReportSettingModel
                        .getRequestParamsString(isEncrypt, checked)), new NetHelper.ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                switch (code) {
                    case 10: // 设置成功
                        DeviceOnlineReportSettingModel.Response response =
                                (DeviceOnlineReportSettingModel.Response) result;
                        view.hideLoading();
                        // onReset marks a successful save. onSave covers every failure, including
                        // a code-10 reply that carries no response.
                        if (response != null) {
                            reportCallback.onReset();
                        } else {
                            reportCallback.onSave();
                        }
                        break;
                    case 11: // 设置失败
                        reportCallback.onSave();
                        view.hideLoading();
                        break;
                    default: // 网络请求超时等
                        reportCallback.onSave();
                        view.hideLoading();
                        break;
                }
                UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_MODIFY_FAIL");
            }
        });
    }

    /**
     * Registers the account MACs against routerMac. Error code 0 gives onTop; any other code, or a
     * request error, gives onBottom.
     */
    public void uploadMacs(String accountMacs, String routerMac) {
        FileLogger.verbose("zj", "upload Macs: " + accountMacs);
        RouterBindManager.getInstance().addAccountTerminal(accountMacs, routerMac,
                new RouterBindManager.AccountCallback() {

                    @Override
                    public void onAddTerminalResult(String errCode) {
                        if ("0".equals(errCode)) {
                            FileLogger.verbose("DeviceReport", "Add Terminal Ok!");
                            addTerminalCallback.onTop();
                        } else {
                            FileLogger.verbose("DeviceReport", "Add Terminal Fail!");
                            addTerminalCallback.onBottom();
                        }
                    }

                    @Override
                    public void onAddTerminalError() {
                        FileLogger.verbose("DeviceReport", "Add Terminal Fail!");
                        addTerminalCallback.onBottom();
                    }
                });
    }

    /**
     * Checks run in order: a bad local MAC or an empty account list stops the upload, an empty
     * stored router MAC forces it, and otherwise the stored upload flag decides.
     */
    public boolean shouldUploadMacs(String accountMacs) {
        String routerMac = AppPreferences.getInstance().getRouterMac();
        String localMac = AppPreferences.getInstance().getTerminalMac();
        // The stored terminal MAC must be non-null, since isEmpty is called on it directly.
        if (localMac.isEmpty() || ZERO_MAC.equals(localMac) || LOCAL_MAC.equals(localMac)) {
            FileLogger.verbose("zj", "uploadmac: 本机Mac有误，无法上报！");
            return false;
        }
        if (accountMacs.isEmpty()) {
            FileLogger.verbose("zj", "uploadmac: 获取路由器Mac为空，无需上报！");
            return false;
        }
        if (routerMac.isEmpty()) {
            // No router MAC is stored yet, so the list is uploaded.
            return true;
        }
        // With the flag set, an upload is needed only if some account MAC is missing from the
        // stored router string.
        if (AppPreferences.getInstance().isUploadMacFlagSet()) {
            String[] macs = accountMacs.split(",");
            boolean needUpload = false;
            for (String mac : macs) {
                // A substring test on the whole stored string. For example, "AA,BB" against a
                // stored "AA;CC" needs an upload because BB is absent; each MAC that is found
                // leaves needUpload false.
                if (!routerMac.contains(mac)) {
                    needUpload = true;
                    FileLogger.verbose("zj", "uploadmac: 需要更新上报！");
                    break;
                } else {
                    needUpload = false;
                }
            }
            if (!needUpload) {
                FileLogger.verbose("zj", "uploadmac: 默认不上报！");
            }
            return needUpload;
        } else {
            // With the flag not set, the upload is always repeated.
            FileLogger.verbose("zj", "uploadmac: 上报失败，需要重新上报！");
            return true;
        }
    }
}
