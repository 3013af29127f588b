/*
 * Hosts many separate screens inside one activity and picks which one to show from an integer
 * "type" extra on the launching intent. onCreate sets up the layout, window format and status bar,
 * registers with the default EventBus, then runs showFragmentForType. That method puts the
 * matching fragment into the rootView container, usually passing the intent's "bundle" extra. Back
 * presses are routed by the type of the fragment on top of the stack, so many screens can run
 * their own exit logic. EventBus subscribers let other components close this activity, switch tabs
 * or raise a notification, and onDestroy ends the registration.
 */
package com.quarinor.zlapp.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.BackPressedEvent;
import com.quarinor.zlapp.events.BindDeviceEvent;
import com.quarinor.zlapp.events.BindWxSuccessEvent;
import com.quarinor.zlapp.events.CloseEvent;
import com.quarinor.zlapp.events.FinishEvent;
import com.quarinor.zlapp.events.ImageSelectedEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.fragments.AccountAboutUsFragment;
import com.quarinor.zlapp.fragments.AccountEditPasswordFragment;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.fragments.AccountSettingFragment;
import com.quarinor.zlapp.fragments.AccountUnBindRouterFragment;
import com.quarinor.zlapp.fragments.AccountUserDetailFragment;
import com.quarinor.zlapp.fragments.AddAddressFragment;
import com.quarinor.zlapp.fragments.AlbumChooseFragment;
import com.quarinor.zlapp.fragments.AlbumPickFragment;
import com.quarinor.zlapp.fragments.AlbumShowFragment;
import com.quarinor.zlapp.fragments.ApListFragment;
import com.quarinor.zlapp.fragments.BrowseFileFragment;
import com.quarinor.zlapp.fragments.BrowsePhotoFragment;
import com.quarinor.zlapp.fragments.ClientSettingFragment;
import com.quarinor.zlapp.fragments.CommentAndReplyListFragment;
import com.quarinor.zlapp.fragments.CommonWebViewFragment;
import com.quarinor.zlapp.fragments.ConfirmPayFragment;
import com.quarinor.zlapp.fragments.CreditsDetailFragment;
import com.quarinor.zlapp.fragments.DeviceLoginFragment;
import com.quarinor.zlapp.fragments.ExaminationFragment;
import com.quarinor.zlapp.fragments.ExtenderSettingAdminPasswordFragment;
import com.quarinor.zlapp.fragments.ExtenderWirelessExtendFragment;
import com.quarinor.zlapp.fragments.FaultDiagnosisFragment;
import com.quarinor.zlapp.fragments.FirmwareUpdateFragment;
import com.quarinor.zlapp.fragments.FwUpdateInfoFragment;
import com.quarinor.zlapp.fragments.GameTrailCouponFragment;
import com.quarinor.zlapp.fragments.GenderEditFragment;
import com.quarinor.zlapp.fragments.HealthSavingFragment;
import com.quarinor.zlapp.fragments.ImagesByDateFragment;
import com.quarinor.zlapp.fragments.InputAliPayAccountSuccessFragment;
import com.quarinor.zlapp.fragments.InputAlipayAccountFragment;
import com.quarinor.zlapp.fragments.KcodeFragment;
import com.quarinor.zlapp.fragments.LooseChangeDetailFragment;
import com.quarinor.zlapp.fragments.MeGamePurchaeServiceFragment;
import com.quarinor.zlapp.fragments.MoreSettingFragment;
import com.quarinor.zlapp.fragments.MyAddressEditFragment;
import com.quarinor.zlapp.fragments.MyGiftFragment;
import com.quarinor.zlapp.fragments.MyMarketFragment;
import com.quarinor.zlapp.fragments.NetworkSettingFragment;
import com.quarinor.zlapp.fragments.NewClientListFragment;
import com.quarinor.zlapp.fragments.NewMessageCenterFragment;
import com.quarinor.zlapp.fragments.NicknameEditFragment;
import com.quarinor.zlapp.fragments.ParentControlFragment;
import com.quarinor.zlapp.fragments.PhotosChooseFragment;
import com.quarinor.zlapp.fragments.PurchaseAgreementFragment;
import com.quarinor.zlapp.fragments.RouterSettingFragment;
import com.quarinor.zlapp.fragments.RouterTimeRebootFragment;
import com.quarinor.zlapp.fragments.SatRouterListFragment;
import com.quarinor.zlapp.fragments.ScoreRulesFragment;
import com.quarinor.zlapp.fragments.SettingAdminPasswordFragment;
import com.quarinor.zlapp.fragments.SettingExtensionInfoFragment;
import com.quarinor.zlapp.fragments.SettingLanIPFragment;
import com.quarinor.zlapp.fragments.SettingLightFragment;
import com.quarinor.zlapp.fragments.SettingNetworkFragment;
import com.quarinor.zlapp.fragments.SettingRouterInfoFragment;
import com.quarinor.zlapp.fragments.SettingRouterRebootFragment;
import com.quarinor.zlapp.fragments.SettingRouterRenameFragment;
import com.quarinor.zlapp.fragments.SettingUnBindAccountFragment;
import com.quarinor.zlapp.fragments.SettingWifiFragment;
import com.quarinor.zlapp.fragments.SharedBindWxAccountFragment;
import com.quarinor.zlapp.fragments.SharedBindWxSuccessFragment;
import com.quarinor.zlapp.fragments.SharedConfirmBindingFragment;
import com.quarinor.zlapp.fragments.SharedSetNameFragment;
import com.quarinor.zlapp.fragments.SharedSettingFragment;
import com.quarinor.zlapp.fragments.SharedWiFiFragment;
import com.quarinor.zlapp.fragments.SharedWifiSeekFragment;
import com.quarinor.zlapp.fragments.SharedWithdrawFailFragment;
import com.quarinor.zlapp.fragments.SharedWithdrawInputFragment;
import com.quarinor.zlapp.fragments.SharedWithdrawSuccessFragment;
import com.quarinor.zlapp.fragments.SignInForTreasureFailFragment;
import com.quarinor.zlapp.fragments.SleepOnTimeFragment;
import com.quarinor.zlapp.fragments.SpeedMeasurementFragment;
import com.quarinor.zlapp.fragments.StorageAndPhoneManageFragment;
import com.quarinor.zlapp.fragments.StorageManageFragment;
import com.quarinor.zlapp.fragments.StorageSettingFragment;
import com.quarinor.zlapp.fragments.StorageTransferListFragment;
import com.quarinor.zlapp.fragments.TerminalOnlineChooseFragment;
import com.quarinor.zlapp.fragments.TerminalOnlineFragment;
import com.quarinor.zlapp.fragments.TextSelectedFragment;
import com.quarinor.zlapp.fragments.UpgradeAssistantFragment;
import com.quarinor.zlapp.fragments.VistorSettingFrament;
import com.quarinor.zlapp.fragments.WalletFragment;
import com.quarinor.zlapp.fragments.WalletNewFragment;
import com.quarinor.zlapp.fragments.WhiteListChooseFragment;
import com.quarinor.zlapp.fragments.WhiteListFragment;
import com.quarinor.zlapp.fragments.WifiOnTimeRebootFragment;
import com.quarinor.zlapp.fragments.WifiPowerFragment;
import com.quarinor.zlapp.fragments.WirelessChannelFragment;
import com.quarinor.zlapp.fragments.WirelessExpandFragment;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.NotificationHelper;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StatusBarUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity that serves as the container for every screen id below. Callers start it with an
 * intent whose "type" extra holds one of the F_ constants and, for some screens, a "bundle" extra
 * that becomes the fragment's arguments. Each public method here works on the single rootView
 * container from R.layout.activity_base.
 */
