/*
 * Shows and edits the router's WAN connection type (DHCP, PPPoE or static IP) in two modes: a
 * guide flow, inside RouterGuideActivity or when isFirstConfig is passed, and a settings screen.
 * In the guide flow it detects the type, unless it first offers to restore a stored backup, and
 * Next validates the fields and hands them on in a Bundle. In settings it loads the router's
 * current type into wanInfo, enables Save only while a field or the chosen type differs from it,
 * and runs a connect/disconnect button whose state is connectionState. Presenter results arrive
 * through the overridden callbacks, which fill the views via applyNetworkType and the setup
 * helpers. Successful saves and restores end in a router reboot.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.RouterGuideActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.NetWorkType;
import com.quarinor.zlapp.events.BackToHomeEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.SharedWiFiEnablePresenter;
import com.quarinor.zlapp.presenter.WanPresenter;
import com.quarinor.zlapp.presenter.view.CodeCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.NetworkSettingCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.BackupObj;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.OptionsView;
import com.quarinor.zlapp.views.TitleField;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the view for WanPresenter, passed as both of its callback arguments, and the
 * status callback of SharedWiFiEnablePresenter, so most overridden methods below are presenter
 * results; the OptionsView listener receives choices from the network type picker.
 */
public class SettingNetworkFragment extends BaseFragment implements LoadingView, NetworkSettingCallback,
        CodeCallback, OptionsView.OnOptionItemClickListener {
    private static final String TAG = "SettingNetworkFragment";
    /**
     * Type that Save and Next submit; both picker choices and applyNetworkType set it, and it
     * starts as DHCP.
     */
    private NetWorkType networkType = NetWorkType.DHCP;

    private ImageView guideImage;
    private TextView tipText;
    private ImageView indicatorImage;

    private RelativeLayout networkBgLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout networkTypeLayout;
    private TextView networkTypeText;
    private OptionsView optionsView;
    private LinearLayout pppoeArea;
    private LinearLayout staticArea;
    private TitleField broadbandAccountField;
    private TitleField broadbandPasswordField;
    private TitleField ipAddressField;
    private TitleField subnetMaskField;
    private TitleField gatewayField;
    private TitleField preferredDnsField;
    private TitleField alternativeDnsField;
    /**
     * Shows the connection status: connected or disconnected from pings, or not_effective when the
     * shown settings are not the ones active on the router.
     */
    private TitleField internetStateField;
    private Button nextButton;
    private Button detectAgainButton;
    /**
     * Connect/disconnect button; its label and connectionState are changed together by
     * updateWanState and the ping callbacks.
     */
    private Button releaseButton;

    private WanPresenter wanPresenter;
    /**
     * Last WAN response from the router, set in onSettingLoaded; the text watchers compare field
     * contents against it to decide Save, and null means nothing has been loaded yet.
     */
    private SettingNetworkTypeGetModel.ResponseBean wanInfo;

    /**
     * Main-looper handler used to run ping and post-save UI updates on the main thread and to
     * schedule the delayed refetch and the K3 return.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the isFromSettingFragment argument; together with a K3 or K3C model it makes a
     * successful save show a wait dialog and go back instead of rebooting.
     */
    private boolean fromSettingFragment = false;

    /**
     * Holds either a display label from the picker or a NetWorkType name written by
     * applyNetworkType, which is why the enable and disable checks compare against both forms.
     */
    private String selectedNetworkType = ""; //当前配置/选择的网络模式
    /**
     * Save-button dirty flags, one per editable input plus OPTIONVIEW for a changed network type;
     * the flags live on the enum constants, so a single set exists per process and every instance
     * of this fragment shares it.
     */
    enum EditableWidget {
        IPADDRESSS(false), SUBNET(false), GATEWAY(false), PREFERREDDNS(false), ALTERNATIVEDNS(false),
        BROADBANDACCOUNT(false), BROADBANDPASSWORD(false), OPTIONVIEW(false);
        boolean enable;
        EditableWidget(boolean enable) {
            this.enable = enable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_setting_network, container, false);
        return initView(parent);
    }

    @Override
    protected void bindViews(View parent) {
        // Records page entry as an analytics event each time the views are bound.
        UMengUtils.logEvent(getActivity(), "WAN_PAGE_ENTER");
        super.bindViews(parent);
        guideLayout = (RelativeLayout) parent.findViewById(R.id.rl_guide);
        networkBgLayout = (RelativeLayout) parent.findViewById(R.id.rl_network_bg);
        networkTypeLayout = (RelativeLayout) parent.findViewById(R.id.rl_network_type);
        networkTypeText = (TextView) parent.findViewById(R.id.tv_network_type);
        optionsView = (OptionsView) parent.findViewById(R.id.optionsview);
        pppoeArea = (LinearLayout) parent.findViewById(R.id.ll_area_pppoe);
        staticArea = (LinearLayout) parent.findViewById(R.id.ll_area_static);
        broadbandAccountField = (TitleField) parent.findViewById(R.id.tf_broadband_account);
        broadbandPasswordField = (TitleField) parent.findViewById(R.id.tf_broadband_password);
        ipAddressField = (TitleField) parent.findViewById(R.id.tf_ip_address);
        subnetMaskField = (TitleField) parent.findViewById(R.id.tf_subnet_mask);
        gatewayField = (TitleField) parent.findViewById(R.id.tf_gateway);
        preferredDnsField = (TitleField) parent.findViewById(R.id.tf_prefered_dns_server);
        alternativeDnsField = (TitleField) parent.findViewById(R.id.tf_alternative_dns_server);
        internetStateField = (TitleField) parent.findViewById(R.id.tf_internet_state);

        guideImage = (ImageView) parent.findViewById(R.id.iv_guide);
        tipText = (TextView) parent.findViewById(R.id.tv_tip);
        nextButton = (Button) parent.findViewById(R.id.bt_next);
        detectAgainButton = (Button) parent.findViewById(R.id.bt_detect_again);
        releaseButton = (Button) parent.findViewById(R.id.bt_release);
        indicatorImage = (ImageView) parent.findViewById(R.id.iv_indicator);
    }

    @Override
    protected void initData() {
        super.initData();
        FragmentStackUtils.getFragmentList(getActivity());
        // These flags decide the mode and the Next target, so they must be read before guideMode
        // is computed and before initNetworkTypeOptions checks firstConfig.
        Bundle arguments = getArguments();
        if (null != arguments) {
            fromSettingFragment = arguments.getBoolean("isFromSettingFragment", false);
            adminPasswordFail = arguments.getBoolean("isAdminPasswordFail", false);
            wifiSettingFail = arguments.getBoolean("isWifiSettingFail", false);
            firstConfig = arguments.getBoolean("isFirstConfig", false);
        }
        // Parsed as (activity is RouterGuideActivity) or firstConfig, since && binds tighter than
        // ||; when true, enableEditWidget and disableEditWidget change nothing.
        guideMode = getActivity() != null && getActivity() instanceof RouterGuideActivity || firstConfig;
        // The fragment is passed as both callback arguments, so every WAN result comes back into
        // the overridden methods below.
        wanPresenter = new WanPresenter(getContext(), this, this);
        wifiSharePresenter = new SharedWiFiEnablePresenter();
        wifiSharePresenter.setStatusCallback(this);
        titleView.setText(R.string.internet_setting);
        // Save starts unclickable and gray; only enableEditWidget makes it clickable, once a field
        // or the type differs from the router's values.
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.save);
        rightTextView.setClickable(false);
        rightTextView.setTextColor(getResources().getColor(R.color.unedit_gray));
        // The type row opens the picker and Detect Again reruns detection, both through this
        // fragment's onClick.
        networkTypeLayout.setOnClickListener(this);
        detectAgainButton.setOnClickListener(this);
        detectAgainButton.setVisibility(View.VISIBLE);
        //在guideMode情况下，无上网切换方式，固无安卓自动检测选项
        initNetworkTypeOptions();
        // Registered here and unregistered in onDestroy; the subscriber below handles
        // ReconnectCompleteEvent.
        EventBus.getDefault().register(this);
        // Guide branch: back arrow, white action bar, Next and Detect Again buttons, no Save and
        // no connect button, plus automatic WAN detection.
        if ((getActivity() != null && getActivity() instanceof RouterGuideActivity) || firstConfig) {
            backButton.setVisibility(View.VISIBLE);
            Bundle arguments1 = getArguments();
            // notcanback hides the back arrow, and a hidden arrow is the only case in which
            // hasBackupToRestore can offer a restore.
            if (null != arguments1 && arguments1.getBoolean("notcanback")) {
                backButton.setVisibility(View.GONE);
            }
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_back_o, backButton, -1);
            rightTextView.setVisibility(View.GONE);
            titleView.setTextColor(getResources().getColor(R.color.black));
            guideLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            detectAgainButton.setVisibility(View.VISIBLE);
            broadbandPasswordField.hideLine();
            setActionBarColor(R.color.white);
            // hasBackupToRestore returns true once it has shown its dialog, and detection then
            // waits for the user: cancel runs detectWan itself, confirm restores the backup
            // instead.
            if (!hasBackupToRestore()) {
                //用户无需恢复备份时才自动检测上网方式
                wanPresenter.detectWan();
            }
            nextButton.setOnClickListener(this);
            releaseButton.setVisibility(View.GONE);
            // Places the type label to the right of the title and sizes the indicator arrow to 35
            // by 10 dp with a 25 dp right margin for the guide layout.
            RelativeLayout.LayoutParams tvTypeLayout = (RelativeLayout.LayoutParams) networkTypeText.getLayoutParams();
            tvTypeLayout.addRule(RelativeLayout.RIGHT_OF, R.id.tv_title);
            networkTypeText.setLayoutParams(tvTypeLayout);
            networkTypeText.setTextColor(getResources().getColor(R.color.black));
            ImageLoader2.loadResourceWithPlaceholder(getContext(), com.quarinor.communitynative.R.mipmap.icon_more_items, indicatorImage, -1);
            RelativeLayout.LayoutParams ivIndicatorLayout = (RelativeLayout.LayoutParams) indicatorImage.getLayoutParams();
            ivIndicatorLayout.height = DeviceUtils.dpToPx(getContext(), 10.0F);
            ivIndicatorLayout.width = DeviceUtils.dpToPx(getContext(), 35.0F);
            ivIndicatorLayout.setMargins(0, 0, DeviceUtils.dpToPx(getContext(), 25.0F), 0);
            indicatorImage.setLayoutParams(ivIndicatorLayout);
        } else {
            // Settings branch: no Detect Again button; the router's current type is loaded
            // instead.
            detectAgainButton.setVisibility(View.GONE);
            // When the router supports shared Wi-Fi, its status is queried first and the first
            // call of onModeChanged or onFailure then fetches the network type; otherwise the type
            // is fetched directly.
            if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
                wifiSharePresenter.loadEnableStatus();
            } else {
                wanPresenter.fetchNetworkType(true);
            }

            networkBgLayout.setBackgroundResource(R.color.bg_gray);
            alternativeDnsField.hideLine();
            tipText.setVisibility(View.GONE);
            releaseButton.setOnClickListener(this);
            // Text watchers are attached only here, so in the guide flow typing never changes the
            // Save state.
            bindFieldWatchers();
        }
    }

    /**
     * Offers to restore a stored router backup and returns true when that dialog was shown, so the
     * caller skips its own detectWan. It applies only when the back arrow is hidden, a router
     * login status exists and the user is logged into the cloud.
     */
    private boolean hasBackupToRestore() {
        boolean ret = false;
        if (backButton.getVisibility() != View.VISIBLE) {
            LoginStatusModel.ResponseBean loginStatus = RouterSession.getInstance().getLoginStatus();
            if (loginStatus != null && AppPreferences.getInstance().isCloudLoggedIn()) {
                // Backups are stored per router under "backup_info." followed by the router MAC;
                // onLoading builds the same key to clear it after a successful restore.
                String backupKey = String.format("%s.%s", "backup_info", loginStatus.getMAC());
                Object backup = AppPreferences.getInstance().getObject(backupKey);
                // A stored value of any other type, or none, leaves the result false and detection
                // to the caller.
                if (backup != null && backup instanceof BackupObj) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_ENTER");
                    DialogManager.getInstance().showReplacingConfirmDialog(getContext(), R.string.restore_tip, new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                            //不恢复则用detectWan进行数据刷新
                            wanPresenter.detectWan();
                        }

                        @Override
                        public void onConfirm() {
                            restoreBackup((BackupObj) backup);
                        }
                    });
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Starts restoring the admin account, WAN settings and both Wi-Fi bands from the backup;
     * onLoading logs the matching restore success event and onSaved the failure event.
     */
    private void restoreBackup(BackupObj backupInfo) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_START");
        // Kept so onLoading can update the cached Wi-Fi info and reboot with the restored SSID and
        // password.
        this.backupInfo = backupInfo;
        wanPresenter.restoreAdminAndNetwork(backupInfo.getAdminName(), backupInfo.getAdminPwd(),
                backupInfo.getNetworkType(), backupInfo.getSpecialPPPOE(), backupInfo.getPPPOEUsername(),
                backupInfo.getPPPOEUsername(), backupInfo.getPPPOEPassword(), backupInfo.getWanIp(),
                backupInfo.getWanSubnetMask(), backupInfo.getWanGateWay(), backupInfo.getWanDns1(),
                backupInfo.getWanDns2(), backupInfo.getSsid(), backupInfo.getPassword(),
                backupInfo.getSsid5g(), backupInfo.getPassword5g(), this.backupInfo.getSmartConn());
    }

    /**
     * Backup being restored; set in restoreBackup and cleared in onLoading once the reboot has
     * been requested.
     */
    private BackupObj backupInfo;

    /**
     * Restore success: removes the stored backup, copies the restored Wi-Fi settings into the
     * cached session Wi-Fi info, then reboots the router with the restored 2.4 GHz SSID and
     * password.
     */
    @Override
    public void onLoading() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_SUCCESS");
        DeviceUtils.showToast(getActivity(), "备份恢复成功");
        // Rebuilds the key used in hasBackupToRestore; storing null there means getObject finds no
        // backup, so the restore dialog is not offered again.
        String backupKey = String.format("%s.%s", "backup_info", RouterSession.getInstance().getLoginStatus().getMAC());
        AppPreferences.getInstance().putObject(backupKey, (Object) null);
        //更新缓存
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo != null) {
            wifiInfo.setSmartConn(backupInfo.getSmartConn());
            wifiInfo.setSSID(backupInfo.getSsid());
            // Cached Wi-Fi passwords are kept Base64-encoded, so the plain backup password is
            // encoded from its platform-default bytes; an empty password or 5 GHz SSID leaves the
            // cached value as it was.
            if (!TextUtils.isEmpty(backupInfo.getPassword())) {
                wifiInfo.setPassword_24G(Base64Codec.encode(backupInfo.getPassword().getBytes()));
            }
            if (!TextUtils.isEmpty(backupInfo.getSsid5g())) {
                wifiInfo.setSSID_5G(backupInfo.getSsid5g());
            }
            if (!TextUtils.isEmpty(backupInfo.getPassword5g())) {
                wifiInfo.setPassword_5G(Base64Codec.encode(backupInfo.getPassword5g().getBytes()));
            }
        }
        if (backupInfo != null) {
            boolean needReconnectRealtek = RouterSession.getInstance().isRemoteAccessOnly();
            // Reboot wait time comes from RebootTimeConfig under the SYSTEM_REBOOT_TIME key.
            long delayTime = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
            // When the session is remote-only, the router is saved before rebooting and
            // RebootManager is told to reconnect.
            if (needReconnectRealtek) {
                RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, RouterSession.getInstance().getWifiInfo().isSupportEncryption());
            }
            // The boolean after the SSID is true exactly when the backup SSID is empty; stage one
            // closes the reboot screen and starts the main activity with false, or finishes the
            // activity when not cloud-logged in.
            RebootManager.getInstance(getActivity())
                    .rebootWithWifi(getActivity(), needReconnectRealtek, "恢复备份", delayTime, backupInfo.getSsid(), backupInfo.getSsid().isEmpty() ? true : false, backupInfo.getPassword(), new StageListener() {
                        @Override
                        public void onStageOne() {
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                startMainActivity(false);
                            } else {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onStageTwo() {
                            // Stage two also restores the theme colour through IntValueEvent and
                            // resets the router session, then starts the main activity with true.
                            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                            RouterSession.getInstance().reset();
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                startMainActivity(true);
                            } else {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onStageThree() {
                            // Remote reconnection is attempted only with a cloud login.
                            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                RemoteRebootPresenter.getInstance().reconnectRemote();
                            }
                        }
                    });
            // Cleared once the reboot has been requested.
            backupInfo = null;
        } else {
            DeviceUtils.showToast(getContext(), "获取备份数据失败, 重启失败");
        }
    }

    /**
     * Restore failure only logs and shows a toast; the stored backup key is kept, so the restore
     * dialog appears again the next time the guide opens.
     */
    @Override
    public void onSaved() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "RESTORE_ROUTERSET_FAIL");
        DeviceUtils.showToast(getActivity(), "备份恢复失败");
    }

    /**
     * Attaches a watcher to each input. With wanInfo loaded, text that differs from the router's
     * value raises that field's dirty flag and matching text clears it; before wanInfo exists,
     * every field instead toggles the PREFERREDDNS flag on empty versus non-empty text.
     */
    private void bindFieldWatchers() {
        ipAddressField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    if (!s.toString().equals(wanInfo.getWanIp())) {
                        enableEditWidget(EditableWidget.IPADDRESSS);
                    } else {
                        disableEditWidget(EditableWidget.IPADDRESSS);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        subnetMaskField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    if (!s.toString().equals(wanInfo.getWanSubnetMask())) {
                        enableEditWidget(EditableWidget.SUBNET);
                    } else {
                        disableEditWidget(EditableWidget.SUBNET);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        gatewayField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    if (!s.toString().equals(wanInfo.getWanGateWay())) {
                        enableEditWidget(EditableWidget.GATEWAY);
                    } else {
                        disableEditWidget(EditableWidget.GATEWAY);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        preferredDnsField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    // Empty router DNS is shown as the release_ip_addr placeholder by the setup
                    // helpers, so the comparison uses that placeholder; for example, with wanDns1
                    // empty the untouched field holds the placeholder and the flag stays clear.
                    if (!s.toString().equals(wanInfo.getWanDns1().equals("") ? getString(R.string.release_ip_addr) : wanInfo.getWanDns1())) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        alternativeDnsField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    if (!s.toString().equals(wanInfo.getWanDns2().equals("") ? getString(R.string.release_ip_addr) : wanInfo.getWanDns2())) {
                        enableEditWidget(EditableWidget.ALTERNATIVEDNS);
                    } else {
                        disableEditWidget(EditableWidget.ALTERNATIVEDNS);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        broadbandAccountField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    // A null PPPoE username compares as empty text, matching how setupPppoeFields
                    // displays it.
                    if (!s.toString().equals(wanInfo.getPPPOEUsername() == null ? "" : wanInfo.getPPPOEUsername())) {
                        enableEditWidget(EditableWidget.BROADBANDACCOUNT);
                    } else {
                        disableEditWidget(EditableWidget.BROADBANDACCOUNT);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });

        broadbandPasswordField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (wanInfo != null) {
                    if (!s.toString().equals(wanInfo.getPPPOEPassword() == null ? "" : wanInfo.getPPPOEPassword())) {
                        enableEditWidget(EditableWidget.BROADBANDPASSWORD);
                    } else {
                        disableEditWidget(EditableWidget.BROADBANDPASSWORD);
                    }
                } else {
                    if (!s.toString().equals("")) {
                        enableEditWidget(EditableWidget.PREFERREDDNS);
                    } else {
                        disableEditWidget(EditableWidget.PREFERREDDNS);
                    }
                }
            }

            @Override
            public void afterChanged(Editable s) {

            }
        });
    }

    /**
     * Marks one input as changed and turns Save on; it does nothing in guide mode. With user
     * connection control on (getUserConn() == 1) the connect button is disabled while edits are
     * pending, and also hidden for a type change. When PPPoE is selected the status field switches
     * to not_effective.
     */
    private void enableEditWidget(EditableWidget editableWidget) {
        if (!guideMode) {
            switch (editableWidget) {
                case IPADDRESSS:
                    EditableWidget.IPADDRESSS.enable = true;
                    break;
                case SUBNET:
                    EditableWidget.SUBNET.enable = true;
                    break;
                case GATEWAY:
                    EditableWidget.GATEWAY.enable = true;
                    break;
                case PREFERREDDNS:
                    EditableWidget.PREFERREDDNS.enable = true;
                    break;
                case ALTERNATIVEDNS:
                    EditableWidget.ALTERNATIVEDNS.enable = true;
                    break;
                case BROADBANDACCOUNT:
                    EditableWidget.BROADBANDACCOUNT.enable = true;
                    break;
                case BROADBANDPASSWORD:
                    EditableWidget.BROADBANDPASSWORD.enable = true;
                    break;
                case OPTIONVIEW:
                    EditableWidget.OPTIONVIEW.enable = true;
                    break;
            }
            // A single changed input is enough to enable Save; turning it off again needs every
            // relevant flag clear, as disableEditWidget checks.
            rightTextView.setClickable(true);
            if (!guideMode) {
                rightTextView.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                rightTextView.setTextColor(ZLApplication.getInstance().getResources().getColor(com.quarinor.communitynative.R.color.navbar_text_highlight));
            }

            if (AppPreferences.getInstance().getUserConn() == 1) {
                if (editableWidget == EditableWidget.OPTIONVIEW) {
                    releaseButton.setVisibility(View.GONE);
                    releaseButton.setEnabled(false);
                    releaseButton.setPressed(false);
                } else {
                    releaseButton.setEnabled(false);
                    releaseButton.setPressed(false);
                }
            }

            // selectedNetworkType may hold the display label or the NetWorkType name, so both are
            // checked.
            if (selectedNetworkType != null && (selectedNetworkType.equals(ZLApplication.getInstance().getResources().getString(R.string.network_pppoe)) || selectedNetworkType.equals(NetWorkType.PPPOE.getName()))) {
                internetStateField.setContentEditTextTextColor(R.color.light_gray);
                internetStateField.setContent(R.string.not_effective);
            }
        }
    }

    /**
     * Clears one dirty flag and turns Save off only when no flag relevant to the selected type
     * remains. For PPPoE it also re-enables the connect button and restores the last known status
     * text. It does nothing in guide mode and leaves Save as it is while no type has been
     * selected.
     */
    private void disableEditWidget(EditableWidget editableWidget) {
        if (!guideMode) {
            switch (editableWidget) {
                case IPADDRESSS:
                    EditableWidget.IPADDRESSS.enable = false;
                    break;
                case SUBNET:
                    EditableWidget.SUBNET.enable = false;
                    break;
                case GATEWAY:
                    EditableWidget.GATEWAY.enable = false;
                    break;
                case PREFERREDDNS:
                    EditableWidget.PREFERREDDNS.enable = false;
                    break;
                case ALTERNATIVEDNS:
                    EditableWidget.ALTERNATIVEDNS.enable = false;
                    break;
                case BROADBANDACCOUNT:
                    EditableWidget.BROADBANDACCOUNT.enable = false;
                    break;
                case BROADBANDPASSWORD:
                    EditableWidget.BROADBANDPASSWORD.enable = false;
                    break;
                case OPTIONVIEW:
                    EditableWidget.OPTIONVIEW.enable = false;
                    break;
            }
            //disable保存按钮的前提是既没有手动修改也没有下拉修改
            if (selectedNetworkType == null || selectedNetworkType.isEmpty()) {
                return;
            } else if (selectedNetworkType.equals(ZLApplication.getInstance().getResources().getString(R.string.network_static)) || selectedNetworkType.equals(NetWorkType.STATIC.getName())) {
                if (!EditableWidget.IPADDRESSS.enable && !EditableWidget.SUBNET.enable && !EditableWidget.GATEWAY.enable
                        && !EditableWidget.PREFERREDDNS.enable && !EditableWidget.ALTERNATIVEDNS.enable && !EditableWidget.OPTIONVIEW.enable) {
                    rightTextView.setClickable(false);
                    rightTextView.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.unedit_gray));
                }
            } else if (selectedNetworkType.equals(getResources().getString(R.string.network_pppoe)) || selectedNetworkType.equals(NetWorkType.PPPOE.getName())) {
                if (!EditableWidget.BROADBANDACCOUNT.enable && !EditableWidget.BROADBANDPASSWORD.enable &&
                        !EditableWidget.OPTIONVIEW.enable) {
                    rightTextView.setClickable(false);
                    rightTextView.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.unedit_gray));
                    if (editableWidget == EditableWidget.OPTIONVIEW) {
                        if (AppPreferences.getInstance().getUserConn() == 1 && !guideMode) {
                            releaseButton.setVisibility(View.VISIBLE);
                        }
                        releaseButton.setEnabled(true);
                        releaseButton.setPressed(true);
                    } else {
                        releaseButton.setEnabled(true);
                        releaseButton.setPressed(true);
                    }

                    // connectionStatusText is the last ping result from setupPppoeFields; it is
                    // green when it equals the connected string and gray otherwise.
                    if (wanInfo != null) {
                        internetStateField.setContent(connectionStatusText);
                    }
                    if (connectionStatusText != null) {

                        if (connectionStatusText.equals(getResources().getString(R.string.connected))) {
                            internetStateField.setContentEditTextTextColor(R.color.green_beauty);
                        } else {
                            internetStateField.setContentEditTextTextColor(R.color.light_gray);
                        }
                    }
                }
            } else if (selectedNetworkType.equals(getResources().getString(R.string.network_dhcp))) {
                if (!EditableWidget.OPTIONVIEW.enable) {
                    rightTextView.setClickable(false);
                    rightTextView.setTextColor(ZLApplication.getInstance().getResources().getColor(R.color.unedit_gray));
                    if (AppPreferences.getInstance().getUserConn() == 1) {
                        // The connect button is touched only when the request URL for
                        // networktype.asp differs from ServiceUrls.deviceCommandUrl, the same
                        // condition onSettingLoaded uses to hide it.
                        if (!RouterSession.getInstance().buildRequestUrl("networktype.asp").equals(ServiceUrls.deviceCommandUrl)) {
                            if (editableWidget == EditableWidget.OPTIONVIEW) {
                                if (AppPreferences.getInstance().getUserConn() == 1 && !guideMode) {
                                    releaseButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                releaseButton.setEnabled(true);
                                releaseButton.setPressed(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the picker list in the fixed order DHCP, PPPoE, static, auto-detect (settings only),
     * cancel; onOptionItemClick indexes into this list, so position 3 is cancel in the guide flow
     * and auto-detect in settings.
     */
    private void initNetworkTypeOptions() {
        networkTypeOptions.add(getResources().getString(R.string.network_dhcp));
        networkTypeOptions.add(getResources().getString(R.string.network_pppoe));
        networkTypeOptions.add(getResources().getString(R.string.network_static));
        if (!((getActivity() instanceof RouterGuideActivity) || (firstConfig))) {
            networkTypeOptions.add(getResources().getString(R.string.network_auto_check));
        }
        networkTypeOptions.add(getResources().getString(R.string.cancel));
        optionsView.setItems(networkTypeOptions);
        optionsView.setOnOptionItemClickListener(this);
    }

    /**
     * Asks to skip the guide. On confirm it hides the keyboard, posts BackToHomeEvent only with
     * cloud login, and finishes the activity.
     */
    private void bindReloadViews(final View rightView) {
        DialogManager.getInstance().showConfirmDialogReplacingRange(getContext(), R.string.dialog_title, R.string.skip_guid_tip, com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                DeviceUtils.hideSoftInput(getActivity(), rightView);
                if (AppPreferences.getInstance().isCloudLoggedIn()) {
                    EventBus.getDefault().post(new BackToHomeEvent());
                }
                getActivity().finish();
            }
        });
    }

    private SharedWiFiEnablePresenter wifiSharePresenter;
    /**
     * True until the first shared-Wi-Fi status result arrives; that first result fetches the
     * network type, and later results act on the connect button.
     */
    private boolean firstSharedWifiCheck = true;
    /**
     * Taken from the first shared-Wi-Fi status; when true, onSettingLoaded turns user connection
     * control off.
     */
    private boolean sharedWifiEnabled = false;
    /**
     * Guide arguments choosing the Next target: the admin password step unless only the Wi-Fi step
     * failed.
     */
    private boolean adminPasswordFail = false;
    private boolean wifiSettingFail = false;
    private boolean firstConfig = false;
    /**
     * Computed once in initData; true for guide flows.
     */
    private boolean guideMode = false;
    /**
     * Router type saved before an auto-detect, compared with the detected type in applyNetworkType
     * to set the OPTIONVIEW flag.
     */
    private String previousNetworkType = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_actionbar_right://保存按钮
                DeviceUtils.hideSoftInput(getContext(), getView());
                // Save in guide mode asks whether to skip the guide instead of saving.
                if (guideMode) {
                    //提醒是否确定
                    bindReloadViews(v);
                    break;
                }
                if (null != networkType) {
                    // Saves with trimmed address fields; the PPPoE account fills two argument
                    // slots and the last argument is whether the router is a K3 or K3C.
                    // onLevelChanged logs the modify success event, onRetry and onStopped the
                    // failure events.
                    wanPresenter.saveWanSettings(networkType.getName(), "0", broadbandAccountField.getContent(),
                            broadbandAccountField.getContent(), broadbandPasswordField.getContent(),
                            ipAddressField.getContent().trim(), subnetMaskField.getContent().trim(),
                            gatewayField.getContent().trim(), preferredDnsField.getContent().trim(),
                            alternativeDnsField.getContent().trim(), isK3Model());
                }
                break;

            case R.id.rl_network_type:
                // close keybord
                DeviceUtils.hideSoftInput(getContext(), getView());
                optionsView.show();
                break;

            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.bt_detect_again:
                wanPresenter.detectWan();
                break;

            case R.id.bt_next:
                // Validates and packs the fields; null means a toast has already shown the error
                // and nothing is pushed.
                Bundle bundle = collectWanSettings();
                if (null != bundle) {
                    // Example: wifiSettingFail true and adminPasswordFail false pushes the Wi-Fi
                    // fragment; every other combination goes to the admin password fragment.
                    if (adminPasswordFail || !wifiSettingFail) {
                        bundle.putBoolean("isFromFirstConfig", true);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                SettingNetworkFragment.this, new SettingGuideAdminFragment(), bundle);
                    } else {
                        bundle.putBoolean("isWifiSettingFail", true);
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                SettingNetworkFragment.this, new SettingWifiFragment(), bundle);
                    }

                }
                break;

            case R.id.bt_release:
                // Connect and disconnect work only with user connection control on.
                if (AppPreferences.getInstance().getUserConn() == 1) {
                    // With shared Wi-Fi supported the status is queried again first;
                    // firstSharedWifiCheck is already false by then, so onModeChanged or onFailure
                    // carries out the connect or disconnect.
                    if (RouterSession.getInstance().getWifiInfo() != null && RouterSession.getInstance().getWifiInfo().isSupportShareWifi()) {
                        wifiSharePresenter.loadEnableStatus();
                        break;
                    }
                    // State 2 means connected, so the button disconnects after a confirmation,
                    // while state 1 connects at once; connectingInProgress lets updateWanState and
                    // the ping callbacks report this attempt's outcome.
                    if (connectionState == 2) {
                        DialogManager.setLocked(false);
                        DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false,
                                R.string.your_network_will_disconnet_ok, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        connectingInProgress = true;
                                        // 断开上网
                                        if (wanInfo != null) {
                                            wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                                        }
                                        UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_START");
                                    }
                                });


                    } else if (connectionState == 1) {
                        pendingAction = 1;
                        UMengUtils.logEvent(getContext(), "WAN_CONNECT_START");
                        connectingInProgress = true;

                        // 连接上网
                        if (wanInfo != null) {
                            wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                        }

                    }
                }
                break;
        }
    }

    /**
     * Validates the current fields for the chosen type and returns them as the Bundle for the next
     * guide fragment, or null after showing the validator's error; unlike Save, the values are not
     * trimmed.
     */
    private Bundle collectWanSettings() {
        Bundle arguments = new Bundle();
        String networkTypeStr = "";
        if (null != networkType) {
            networkTypeStr = networkType.getName();
        }
        //检验数据并且把数据传给下一个fragment进行最终保存
        int errorStringId = NetworkSettingsValidator.validateWanSettings(networkTypeStr, broadbandAccountField.getContent(),
                broadbandPasswordField.getContent(), ipAddressField.getContent(),
                subnetMaskField.getContent(), gatewayField.getContent(),
                preferredDnsField.getContent(), alternativeDnsField.getContent());
        // The validator returns -1 for valid input and otherwise a string resource id for the
        // toast.
        if (errorStringId != -1) {
            DeviceUtils.showToast(getActivity(), errorStringId);
            arguments = null;
        } else {
            arguments.putString("networkType", networkTypeStr);
            arguments.putString("pppoeUsername", broadbandAccountField.getContent());
            arguments.putString("pppoePassword", broadbandPasswordField.getContent());
            arguments.putString("wanIp", ipAddressField.getContent());
            arguments.putString("wanSubnetMask", subnetMaskField.getContent());
            arguments.putString("wanGateWay", gatewayField.getContent());
            arguments.putString("wanDns1", preferredDnsField.getContent());
            arguments.putString("wanDns2", alternativeDnsField.getContent());
            arguments.putBoolean("fromSettingGuideAdmin", true);
        }
        return arguments;
    }

    /**
     * Applies a picker choice: shows the matching fields filled from wanInfo and sets networkType.
     * Auto-detect instead remembers the router's type and starts detectWan; the detected type is
     * applied later by applyNetworkType, which compares it with previousNetworkType.
     */
    @Override
    public void onOptionItemClick(int position) {
        selectedNetworkType = networkTypeOptions.get(position);
        if (selectedNetworkType.equals(getResources().getString(R.string.network_dhcp))) {
            tipText.setText(R.string.auto_get_IP_address);
            networkTypeText.setText(selectedNetworkType);
            networkType = NetWorkType.DHCP;
            fillDhcpFields(wanInfo);
        } else if (selectedNetworkType.equals(getResources().getString(R.string.network_pppoe))) {
            tipText.setText(R.string.please_input_band_account_password);
            networkTypeText.setText(selectedNetworkType);
            networkType = NetWorkType.PPPOE;
            fillPppoeFields(wanInfo);
        } else if (selectedNetworkType.equals(getResources().getString(R.string.network_static))) {
            tipText.setText(R.string.please_input_your_ip);
            networkTypeText.setText(selectedNetworkType);
            setupStaticFields(wanInfo);
            networkType = NetWorkType.STATIC;
        } else if (selectedNetworkType.equals(getResources().getString(R.string.network_auto_check))) {
            if (wanInfo != null) {
                previousNetworkType = wanInfo.getNetworkType();
            }
            wanPresenter.detectWan();
        }

        // 所选方式与路由器当前上网方式不同时才允许保存
        if (wanInfo != null && !selectedNetworkType.equals(getResources().getString(R.string.network_auto_check))
                && !(getActivity() instanceof RouterGuideActivity)) {
            // Maps the router's type name to a picker label, with any type other than DHCP or
            // PPPoE treated as static; e.g. router on PPPoE and the DHCP label picked gives
            // different labels, so OPTIONVIEW is raised and Save turns on.
            String cloudWanType = wanInfo.getNetworkType().equals(NetWorkType.DHCP.getName()) ? getResources().getString(R.string.network_dhcp)
                    : wanInfo.getNetworkType().equals(NetWorkType.PPPOE.getName()) ? getResources().getString(R.string.network_pppoe)
                    : getResources().getString(R.string.network_static);
            if (!cloudWanType.equals(selectedNetworkType)) {
                enableEditWidget(EditableWidget.OPTIONVIEW);
            } else {
                disableEditWidget(EditableWidget.OPTIONVIEW);
            }
        }
    }

    /**
     * 1 means not connected (button offers connect or obtain), 2 means connected (button offers
     * disconnect or release); set by updateWanState and the ping callbacks.
     */
    private int connectionState = 1; //连接状态
    /**
     * Set when the user starts a connect or disconnect; the next status result uses it to log
     * success or failure once and then clears it.
     */
    private boolean connectingInProgress = false; //正在连接进度
    private String connectionStatusText = ""; //连接状态文本
    private int pendingAction = 1; //待执行操作

    /**
     * Updated only when onSettingLoaded receives a non-null response; the PPPoE helpers use it to
     * tell whether PPPoE is the active type.
     */
    private String savedNetworkType = ""; //路由器当前的上网方式

    /**
     * Filled once by initNetworkTypeOptions; OptionsView positions index into it.
     */
    private List<String> networkTypeOptions = new ArrayList<>();

    private void hideWanFields() {
        pppoeArea.setVisibility(View.GONE);
        staticArea.setVisibility(View.GONE);
    }

    /**
     * Shows the views for a type reported by the router or by detection; typeName is a NetWorkType
     * name and params the router response or null. It records whether the pending choice was
     * auto-detect before overwriting selectedNetworkType with the name, so those two steps must
     * stay in this order.
     */
    private void applyNetworkType(String typeName, Object params) {
        boolean isAutoCheck = false;
        if (selectedNetworkType != null) {
            isAutoCheck = selectedNetworkType.equals(ZLApplication.getInstance().getResources().getString(R.string.network_auto_check));
            selectedNetworkType = typeName;
        }
        SettingNetworkTypeGetModel.ResponseBean response = null;
        if (null != params) {
            response = (SettingNetworkTypeGetModel.ResponseBean) params;
        }
        pppoeArea.setVisibility(View.GONE);
        staticArea.setVisibility(View.GONE);
        if (NetWorkType.DHCP.getName().equals(typeName)) {
            networkType = NetWorkType.DHCP;
            networkTypeText.setText(NetWorkType.DHCP.getAliasId());
            tipText.setText(R.string.auto_get_IP_address);
            // DHCP uses wanInfo rather than params, so a detection result with null params still
            // shows the router's last addresses.
            setupDhcpFields(wanInfo);
            dismissDialog();
        } else if (NetWorkType.PPPOE.getName().equals(typeName)) {
            networkType = NetWorkType.PPPOE;
            networkTypeText.setText(NetWorkType.PPPOE.getAliasId());
            tipText.setText(R.string.please_input_band_account_password);
            // No dismissDialog in this branch: setupPppoeFields closes the loading dialog itself,
            // directly or from the ping callbacks.
            setupPppoeFields(response);
            // When the router is not on PPPoE and no credentials are known, the method returns
            // here and skips the auto-detect dirty check below.
            if (savedNetworkType != null && !savedNetworkType.equals(NetWorkType.PPPOE.getName())) {
                if (params == null || (response.getPPPOEPassword() == null && response.getPPPOEUsername() == null)) {
                    return;
                }
            }
        } else if (NetWorkType.STATIC.getName().equals(typeName)) {
            networkType = NetWorkType.STATIC;
            networkTypeText.setText(NetWorkType.STATIC.getAliasId());
            tipText.setText(R.string.please_input_your_ip);
            // With null params, as from detection, the static fields keep their current text.
            setupStaticFields(response);
            dismissDialog();
        }
        // After an auto-detect, Save is enabled only if the detected type differs from the one
        // saved in previousNetworkType.
        if (isAutoCheck && !(getActivity() instanceof RouterGuideActivity)) {
            if (previousNetworkType.equals(typeName)) {
                disableEditWidget(EditableWidget.OPTIONVIEW);
            } else {
                enableEditWidget(EditableWidget.OPTIONVIEW);
            }
        }
    }

    /**
     * Shows the PPPoE area for a router response. If the router is not on PPPoE and no credentials
     * were given, it marks the status not effective and enables Save at once; otherwise it pings
     * to set the status, the button label and connectionState.
     */
    private void setupPppoeFields(SettingNetworkTypeGetModel.ResponseBean response) {
        pppoeArea.setVisibility(View.VISIBLE);
        staticArea.setVisibility(View.GONE);
        if (guideMode) {
            internetStateField.setVisibility(View.GONE);
        }
        if (AppPreferences.getInstance().getUserConn() == 1 && !guideMode)
            releaseButton.setVisibility(View.VISIBLE);
        // Example: in the guide flow savedNetworkType is still empty and detection passes a null
        // response, so this branch runs and no ping is made.
        if (savedNetworkType != null && !savedNetworkType.equals(NetWorkType.PPPOE.getName())
                && (response == null || (response.getPPPOEPassword() == null && response.getPPPOEUsername() == null))) {
            releaseButton.setVisibility(View.GONE);
            internetStateField.setContent(R.string.not_effective);
            internetStateField.setContentEditTextTextColor(R.color.light_gray);

            rightTextView.setClickable(true);
            if ((getActivity() instanceof RouterGuideActivity) && !firstConfig) {
                rightTextView.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.navbar_text_highlight));
            } else {
                rightTextView.setTextColor(getResources().getColor(R.color.white));
            }

            dismissDialog();
        } else {
            // Ping results are posted to mainHandler because they update views; the dialog is
            // dismissed before the detached check, so it closes even when the fragment has no
            // activity.
            NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress() {
                    // onProgress is taken as a successful ping: connected status, disconnect
                    // label, state 2.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            internetStateField.setContentEditTextTextColor(R.color.green_beauty);
                            connectionStatusText = (getResources().getString(R.string.connected));
                            internetStateField.setContent(R.string.connected);
                            if (connectingInProgress) {
                                UMengUtils.logEvent(getContext(), "WAN_CONNECT_SUCCESS");
                            }
                            connectingInProgress = false;
                            releaseButton.setText(R.string.disconnect);
                            connectionState = 2;
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // onFinish is taken as a failed ping: disconnected status, connect label,
                    // state 1.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            if (getActivity() == null) {
                                return;
                            }
                            internetStateField.setContentEditTextTextColor(R.color.light_gray);
                            connectionStatusText = (getResources().getString(R.string.disconnected));
                            internetStateField.setContent(R.string.disconnected);
                            if (connectingInProgress) {
                                UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_SUCCESS");
                            }
                            connectingInProgress = false;
                            releaseButton.setText(R.string.connect);
                            connectionState = 1;
                        }
                    });
                }
            });
        }
        // A null credential is shown as empty text.
        if (response != null) {
            // Credentials are trimmed here; fillPppoeFields sets them untrimmed.
            broadbandAccountField.setContent(response.getPPPOEUsername() == null ? "" : response.getPPPOEUsername().trim());
            broadbandPasswordField.setContent(response.getPPPOEPassword() == null ? "" : response.getPPPOEPassword().trim());
        }
    }

    /**
     * Picker version of the PPPoE view, fed with wanInfo: when the router is not on PPPoE or
     * nothing was loaded it marks the status not effective and hides the connect button; it fills
     * the credentials without pinging.
     */
    private void fillPppoeFields(SettingNetworkTypeGetModel.ResponseBean response) {
        pppoeArea.setVisibility(View.VISIBLE);
        staticArea.setVisibility(View.GONE);

        if (guideMode) {
            internetStateField.setVisibility(View.GONE);
        }

        if (null != response) {
            if (!NetWorkType.PPPOE.getName().equals(response.getNetworkType())) {
                internetStateField.setContent(R.string.not_effective);
                internetStateField.setContentEditTextTextColor(R.color.light_gray);
                releaseButton.setVisibility(View.GONE);
            }
            broadbandAccountField.setContent(response.getPPPOEUsername());
            broadbandPasswordField.setContent(response.getPPPOEPassword());
        } else {
            internetStateField.setContent(R.string.not_effective);
            internetStateField.setContentEditTextTextColor(R.color.light_gray);
            releaseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the address and both DNS fields editable and visible, hides the connect button, and
     * fills them from the response with release_ip_addr in place of empty values; a null response
     * leaves the fields as they were.
     */
    private void setupStaticFields(SettingNetworkTypeGetModel.ResponseBean response) {
        pppoeArea.setVisibility(View.GONE);
        staticArea.setVisibility(View.VISIBLE);

        releaseButton.setVisibility(View.GONE);

        // 静态IP下地址框可编辑
        ipAddressField.setContentEditable(true);
        subnetMaskField.setContentEditable(true);
        gatewayField.setContentEditable(true);
        preferredDnsField.setContentEditable(true);
        preferredDnsField.setTitle(R.string.prefered_dns_server);
        alternativeDnsField.setVisibility(View.VISIBLE);

        if (null != response) {
            ipAddressField.setContent(response.getWanIp().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanIp());
            subnetMaskField.setContent(response.getWanSubnetMask().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanSubnetMask());
            gatewayField.setContent(response.getWanGateWay().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanGateWay());

            preferredDnsField.setTitle(R.string.prefered_dns_server);
            alternativeDnsField.setVisibility(View.VISIBLE);
            preferredDnsField.setContent(response.getWanDns1().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanDns1());
            alternativeDnsField.setContent(response.getWanDns2().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanDns2());
        }

    }


    /**
     * Shows read-only address fields for DHCP (hidden in guide flows) with a single DNS field,
     * then sets the connect button from the response through updateWanState.
     */
    private void setupDhcpFields(final SettingNetworkTypeGetModel.ResponseBean response) {
        pppoeArea.setVisibility(View.GONE);
        if ((getActivity() != null && getActivity() instanceof RouterGuideActivity) || firstConfig) {
            staticArea.setVisibility(View.GONE);
        } else {
            staticArea.setVisibility(View.VISIBLE);
        }

        if (AppPreferences.getInstance().getUserConn() == 1 && !guideMode) {
            releaseButton.setVisibility(View.VISIBLE);
        }
        // DHCP下地址框不可修改
        ipAddressField.setContentEditable(false);
        subnetMaskField.setContentEditable(false);
        gatewayField.setContentEditable(false);
        preferredDnsField.setContentEditable(false);

        // The release_ip_addr placeholder replaces empty values, and updateWanState treats that
        // same placeholder as no address.
        if (null != response) {
            ipAddressField.setContent(response.getWanIp().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanIp());
            subnetMaskField.setContent(response.getWanSubnetMask().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanSubnetMask());
            gatewayField.setContent(response.getWanGateWay().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanGateWay());
            preferredDnsField.setContent(response.getWanDns1().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanDns1());
        }
        // DHCP shows one DNS field titled dns; setupStaticFields restores the preferred DNS title
        // and the alternative field.
        preferredDnsField.setTitle(R.string.dns);
        alternativeDnsField.setVisibility(ViewGroup.GONE);
        updateWanState(response, NetWorkType.DHCP);
    }

    /**
     * Derives the connection state from the router's addresses and reports the outcome of any
     * pending connect or disconnect; a null response changes nothing.
     */
    private void updateWanState(SettingNetworkTypeGetModel.ResponseBean response, final NetWorkType netWorkType) {
        // 连接未成功之前按钮为"连接"
        // 连接成功之后按钮为"断开"
        if (null == response) {
            return;
        }

        // IP、掩码、网关都无效时视为未连接
        if ((response.getWanIp().trim().equals(getString(R.string.release_ip_addr)) || response.getWanIp().isEmpty())
                && (response.getWanSubnetMask().trim().equals(getString(R.string.release_ip_addr)) || response.getWanSubnetMask().isEmpty())
                && (response.getWanGateWay().trim().equals(getString(R.string.release_ip_addr)) || response.getWanGateWay().isEmpty())) {

            // Still unconnected after a connect attempt means it failed: toast and log, keep state
            // 1 and leave the button as it was.
            if (connectionState == 1 && connectingInProgress) {
                //获取失败
                if (null != netWorkType) {
                    if (netWorkType == NetWorkType.DHCP) {

                        DeviceUtils.showToast(getContext(), "获取失败，请重试");
                    } else if (netWorkType == NetWorkType.PPPOE) {
                        DeviceUtils.showToast(getContext(), "连接失败，请重试");
                    }
                }
                connectingInProgress = false;
                UMengUtils.logEvent(getContext(), "WAN_CONNECT_FAIL");
                return;
            }

            // 连接已断开
            if (connectingInProgress) {
                UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_SUCCESS");
            }
            connectingInProgress = false;
            if (null != netWorkType) {
                if (netWorkType == NetWorkType.DHCP) {

                    releaseButton.setText("获取");
                } else if (netWorkType == NetWorkType.PPPOE) {

                    releaseButton.setText("连接");
                }
            }

            connectionState = 1;
        } else {
            //连接状态（释放失败）
            if (connectionState == 2 && connectingInProgress) {
                if (null != netWorkType) {
                    if (netWorkType == NetWorkType.DHCP) {
                        DeviceUtils.showToast(getContext(), "释放失败，请重试");
                    } else if (netWorkType == NetWorkType.PPPOE) {
                        DeviceUtils.showToast(getContext(), "断开失败，请重试");
                    }
                }
                connectingInProgress = false;
                UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_FAIL");
                return;
            }

            // 已连接
            if (connectingInProgress) {
                UMengUtils.logEvent(getContext(), "WAN_CONNECT_SUCCESS");
            }
            connectingInProgress = false;
            if (null != netWorkType) {
                if (netWorkType == NetWorkType.DHCP) {

                    releaseButton.setText("释放");
                } else if (netWorkType == NetWorkType.PPPOE) {

                    releaseButton.setText("断开");
                }
            }
            connectionState = 2;
        }
        // Reached only when no failure branch returned early.
        releaseButton.setEnabled(true);
        releaseButton.setPressed(true);
    }

    /**
     * Picker version of the DHCP view, fed with wanInfo; unlike setupDhcpFields it does not call
     * updateWanState and it always enables the connect button.
     */
    private void fillDhcpFields(final SettingNetworkTypeGetModel.ResponseBean response) {
        pppoeArea.setVisibility(View.GONE);
        if ((getActivity() != null && getActivity() instanceof RouterGuideActivity) || firstConfig) {
            staticArea.setVisibility(View.GONE);
        } else {
            staticArea.setVisibility(View.VISIBLE);
        }

        if (AppPreferences.getInstance().getUserConn() == 1 && !guideMode) {
            releaseButton.setVisibility(View.VISIBLE);
        }

        // DHCP下地址框不可修改
        ipAddressField.setContentEditable(false);
        subnetMaskField.setContentEditable(false);
        gatewayField.setContentEditable(false);
        preferredDnsField.setContentEditable(false);

        if (null != response) {
            ipAddressField.setContent(response.getWanIp().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanIp());
            subnetMaskField.setContent(response.getWanSubnetMask().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanSubnetMask());
            gatewayField.setContent(response.getWanGateWay().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanGateWay());
            preferredDnsField.setContent(response.getWanDns1().isEmpty() ? getString(R.string.release_ip_addr) : response.getWanDns1());
        }
        preferredDnsField.setTitle(R.string.dns);
        alternativeDnsField.setVisibility(ViewGroup.GONE);
        releaseButton.setEnabled(true);
        releaseButton.setPressed(true);
    }

    /**
     * Loading callbacks map onto the inherited dialog helpers.
     */
    @Override
    public void showLoading(int what) {
        showDialog(what);
    }

    @Override
    public void updateLoadingTip(int what) {

    }

    @Override
    public void hideLoading() {
        // 调用对话框的隐藏方法
        dismissDialog();
    }

    /**
     * Detection result: when networkModeAllowed is true the string is applied as a NetWorkType
     * name with no response data; otherwise the status shows not effective with a toast.
     */
    @Override
    public void onSwitchChanged(String allowed, boolean networkModeAllowed) {
        // Results are ignored once the fragment has no activity.
        if ((getActivity() != null)) {
            if (networkModeAllowed){
                applyNetworkType(allowed, null);
            }else{
                internetStateField.setContent(R.string.not_effective);
                internetStateField.setContentEditTextTextColor(R.color.light_gray);
                DeviceUtils.showToast(getActivity(),R.string.checking_wan_wireless);
            }
        }
    }

    /**
     * Detection error and detection timeout both mark the status not effective and show a toast.
     */
    @Override
    public void onDismiss() {
        if ((getActivity() != null)) {
            internetStateField.setContent(R.string.not_effective);
            internetStateField.setContentEditTextTextColor(R.color.light_gray);
            DeviceUtils.showToast(getActivity(),"自动检测错误");
        }
    }

    @Override
    public void onOpen() {

        if ((getActivity() != null)) {
            internetStateField.setContent(R.string.not_effective);
            internetStateField.setContentEditTextTextColor(R.color.light_gray);
            DeviceUtils.showToast(getActivity(),"自动检测超时");
        }

    }

    /**
     * Router's current WAN settings: stores them as the baseline for the dirty checks and as
     * savedNetworkType, then applies them.
     */
    @Override
    @RequiresApi(api = 16)
    public void onSettingLoaded(SettingNetworkTypeGetModel.ResponseBean response) {
        if (getActivity() == null) {
            dismissDialog();
            return;
        }

        // Shared Wi-Fi enabled turns stored user connection control off with setUserConn(0), which
        // hides the connect button just below.
        if (sharedWifiEnabled) {
            AppPreferences.getInstance().setUserConn(0);
        }
        // The button is hidden when connection control is off or when the networktype.asp request
        // URL equals ServiceUrls.deviceCommandUrl.
        if (AppPreferences.getInstance().getUserConn() != 1 ||
                RouterSession.getInstance().buildRequestUrl("networktype.asp").equals(ServiceUrls.deviceCommandUrl)) {
            releaseButton.setVisibility(View.GONE);
        }
        // With a null response, savedNetworkType keeps its previous value and applyNetworkType
        // fills no fields from it.
        wanInfo = response;
        if (null != response) {
            savedNetworkType = response.getNetworkType();
        }
        applyNetworkType(savedNetworkType, response);

    }

    /**
     * This and onQueryDone only show a toast for a failed or timed-out type load; the fields keep
     * their contents.
     */
    @Override
    public void onPaused() {
        DeviceUtils.showToast(getActivity(), "获取上网方式失败");
    }

    @Override
    public void onQueryDone() {
        // 超时显示
        DeviceUtils.showToast(getActivity(), "获取上网方式超时");
    }

    /**
     * WAN settings saved. sceneId serves as the reboot wait: 0 means no reboot, -1 means look up
     * the configured default, and any other value is passed to reboot as is, in the position where
     * the restore passes its delay.
     */
    @Override
    public void onLevelChanged(int sceneId) {
        if ((getActivity() != null)) {
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(),
                    "1_004"));
            UMengUtils.logEvent(getActivity(), "WAN_MODIFY_SUCCESS");
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();

            // From the settings screen on a K3 or K3C no reboot is started here; a blocking dialog
            // shows for 10000 ms, then the fragment goes back.
            if (fromSettingFragment && isK3Model()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBlockingDialog(R.string.setting_network_type);
                    }
                });
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        FragmentStackUtils.goBack(getActivity());
                    }
                }, 10000);
                return;
            }

            boolean needReconnectRealtek = RouterSession.getInstance().isRemoteAccessOnly();
            if (sceneId != 0) {
                // Example: sceneId -1 on a model reporting "k3c" first takes SYSTEM_REBOOT_TIME,
                // then the K3C key overrides it, because the model comparison ignores case.
                if (sceneId == -1) {
                    sceneId = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
                    if (routerInfo != null && "K3".equalsIgnoreCase(routerInfo.getMODEL())) {
                        sceneId = RebootTimeConfig.getRebootTime(getActivity(), "K3_SYSTEM_REBOOT_TIME");
                    }
                    if (routerInfo != null && "K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
                        sceneId = RebootTimeConfig.getRebootTime(getActivity(), "K3C_SYSTEM_REBOOT_TIME");
                    }
                }
                if (needReconnectRealtek) {
                    RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1, RouterSession.getInstance().getWifiInfo().isSupportEncryption());
                }
                // The stages mirror the restore reboot, except that they always start the main
                // activity and stage three always reconnects, without checking cloud login.
                RebootManager.getInstance(getActivity())
                        .reboot(getActivity(), needReconnectRealtek, "设置LAN IP", sceneId, new StageListener() {
                            @Override
                            public void onStageOne() {
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(false);
                            }

                            @Override
                            public void onStageTwo() {
                                EventBus.getDefault().post(new IntValueEvent(ZLApplication.getInstance().getResources()
                                        .getColor(R.color.theme)));
                                RouterSession.getInstance().reset();
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(true);
                            }

                            @Override
                            public void onStageThree() {
                                RemoteRebootPresenter.getInstance().reconnectRemote();
                            }
                        });
            }
        }
    }

    /**
     * Save failed (onRetry) or timed out (onStopped): logs the failure event and shows a toast;
     * the Save state is left unchanged.
     */
    @Override
    public void onRetry() {
        UMengUtils.logEvent(getActivity(), "WAN_MODIFY_FAIL");
        DeviceUtils.showToast(getActivity(), "设置失败");
    }

    @Override
    public void onStopped() {
        UMengUtils.logEvent(getActivity(), "WAN_MODIFY_FAIL");
        DeviceUtils.showToast(getActivity(), "设置超时");
    }

    /**
     * Shows a toast for a string resource id supplied by the presenter.
     */
    @Override
    public void onNumberChanged(int icon) {
        DeviceUtils.showToast(getActivity(), icon);
    }

    /**
     * Asks the user to confirm the presenter's message, then saves again with untrimmed fields and
     * true as the last argument instead of isK3Model().
     */
    @Override
    public void onOpenIndex(int msg) {
        if (getActivity() != null) {
            // DialogManager is unlocked before each confirmation dialog in this class.
            DialogManager.setLocked(false);
            DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false, msg, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    wanPresenter.saveWanSettings(
                            networkType.getName(), "0",
                            broadbandAccountField.getContent(),
                            broadbandAccountField.getContent(),
                            broadbandPasswordField.getContent(),
                            ipAddressField.getContent(),
                            subnetMaskField.getContent(),
                            gatewayField.getContent(),
                            preferredDnsField.getContent(),
                            alternativeDnsField.getContent(),
                            true);
                }
            });
        }

    }

    /**
     * Re-reads the network type 3500 ms later, with the same argument initData uses.
     */
    @Override
    public void onTimeout() {
        // 重新获取上网方式

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wanPresenter.fetchNetworkType(true);
            }
        }, 3500);
    }

    @Override
    public void onUpdate() {
    }

    /**
     * True when the cached router model is K3 or K3C, ignoring case; false when no router info is
     * cached.
     */
    private boolean isK3Model() {
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (routerInfo != null && (routerInfo.getMODEL().equalsIgnoreCase("K3")
                || routerInfo.getMODEL().equalsIgnoreCase("K3C"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the EventBus subscription made in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reconnect result: success closes the reboot screen, shows reconnect_ok and starts the main
     * activity with false; failure does what reboot stage two does, resetting the session and
     * starting it with true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            DeviceUtils.showSnackbar(getView(), R.string.reconnect_ok);
            startMainActivity(false);
        } else {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            EventBus.getDefault().post(new IntValueEvent(ZLApplication.getInstance().getResources()
                    .getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            startMainActivity(true);
        }
    }

    /**
     * Shared-Wi-Fi status result. The first call only fetches the network type and records the
     * status. Later calls come from the connect button: sharing on blocks it with a toast,
     * otherwise the connect or disconnect runs as in onClick.
     */
    @Override
    public void onModeChanged(int enable) {
        FileLogger.verbose(TAG, "getSharedWifiStatusOk and enable = " + enable);
        if (firstSharedWifiCheck) {
            firstSharedWifiCheck = false;
            wanPresenter.fetchNetworkType(true);
            // enable == 1 means sharing is on; onSettingLoaded reads this flag.
            sharedWifiEnabled = enable == 1;
        } else {
            if (enable == 1) {
                // Sharing on blocks the button whatever connectionState is.
                DeviceUtils.showToast(getContext(), "您当前已开启共享wifi功能，暂不能断开网络");
            } else if (connectionState == 2) {
                DialogManager.setLocked(false);
                DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false,
                        R.string.your_network_will_disconnet_ok, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                connectingInProgress = true;

                                // 断开上网
                                if (wanInfo != null) {
                                    wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                                }
                                UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_START");
                            }
                        });

            } else if (connectionState == 1) {
                pendingAction = 1;
                UMengUtils.logEvent(getContext(), "WAN_CONNECT_START");
                connectingInProgress = true;

                // 连接上网
                if (wanInfo != null) {
                    wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                }

            }
        }
    }

    /**
     * Shared-Wi-Fi status query failed: the first time it still fetches the network type, and
     * later it goes ahead with connect or disconnect as if sharing were off.
     */
    @Override
    public void onFailure(int code, String msg) {
        FileLogger.verbose(TAG, "getSharedWifiStatusFail");
        if (firstSharedWifiCheck) {
            firstSharedWifiCheck = false;
            wanPresenter.fetchNetworkType(true);
        } else {
            if (connectionState == 2) {
                DialogManager.setLocked(false);
                DialogManager.getInstance().showFlaggedConfirmDialog(getContext(), false,
                        R.string.your_network_will_disconnet_ok, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                connectingInProgress = true;

                                // 断开上网
                                if (wanInfo != null) {
                                    wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                                }
                                UMengUtils.logEvent(getContext(), "WAN_DISCONNECT_START");
                            }
                        });

            } else if (connectionState == 1) {
                pendingAction = 1;
                UMengUtils.logEvent(getContext(), "WAN_CONNECT_START");
                connectingInProgress = true;

                // 连接上网
                if (wanInfo != null) {
                    wanPresenter.connectWan(connectionState, wanInfo.getNetworkType());
                }

            }

        }
    }
}
