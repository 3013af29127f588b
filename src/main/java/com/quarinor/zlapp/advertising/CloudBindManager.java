/*
 * A single shared manager that checks and performs the binding of the current router to the
 * signed-in cloud account. The host activity comes through setContext and a clickable entry view
 * through attachToView. Both are held as static weak references, and getActivity returns null
 * until setContext has run. A click, or any caller, runs checkBindStatus, which queries
 * RouterBindManager and posts a PositionEvent2 with 12, 11 or 10. It then shows toasts or dialogs
 * whose confirm action may call bind. bind asks RouterBindManager to bind and, on success, reloads
 * the bound router list. The checkingBind and busy flags stop overlapping checks, and
 * postRouterEvent sends a BindCheckEvent that is gated by the static notifyEnabled flag.
 */
package com.quarinor.zlapp.advertising;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.dialogs.BindRouterDialog;
import com.quarinor.zlapp.enums.RouterNetMode;
import com.quarinor.zlapp.events.BindCheckEvent;
import com.quarinor.zlapp.events.PositionEvent2;
import com.quarinor.zlapp.events.RouterListUpdateEvent;
import com.quarinor.zlapp.manager.CloudRouterManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.net.CloudApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.BindDeviceView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.ActivityLauncher;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FailureLogger;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class CloudBindManager implements LoadingView {
    /**
     * Set to true each time a bind prompt is shown. Nothing in this class sets it back to false.
     */
    public static boolean bindDialogShown = false;
    /**
     * Lets postRouterEvent post once; that method then sets it to false until another caller sets
     * it back.
     */
    public static boolean notifyEnabled = true;
    private static CloudBindManager instance;
    /**
     * These static weak references let the singleton point at the current view and activity
     * without keeping them alive.
     */
    private static WeakReference<View> viewRef;
    private static WeakReference<Context> contextRef;
    /**
     * Set only from outside through setBusy. While it is true, checkBindStatus returns before any
     * query starts.
     */
    private boolean busy;
    /**
     * Set just before the bound-account query and cleared first thing in its callback, so a second
     * check during a query only shows a wait toast.
     */
    private boolean checkingBind;
    private CloudRouterManager.RouterListCallback bindCallback;

    private CloudBindManager() {
    }

    public static CloudBindManager getInstance() {
        // Creates the instance lazily and takes the class lock only while the instance is still
        // null.
        if (instance == null) {
            synchronized (CloudBindManager.class) {
                if (instance == null) {
                    instance = new CloudBindManager();
                }
            }
        }
        return instance;
    }

    public CloudBindManager setContext(Context activity) {
        // Replaces any earlier activity reference, and returns the instance so calls can be
        // chained.
        contextRef = new WeakReference<>(activity);
        return instance;
    }

    public CloudBindManager attachToView(View view) {
        // view must be non-null, because the listener is set before the reference is stored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ready session leads straight to a check with tips. Otherwise, when an activity
                // is available, a cancelable BindRouterDialog is shown.
                if (RouterSession.getInstance().isReady()) {
                    checkBindStatus(true);
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
                    String lsMac = loginStatus != null ? loginStatus.getMAC() : null;
                    if (TextUtils.isEmpty(lsMac)) {
                        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
                        if (routerInfo != null) {
                            routerInfo.getMAC();
                        }
                    }
                    BindRouterDialog bindRouterDialog = BindRouterDialog.with(getActivity());
                    bindRouterDialog.setCancelable(true);
                    bindRouterDialog.show();
                }
            }
        });
        viewRef = new WeakReference<>(view);
        return instance;
    }

    public void setBindCallback(CloudRouterManager.RouterListCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    /**
     * 【云端接口】:绑定路由器
     */
    public void bind(final boolean fromDialog) {
        // Without a ready session, no bind is attempted. Instead DelegateActivity is started with
        // type 100, posted to the main looper so the activity starts on the UI thread.
        if (!RouterSession.getInstance().isReady()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), DelegateActivity.class);
                        intent.putExtra("type", 100);
                        getActivity().startActivity(intent);
                    }
                }
            });
            return;
        }
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_START");
        RouterBindManager.getInstance().bindRouter(new RouterBindManager.StatusCallback() {
            @Override
            public void onStatus(int bindStatus, int error) {
                // Only status 20 counts as success. Any other status shows the returned error code
                // as a toast.
                if (bindStatus == 20) {
                    CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
                    if (router != null) {
                        router.setMode(RouterNetMode.ALL);
                    }
                    // A callback passed in through setBindCallback is used as is. Otherwise a
                    // default one is created once, and it posts a RouterListUpdateEvent when the
                    // list loads.
                    if (bindCallback == null) {
                        bindCallback = new CloudRouterManager.RouterListCallback() {
                            @Override
                            public void onRouterListResult(boolean success, List<CloudBindRouterListGetModel.Router> routers) {
                                if (success) {
                                    EventBus.getDefault().post(new RouterListUpdateEvent(routers));
                                }
                            }
                        };
                    }
                    CloudRouterManager.getInstance().loadBindRouters(bindCallback);
                    // The success text depends on whether the session reports an extension.
                    DeviceUtils.showShortToast(getActivity(), RouterSession.getInstance().isExtension() ? "扩展器绑定成功"
                            : "路由器绑定成功");

                    EventBus.getDefault().post(new PositionEvent2(12));
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_SUCCESS");
                } else {
                    DeviceUtils.showToast(getActivity(), error);
                    UMengUtils.logEvent(ZLApplication.getInstance(), "CLOUDUSER_BIND_FAIL");
                }
            }
        });
    }

    public void checkBindStatus(final boolean showTips) {
        // The gates run in this order: a check already running, no network, router data missing
        // (only when tips are on), then busy. Each gate returns early.
        if (checkingBind) {
            if (showTips) {
                DeviceUtils.showToast(getActivity(), "绑定状态检测中,请稍候");
            }
            return;
        }
        if (!NetworkHelper.getInstance(ZLApplication.getInstance()).isAvailable()) {
            if (showTips) {
                DeviceUtils.showToast(getActivity(), R.string.no_network);
            }
            // Even without a network, listeners may still receive a BindCheckEvent, subject to the
            // checks in postRouterEvent.
            postRouterEvent();
            return;
        }
        LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // This check applies only with tips on. A silent check goes on even when the router data
        // is missing.
        if ((RouterSession.getInstance().getCurrentRouter() == null || (loginStatus == null && routerInfo == null)) && showTips) {
            DeviceUtils.showToast(getActivity(), "路由器加载失败，当前功能不可用");
            postRouterEvent();
            return;
        }
        if (busy) {
            return;
        }
        if (showTips && getActivity() != null) {
            // The loading dialog appears only for checks with tips, and it is hidden again in the
            // callback under the same condition.
            getActivity().showLoadingDialogWithoutTips();
        }
        checkingBind = true;
        FailureLogger.getInstance().recordFailure(1);

        RouterBindManager.getInstance().queryBoundAccounts(new RouterBindManager.CheckCallback() {
            @Override
            public void onCheckResult(int bindStatus, String username) {
                // Cleared before anything else, so a new check can start even when this callback
                // returns early.
                checkingBind = false;
                if (showTips && getActivity() != null) {
                    getActivity().hideLoadingDialog();
                }
                // Sessions with remote access only stop here with no dialog and no BindCheckEvent.
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    return;
                }
                if (bindStatus == 12) {
                    //你已经绑定当前路由器
                    EventBus.getDefault().post(new PositionEvent2(12));

                    // The message is shown only for checks with tips while the view attached
                    // through attachToView is still alive.
                    if (showTips && viewRef != null && viewRef.get() != null) {
                        UMengUtils.logEvent(getActivity(), "CLOUDUSER_BOUND_DIALOG_SHOW");
                        DialogManager.getInstance().showMessageDialogTextWithId(getActivity(), "您已绑定当前路由器，可以进行管理",
                                R.string.known, null);
                    }
                } else if (bindStatus == 11) {
                    //服务端返回11
                    EventBus.getDefault().post(new PositionEvent2(11));
                    // The unbind prompt appears only with tips, and its confirm button starts
                    // DelegateActivity with 130. The bound accounts are reported whether or not
                    // tips are on.
                    if (showTips) {
                        DialogManager.getInstance().showConfirmDialogTextDefault(getActivity(),
                                RouterSession.getInstance().getUnbindOtherHint(), R.string.unbind_right_now,
                                R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        UMengUtils.logEvent(getActivity(), "CLOUDUSER_BOUND_DIALOG_UNBIND_CLICK");
                                        ActivityLauncher.getInstance().startActivity(getActivity(), DelegateActivity.class,
                                                130);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    RouterBindManager.getInstance().reportBoundAccounts();
                } else {
                    // Every status other than 12 and 11 posts PositionEvent2(10), including
                    // failure codes.
                    EventBus.getDefault().post(new PositionEvent2(10));
                    String mac = RouterSession.getInstance().getRouterMac();
                    String cloudUserName = AppPreferences.getInstance().getCloudUsername();
                    if (bindStatus == 10) {

                        // With tips, status 10 asks the user to confirm, and confirming calls
                        // bind(false). The return skips postRouterEvent.
                        if (showTips) {
                            bindDialogShown = true;
                            DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(), R.string.bind_manager,
                                    com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback
                                            () {
                                        @Override
                                        public void onConfirm() {
                                            bind(false);

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            return;
                        }
                    } else if (showTips) {
                        // Other statuses with tips show one toast, chosen first by router model
                        // and then by code. 16 and any unlisted code share the same message. The
                        // return again skips postRouterEvent.
                        if (RouterBindManager.isSpecialRouterModel()) {
                            DeviceUtils.showToast(getActivity(), R.string.bind_fail_reason_300m);
                        } else if (bindStatus == 15) {
                            DeviceUtils.showToast(getActivity(), com.quarinor.communitynative.R.string.bind_fail_reason_service_busy);
                        } else if (bindStatus == 16) {
                            DeviceUtils.showToast(getActivity(), R.string.bind_fail_reason_net_broken);
                        } else if (bindStatus == 14) {
                            DeviceUtils.showToast(getActivity(), R.string.bind_fail_reason_dns_error);
                        } else {
                            DeviceUtils.showToast(getActivity(), R.string.bind_fail_reason_net_broken);
                        }
                        return;
                    }

                    // This runs only for silent checks. For example, status 15 without tips passes
                    // neither branch above, skips this block and reaches postRouterEvent. Status
                    // 10 enters only if no flag is stored for this router MAC and account pair.
                    if (bindStatus == 10 && !AppPreferences.getInstance().isDeviceFlagSet(mac, cloudUserName)) {
                        RouterSession.getInstance().setRouterOnline(true);
                        // The activity must be a MainActivity here, because getActivity only
                        // guarantees a BaseActivity.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null && activity.isMainPage()) {

                            // On the main page, the flag is saved before the prompt, so each
                            // router and account pair is prompted at most once. Away from the main
                            // page, no flag is saved and a later silent check can prompt again.
                            RouterSession.getInstance().setHasNetwork(false);

                            AppPreferences.getInstance().setDeviceFlag(mac, cloudUserName);

                            // The alert is skipped when another alert-style dialog is already
                            // showing, but the flag is still saved.
                            if (getActivity() != null && !DialogManager.getInstance().isAlertStyleDialogShowing()) {
                                bindDialogShown = true;
                                DialogManager.getInstance().showAlertDialogWithResId(getActivity(), R.string.bind_title,
                                        RouterSession.getInstance().isExtension() ? R.string.extension_bind_tip
                                                : R.string.bind_tip, new BindDialog.BindDialogListener() {

                                            @Override
                                            public void onSure() {
                                                bind(true);

                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                        } else {
                            RouterSession.getInstance().setHasNetwork(true);
                        }
                    }
                }
                // Reached for statuses 12 and 11 and for every silent outcome that did not return
                // earlier.
                postRouterEvent();
            }
        });
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void showLoading(int tipId) {

    }

    @Override
    public void updateLoadingTip(int tipId) {

    }

    @Override
    public void hideLoading() {

    }


    private BaseActivity getActivity() {
        // Returns null when no context has been set or it has been collected. A context that is
        // not a BaseActivity fails the cast, which the catch turns into null.
        try {
            if (contextRef != null) {
                return contextRef.get() != null ? (BaseActivity) contextRef.get() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 【云端接口】:上报绑定路由器
     */
    public void addDevice(String macRouter, String mac, String model, final BindDeviceView callback) {
        if (callback != null) {
            // onBindStart runs before the request is sent. The request result then leads to
            // exactly one of onBindSuccess or onBindFail, and a null callback skips all three.
            callback.onBindStart();
        }
        CloudApi.bindRouter("https://cloud.vendor.example/FX_Cloud_Encryption/device/add", CloudBindRouterModel.getRequestParamsString(AppPreferences
                .getInstance().getCloudUsername(), mac, macRouter, model), new NetHelper.ResultCallback() {
            @Override
            public void onResult(int result, Object obj) {
                // Success needs both an OK result code and the add result "1". Because the check
                // short-circuits, the response is cast only after the OK code.
                if (result == NetHelper.NetCode_OK && "1".equals(((CloudBindRouterModel.Response) obj).getRetAdd()
                        .getRetAdd())) {
                    if (callback != null) {
                        callback.onBindSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onBindFail();
                    }
                }
            }
        });
    }

    private void postRouterEvent() {
        // Without router info, nothing is posted and notifyEnabled stays as it is. Otherwise at
        // most one BindCheckEvent is sent, and later calls send none until notifyEnabled is set to
        // true again.
        if (RouterSession.getInstance().getRouterInfo() == null) {
            return;
        }
        if (notifyEnabled) {
            EventBus.getDefault().post(new BindCheckEvent());
        }
        notifyEnabled = false;
    }
}