public class DelegateActivity extends BaseActivity {

    private boolean statusBarFlag = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Screen ids sent as the "type" extra. They are grouped, not sorted. Every value used as a
     * case in showFragmentForType must differ from the others, or the switch won't compile. Changing a
     * value breaks any caller that still sends the old number.
     */
    public static final int F_CLIENT_MANAGEMENT = 101;
    public static final int F_DEVICE_LOGIN = 100;
    public static final int F_PARENT_CONTROL = 104;
    public static final int F_HEALTH_SAVING = 106;
    public static final int F_NETWORK_SPEED_TEST = 105;

    public static final int F_EXAMINATION = 108;
    public static final int F_ROUTER_INFO = 109;
    public static final int F_ADMIN_MANAGEMENT = 110;
    public static final int F_FIRMWARE_UPDATE = 111;

    public static final int F_FAULT_DIAGNOSIS = 112;
    /**
     * Opens the same CommonWebViewFragment as F_COMMON_WEBVIEW, and also passes the intent's
     * "bundle" extra, so the two ids differ only in what callers put in that bundle.
     */
    public static final int F_FAQ = 113;
    public static final int F_ABOUT_US = 114;
    /**
     * Unlike most ids, this one starts a separate AccountActivity and closes this activity instead
     * of adding a fragment.
     */
    public static final int F_ACCOUNT_LOGIN = 115;
    public static final int F_ACCOUNT_DETAIL = 116;
    public static final int F_ACCOUNT_UNBIND_ROUTER_LIST = 117;
    public static final int F_COMMON_WEBVIEW = 118;
    /**
     * Selecting this id also logs the "STORAGE_CLICK" analytics event before the screen is shown.
     */
    public static final int F_STORAGE_MANAGE = 120;
    public static final int F_ACCOUNT_MESSAGE_CENTER = 121;
    public static final int F_CREDITS_DETAIL = 123;
    public static final int F_MYGIFT = 124;

    public static final int F_NETWORK_SETTING = 126;
    public static final int F_RENAME_ROUTER = 127;
    public static final int F_LAN_IP_SETTING = 128;
    public static final int F_K_CODE_VERIFY = 129;
    public static final int F_UNBIND_ACCOUNT = 130;
    public static final int F_CLIENT_SETTING = 131;

    public static final int F_TIME_REBOOT = 133;
    public static final int F_NICKNAME_EDIT = 134;
    public static final int F_GENDER_EDIT = 135;
    public static final int F_MYADDRESS_EDIT = 138;
    public static final int F_ADD_ADDRESS = 139;

    public static final int F_ACCOUNT_SETTING = 140;
    public static final int F_FRAGMENT__EDIT_ACCOUNT_PASSWORD = 141;
    public static final int F_MORE_SETTING = 142;
    public static final int F_SCORE_RULES = 143;
    public static final int F_DEVICE_ONLINE_REPORT = 144;
    public static final int F_WIFI_REBOOT_ONTIME = 145;
    public static final int F_ALBUM_PICK = 146;
    public static final int F_WIFI_POWER = 147;
    public static final int F_ROUTER_SETTING = 148;
    public static final int F_ROUTER_REBOOT = 149;
    public static final int F_INTERNET_SETTING = 150;
    public static final int F_LIGHT_SETTING = 151;
    public static final int F_SLEEP_ONTIME = 152;
    public static final int F_ALBUM_CHOOSE = 154;
    public static final int F_PHOTOS_CHOOSE = 155;
    public static final int F_ME_BOUGHT_SERVICE = 156;
    public static final int F_CONFIRM_PAY = 157;
    public static final int F_PURCHASE_AGREEMENT = 158;
    public static final int F_FIRMWARE_UPDATING = 159;
    public static final int F_STORAGE_SETTING = 161;
    public static final int F_IMAGE_BY_DATE = 162;
    public static final int F_MY_MARKET = 164;
    public static final int F_BROWSE_FILE = 163;
    public static final int F_BROWSE_PHOTO = 165;
    public static final int F_SIGN_IN_FOR_TREASURE = 166;
    public static final int F_TRANSFORM_LIST = 160;
    /**
     * Sits apart from its numeric neighbours: 119 falls between F_COMMON_WEBVIEW (118) and
     * F_STORAGE_MANAGE (120), so check the whole list before picking a new number.
     */
    public static final int F_WIRELESS_EXTEND = 119;
    public static final int F_WIRELESS_CHANNEL = 122;
    public static final int F_SAT_ROUTER_LIST = 167;
    public static final int F_FIRMWARE_ASSISTANT = 168;
    public static final int F_GAME_ACCELERATE = 169;

    public static final int F_SHARED_WIFI = 233;
    public static final int F_WALLET = 234;
    public static final int F_LOOSE_CHANGE_DETAIL = 235;
    public static final int F_INPUT_ALIPAY_ACCOUNT = 236;
    public static final int F_INPUT_ALIPAY_SUCCESS = 237;
    public static final int F_SHARED_SETTING = 238;
    public static final int F_SHARED_NETWORK_NAME = 239;
    public static final int F_SEEK_LIMIT = 240;
    public static final int F_WALLET_NEW = 241;
    public static final int F_WITHDRAW_TO_WX = 242;
    public static final int F_WITHDRAW_TO_WX_SUCCESS = 243;
    public static final int F_WITHDRAW_TO_WX_FAIL = 244;

    public static final int F_BIND_WX_ACCOUNT = 245;
    public static final int F_CONFIRM_BINDING = 246;
    public static final int F_BIND_TO_WX_SUCCESS = 247;
    public static final int F_WHITE_LIST = 248;
    public static final int F_MARKET_F = 249;
    public static final int F_EXTENDER_ADMIN_SETTING = 250;
    public static final int F_EXTENDER_WIRELESS_EXTEND = 251;
    public static final int F_EXTENSION_INFO = 252;

    public static final int F_TRIAL_COUPON = 253;

    public static final int F_ROUTER_SETTINGS = 102;
    public static final int F_WIFI_SETTINGS = 103;
    public static final int F_FWUPDATE_UNSUPPORT = 132;
    public static final int F_GUEST_NETWORK = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before showFragmentForType, because every case
        // writes into R.id.rootView and that view only exists after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Asks for a window surface with an alpha channel instead of the default opaque format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Starts in the non-transparent status bar style. The F_DEVICE_LOGIN case and
        // changeStatusBar may change it later.
        setStatusBarStyle(false);
        // Registers before the first screen is added, so the subscribers below are already active
        // for anything that screen posts. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        showFragmentForType();
    }

    /**
     * Reads the launching intent once and picks a fragment by its "type" id. Each case calls
     * FragmentStackUtils.replaceFragment with the rootView container, a new fragment instance and
     * an arguments bundle that may be null. Only one case runs per launch, and only during
     * onCreate, so a new intent delivered later does not change the screen here.
     */
    private void showFragmentForType() {
        // Guards the whole lookup. With no intent, nothing is added and the container stays empty.
        if (getIntent() != null) {
            // A missing "type" extra yields -1. No constant uses -1, so that value goes to the
            // default branch and shows no screen.
            int fragmentId = getIntent().getIntExtra("type", -1);
            // These two flags are copied from the intent into a fresh bundle. Only the
            // F_NICKNAME_EDIT and F_ADD_ADDRESS cases use args, and there only when the intent
            // carries no "bundle" extra.
            Bundle args = new Bundle();
            args.putBoolean("byWebview", getIntent().getBooleanExtra("byWebview", false));
            args.putBoolean("byCommunity", getIntent().getBooleanExtra("byCommunity", false));
            switch (fragmentId) {
                case F_SHARED_WIFI:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedWiFiFragment(), null);
                    break;
                case F_WALLET:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WalletFragment(), null);
                    break;
                case F_LOOSE_CHANGE_DETAIL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new LooseChangeDetailFragment(), null);
                    break;
                case F_INPUT_ALIPAY_ACCOUNT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new InputAlipayAccountFragment(), null);
                    break;
                case F_INPUT_ALIPAY_SUCCESS:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new InputAliPayAccountSuccessFragment(), null);
                    break;
                case F_WIFI_SETTINGS:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingWifiFragment(), null);
                    break;

                // The device login screen changes the status bar: it sets a white status bar
                // colour and passes true to StatusBarUtils.applyStatusBarMode. This overrides the
                // style chosen in onCreate for as long as the activity lives.
                case F_DEVICE_LOGIN:
                    setStatusBarColorRes(R.color.white);
                    StatusBarUtils.applyStatusBarMode(this, true);
                    // Reads the "bundle" extra twice. Either branch ends with DeviceLoginFragment
                    // getting the caller's bundle when there is one and null arguments otherwise.
                    if (getIntent().getBundleExtra("bundle") != null) {
                        Bundle bundle = getIntent().getBundleExtra("bundle");
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, new DeviceLoginFragment(), bundle);
                    } else {
                        DeviceLoginFragment fragment = new DeviceLoginFragment();
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, fragment, null);
                    }
                    break;
                case F_CLIENT_MANAGEMENT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new NewClientListFragment(), null);
                    break;

                case F_PARENT_CONTROL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ParentControlFragment(), null);
                    break;
                case F_NETWORK_SPEED_TEST:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SpeedMeasurementFragment(), null);
                    break;
                case F_HEALTH_SAVING:
                    // Starts from an empty bundle so the "status" flag below always has somewhere
                    // to go. When the caller sent a "bundle" extra, that bundle is used instead
                    // and the flag is written into it, next to the caller's own keys.
                    Bundle bundle = new Bundle();
                    if (getIntent().getBundleExtra("bundle") != null) {
                        bundle = getIntent().getBundleExtra("bundle");
                    }
                    // "status" is the inverse of the router's signal enhancement setting. If the
                    // session's WiFi info reports "ON", status is false. If it reports anything
                    // else, such as "OFF", or there is no WiFi info yet, status is true. So a
                    // session that has not loaded WiFi info opens the screen with status=true.
                    if (RouterSession.getInstance().getWifiInfo() != null && "ON".equals(RouterSession.getInstance().getWifiInfo().getWIFISignalEnhancement())) {
                        bundle.putBoolean("status", false);
                    } else {
                        bundle.putBoolean("status", true);
                    }
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new HealthSavingFragment(), bundle);
                    break;
                case F_GUEST_NETWORK:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new VistorSettingFrament(), null);
                    break;
                case F_EXAMINATION:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ExaminationFragment(), null);
                    break;
                case F_ROUTER_INFO:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingRouterInfoFragment(), null);
                    break;
                case F_ADMIN_MANAGEMENT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingAdminPasswordFragment(), null);
                    break;
                case F_FIRMWARE_UPDATE:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new FwUpdateInfoFragment(), null);
                    break;
                case F_FAULT_DIAGNOSIS:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new FaultDiagnosisFragment(), null);
                    break;
                case F_FAQ:
                    // The intent's "bundle" extra is passed straight through, so
                    // CommonWebViewFragment gets null arguments when the caller sent none.
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new CommonWebViewFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_ACCOUNT_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountSettingFragment(), null);
                    break;
                case F_MY_MARKET:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new MyMarketFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_MYADDRESS_EDIT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new MyAddressEditFragment(), null);
                    break;
                case F_STORAGE_MANAGE:
                    // Logs through the application context rather than this activity, then shows
                    // the screen. The event is recorded even if the screen later fails to load
                    // data.
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "STORAGE_CLICK");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new StorageAndPhoneManageFragment(), null);
                    break;
                case F_TIME_REBOOT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new RouterTimeRebootFragment(), null);
                    break;
                case F_RENAME_ROUTER:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingRouterRenameFragment(), null);
                    break;
                case F_CREDITS_DETAIL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new CreditsDetailFragment(), null);
                    break;
                case F_NETWORK_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new NetworkSettingFragment(), null);
                    break;
                case F_LAN_IP_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingLanIPFragment(), null);
                    break;
                case F_K_CODE_VERIFY:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new KcodeFragment(), null);
                    break;
                case F_UNBIND_ACCOUNT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingUnBindAccountFragment(), null);
                    break;
                case F_CLIENT_SETTING:
                    // May be null when the caller sent no "bundle" extra. ClientSettingFragment
                    // then starts with no arguments.
                    Bundle clientBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ClientSettingFragment(), clientBundle);
                    break;

                case F_ACCOUNT_DETAIL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountUserDetailFragment(), null);
                    break;
                case F_ACCOUNT_UNBIND_ROUTER_LIST:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountUnBindRouterFragment(), null);
                    break;

                case F_ACCOUNT_LOGIN:
                    // Hands off to AccountActivity, then finishes this activity at once so an
                    // empty delegate is not left on the task's back stack.
                    startActivity(new Intent(this, AccountActivity.class));
                    finish();
                    break;
                case F_COMMON_WEBVIEW:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new CommonWebViewFragment(), getIntent().getBundleExtra("bundle"));
                    break;

                case F_WIRELESS_EXTEND:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WirelessExpandFragment(), null);
                    break;

                case F_ACCOUNT_MESSAGE_CENTER:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new NewMessageCenterFragment(), null);
                    break;
                case F_ABOUT_US:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountAboutUsFragment(), null);
                    break;

                case F_MYGIFT:
                    // Passed as is. A missing extra gives MyGiftFragment null arguments.
                    Bundle giftBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new MyGiftFragment(), giftBundle);
                    break;

                case F_WIRELESS_CHANNEL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WirelessChannelFragment(), null);
                    break;

                case F_NICKNAME_EDIT:
                    // Replacing args means the byWebview and byCommunity flags set above are
                    // dropped whenever a "bundle" extra exists, unless the caller's bundle carries
                    // them itself. Example: with byWebview=true and no bundle, the fragment sees
                    // byWebview=true. With a bundle that lacks that key, the flag is absent.
                    if (getIntent().getBundleExtra("bundle") != null) {
                        args = getIntent().getBundleExtra("bundle");
                    }
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new NicknameEditFragment(), args);
                    break;

                case F_GENDER_EDIT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new GenderEditFragment(), null);
                    break;
                case F_ADD_ADDRESS:
                    // Same rule as F_NICKNAME_EDIT: the caller's bundle, if any, wins over the
                    // flags in args.
                    if (getIntent().getBundleExtra("bundle") != null) {
                        args = getIntent().getBundleExtra("bundle");
                    }
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AddAddressFragment(), args);
                    break;
                case F_FRAGMENT__EDIT_ACCOUNT_PASSWORD:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountEditPasswordFragment(), null);
                    break;
                case F_MORE_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new MoreSettingFragment(), null);
                    break;
                case F_SCORE_RULES:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ScoreRulesFragment(), null);
                    break;
                case F_PURCHASE_AGREEMENT:
                    FragmentStackUtils.replaceFragment(this,
                            R.id.rootView, new PurchaseAgreementFragment(), null);
                    break;
                case F_CONFIRM_PAY:
                    // Passed through unchanged. ConfirmPayFragment gets null arguments when the
                    // extra is missing.
                    Bundle confirmBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ConfirmPayFragment(), confirmBundle);
                    break;
                case F_DEVICE_ONLINE_REPORT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new TerminalOnlineFragment(), null);
                    break;
                case F_WIFI_REBOOT_ONTIME:
                    // Passed through unchanged, like the other cases that read the "bundle" extra
                    // into a local first.
                    Bundle rebootBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WifiOnTimeRebootFragment(), rebootBundle);
                    break;
                case F_ALBUM_PICK:
                    Bundle albumBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AlbumPickFragment(), albumBundle);
                    break;
                case F_WIFI_POWER:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WifiPowerFragment(), null);
                    break;
                case F_ROUTER_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new RouterSettingFragment(), null);
                    break;
                case F_ROUTER_REBOOT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingRouterRebootFragment(), null);
                    break;
                case F_INTERNET_SETTING:
                    // The intent's "bundle" extra becomes the arguments directly and may be null.
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingNetworkFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_LIGHT_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingLightFragment(), null);
                    break;
                case F_SLEEP_ONTIME:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SleepOnTimeFragment(), null);
                    break;
                case F_ALBUM_CHOOSE:
                    Bundle albumChooseBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new AlbumChooseFragment(), albumChooseBundle);
                    break;
                case F_ME_BOUGHT_SERVICE:
                    Bundle meGamePurchaeBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new MeGamePurchaeServiceFragment(), meGamePurchaeBundle);
                    break;
                case F_PHOTOS_CHOOSE:
                    Bundle photoBundle = getIntent().getBundleExtra("bundle");
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new PhotosChooseFragment(), photoBundle);
                    break;
                case F_FIRMWARE_UPDATING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new FirmwareUpdateFragment(), null);
                    break;
                case F_SIGN_IN_FOR_TREASURE:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SignInForTreasureFailFragment(), null);
                    break;
                case F_TRANSFORM_LIST:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new StorageTransferListFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_STORAGE_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new StorageSettingFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_IMAGE_BY_DATE:
                    // Both branches pass the same thing: the extra when present, null otherwise.
                    // The check does not change the outcome.
                    if (getIntent().getBundleExtra("bundle") != null) {
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, new ImagesByDateFragment(), getIntent().getBundleExtra("bundle"));
                    } else {
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, new ImagesByDateFragment(), null);
                    }
                    break;
                case F_BROWSE_FILE:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new BrowseFileFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_BROWSE_PHOTO:
                    // As with F_IMAGE_BY_DATE, both branches give BrowsePhotoFragment the extra or
                    // null.
                    if (getIntent().getBundleExtra("bundle") != null) {
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, new BrowsePhotoFragment(), getIntent().getBundleExtra("bundle"));
                    } else {
                        FragmentStackUtils.replaceFragment(this, R.id.rootView, new BrowsePhotoFragment(), null);
                    }
                    break;
                case F_SAT_ROUTER_LIST:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SatRouterListFragment(), null);
                    break;
                case F_FIRMWARE_ASSISTANT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new UpgradeAssistantFragment(), null);
                    break;
                case F_SHARED_SETTING:
                    // The shared WiFi screens from here through F_TRIAL_COUPON pass the intent's
                    // "bundle" extra through unchanged when they take arguments, so each may
                    // receive null.
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedSettingFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_SHARED_NETWORK_NAME:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedSetNameFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_SEEK_LIMIT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedWifiSeekFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_WALLET_NEW:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WalletNewFragment(), null);
                    break;
                case F_WITHDRAW_TO_WX:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedWithdrawInputFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_WITHDRAW_TO_WX_SUCCESS:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedWithdrawSuccessFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_WITHDRAW_TO_WX_FAIL:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedWithdrawFailFragment(), null);
                    break;
                case F_BIND_WX_ACCOUNT:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedBindWxAccountFragment(), null);
                    break;
                case F_CONFIRM_BINDING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedConfirmBindingFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_BIND_TO_WX_SUCCESS:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SharedBindWxSuccessFragment(), null);
                    break;
                case F_WHITE_LIST:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new WhiteListFragment(), null);
                    break;
                case F_EXTENDER_ADMIN_SETTING:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ExtenderSettingAdminPasswordFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_EXTENDER_WIRELESS_EXTEND:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new ExtenderWirelessExtendFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                case F_EXTENSION_INFO:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingExtensionInfoFragment(), null);
                    break;
                case F_TRIAL_COUPON:
                    FragmentStackUtils.replaceFragment(this, R.id.rootView, new GameTrailCouponFragment(), getIntent().getBundleExtra("bundle"));
                    break;
                // Any id with no matching case, including -1 from a missing extra, adds no
                // fragment. The activity then shows the empty activity_base layout.
                default:
                    break;
            }
        }
    }

    /**
     * Back is never passed to the platform default. Every branch either hands the press to the top
     * fragment, posts an event, or pops through FragmentStackUtils.goBack. Branches are tested in
     * order and the first instanceof match wins, so a fragment class that extends one listed
     * earlier takes that earlier branch. A null top fragment matches nothing and falls to the
     * final goBack.
     */
    @Override
    public void onBackPressed() {
        // The fragment now on top of the stack, which may be one pushed after the screen that
        // showShowFragmentForType first added.
        Fragment fragment = FragmentStackUtils.getTopFragment(this);
        // These two screens do not pop directly. Back only posts a BackPressedEvent, and whichever
        // subscriber handles it decides whether to leave.
        if (fragment instanceof WirelessChannelFragment || fragment instanceof ApListFragment) {
            EventBus.getDefault().post(new BackPressedEvent());
        } else if (fragment instanceof CommonWebViewFragment) {
            ((CommonWebViewFragment) fragment).handleBack();
        } else if (fragment instanceof FirmwareUpdateFragment){
            // Leaving is allowed only while the static FirmwareUpdateFragment.upgradeLocked flag
            // is true. Otherwise the press is swallowed and a toast tells the user to wait until
            // the firmware upgrade finishes.
            if(FirmwareUpdateFragment.upgradeLocked){
                FragmentStackUtils.goBack(this);
            }else{
                DeviceUtils.showToast(this,"正在进行固件升级，完成后才能退出");
            }
        } else if (fragment instanceof DeviceLoginFragment) {
            // Clears the static RouterLoginFlow.guideLaunched flag before the login screen is
            // popped, so any later check of that flag sees false.
            RouterLoginFlow.guideLaunched = false;
            FragmentStackUtils.goBack(this);
        } else if (fragment instanceof StorageManageFragment) {
            ((StorageManageFragment) fragment).handleBack();
        } else if (fragment instanceof AccountLoginFragment) {
            ((AccountLoginFragment) fragment).showUnfinishedFailure();
        } else if (fragment instanceof AlbumPickFragment) {
            ((AlbumPickFragment) fragment).cancelPick();
        } else if (fragment instanceof AlbumShowFragment) {
            // The shown image item is posted before the pop, so the screen underneath receives the
            // selection as this one closes.
            EventBus.getDefault().post(new ImageSelectedEvent(((AlbumShowFragment) fragment).imageItem));
            FragmentStackUtils.goBack(this);
        } else if (fragment instanceof RouterTimeRebootFragment) {
            ((RouterTimeRebootFragment) fragment).onBackPressed();
        } else if (fragment instanceof AddAddressFragment) {
            ((AddAddressFragment) fragment).handleBack();
        } else if (fragment instanceof MyAddressEditFragment) {
            ((MyAddressEditFragment) fragment).goBack();
        } else if (fragment instanceof AccountUserDetailFragment) {
            ((AccountUserDetailFragment) fragment).handleBackPress();
        } else if (fragment instanceof WifiOnTimeRebootFragment) {
            ((WifiOnTimeRebootFragment) fragment).handleBack();
        } else if (fragment instanceof TextSelectedFragment) {
            ((TextSelectedFragment) fragment).closePage();
        } else if (fragment instanceof VistorSettingFrament) {
            ((VistorSettingFrament) fragment).handleBack();
        } else if (fragment instanceof SharedWifiSeekFragment) {
            // Pops directly, which is the same result as the final else branch.
            FragmentStackUtils.goBack(this);
        } else if (fragment instanceof SharedBindWxSuccessFragment) {
            // Announces the successful binding before leaving, so subscribers can refresh their
            // state as the success screen closes.
            EventBus.getDefault().post(new BindWxSuccessEvent());
            FragmentStackUtils.goBack(this);
        } else if (fragment instanceof WhiteListFragment) {
            ((WhiteListFragment) fragment).handleBack();
        } else if (fragment instanceof WhiteListChooseFragment) {
            ((WhiteListChooseFragment) fragment).closePage();
        } else if (fragment instanceof NewMessageCenterFragment) {
            ((NewMessageCenterFragment) fragment).onBackPressed();
        } else if (fragment instanceof CommentAndReplyListFragment) {
            ((CommentAndReplyListFragment) fragment).handleBack();
        } else if (fragment instanceof TerminalOnlineFragment) {
            ((TerminalOnlineFragment) fragment).handleBack();
        } else if (fragment instanceof TerminalOnlineChooseFragment) {
            ((TerminalOnlineChooseFragment) fragment).goBack();
        } else if (fragment instanceof BrowseFileFragment) {
            ((BrowseFileFragment) fragment).goBack();
        } else if(fragment instanceof StorageTransferListFragment){
            ((StorageTransferListFragment) fragment).handleBackPressed();
        }else if(fragment instanceof ImagesByDateFragment){
            ((ImagesByDateFragment) fragment).handleBack();
        } else if(fragment instanceof ExtenderWirelessExtendFragment){
            ((ExtenderWirelessExtendFragment) fragment).backToPrevious();
        } else if(fragment instanceof ExtenderSettingAdminPasswordFragment){
            ((ExtenderSettingAdminPasswordFragment) fragment).exitIfNotAutoConfig();
        } else if(fragment instanceof UpgradeAssistantFragment){
            ((UpgradeAssistantFragment)fragment).cancelUpgrade();
        }
        else {
            // Any other fragment, or none, is popped through FragmentStackUtils so stack
            // bookkeeping stays in one place.
            FragmentStackUtils.goBack(this);
        }
    }

    /**
     * A public entry point for code holding a DelegateActivity, such as hosted fragments, to
     * change the status bar colour by resource id.
     */
    public void setStatusBarBg(int colorResId) {
        setStatusBarColorRes(colorResId);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register call in onCreate. Without it EventBus would
        // keep a reference to the destroyed activity and keep delivering events to it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Each DelegateActivity registered at that moment finishes, not just
     * the one that posted, because every registered subscriber gets the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        finish();
    }

    /**
     * Forwards the event's int value to onTabSelected on the main thread. Like the other
     * subscribers, it fires in every registered instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntValueEvent intVauleEvent) {
        onTabSelected(intVauleEvent.getValue());
    }

    /**
     * Shows a system notification built from the event's title and content, using this activity as
     * the context. The same event is delivered to each registered instance, so more than one open
     * DelegateActivity can each show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindDeviceEvent event) {
        NotificationHelper.getInstance().showNotification(this, event.getTitle(), event.getContent(), false);
    }

    /**
     * Works like the CloseEvent handler: any FinishEvent closes every registered instance on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    /**
     * Switches rootView between drawing under the status bar (transparent=true, fitsSystemWindows
     * off) and being inset below it (false). Call it only after onCreate, because rootView comes
     * from the content layout.
     */
    public void changeStatusBar(boolean transparent) {
        findViewById(R.id.rootView).setFitsSystemWindows(!transparent);
        // The style changes after the inset flag, so the container and the bar agree when the next
        // layout pass runs.
        setStatusBarStyle(transparent);
        if (!transparent) {
            // Only when leaving transparent mode: clears every system UI visibility flag by
            // setting SYSTEM_UI_FLAG_VISIBLE, undoing layout or fullscreen flags set earlier.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

}
