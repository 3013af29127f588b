/*
 * Shows and edits the router's WiFi names, passwords and band switches, either as a settings page
 * or as the last step of a setup guide, and submits changes through WifiSettingsPresenter.
 * initData reads the arguments and picks the mode: the guide path builds a save-only form in
 * setupSaveMode, while the settings path snapshots the session's WiFi info, asks the presenter to
 * reload it and lays out merged, per-band or single-band views from the switches. Saving goes
 * through saveWifiConfig or submitWifiSettings, and the presenter answers through the LoadingView
 * and ManyOptionCallback methods. On success onSelect writes the submitted values into
 * RouterSession's WiFi info and then hands off to RebootManager to wait for the router and rejoin
 * it. The session's WiFi bean is the state shared by the layout, compare and save methods, and
 * per-field emptiness flags keep the finish button enabled while any shown field has text.
 */
package com.quarinor.zlapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.RouterGuideActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.GuideSkippedEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.WifiSettingsPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ManyOptionCallback;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.TitleField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays three roles at once: LoadingView maps progress calls to BaseFragment's dialog,
 * ManyOptionCallback receives the presenter's save, timeout, confirm and admin password results,
 * and the switch listener reshapes the form when any of the four setting bars is toggled.
 */
public class SettingWifiFragment extends BaseFragment implements LoadingView, ManyOptionCallback,
        SwitchView.OnSwitchStatusChangeListener {

    public static final String TAG = "SettingWifiFragment";
    public static final int TYPE_WIFI_SETTING = 11;
    public static final int TYPE_WIFI_GUIDE = 12;
    /**
     * BAND_UNKNOWN means the phone's current network matched neither band. reconnectDevice then
     * marks the session not ready and skips the reconnect.
     */
    private static final int BAND_UNKNOWN = -1;
    private static final int BAND_24G = 2;
    private static final int BAND_5G = 5;
    private TitleField tfPassword24g;
    private TitleField tfPassword5g;
    private TitleField tfPassword;
    private TitleField tfPasswordGuide;
    private LinearLayout llWifiBg;
    private LinearLayout llWifi24g;
    private LinearLayout llMerge;
    private LinearLayout llWifi5g;
    private LinearLayout llWifi;
    private LinearLayout llWifiGuide;
    private LinearLayout llFinishButton;
    private ScrollView svWifiSetting;
    private Button btFinish;
    private ImageView ivGuide;
    private RelativeLayout rlGuide;
    /**
     * Kept after initData because submitWifiSettings reads the network values (connection type,
     * dial account, static addresses) out of these arguments when the guide finally submits.
     */
    private Bundle args;
    /**
     * True when the fragment runs as the setup guide step; it selects the save-only layout, the
     * finish button flow, the guide reboot path in onSelect and the failure page in the error
     * callbacks.
     */
    private boolean fromSettingGuideAdmin;
    private String adminPassword;
    /**
     * When true, password fields are prefilled with adminPassword. initData clears it on a retry
     * after a failed WiFi setting, so a second attempt shows the router's stored passwords
     * instead.
     */
    private boolean applyAdminPasswordToWifi;
    /**
     * Set from the arguments on a retry; it skips the admin password step in onClick and makes
     * submitWifiSettings read the network values from the top-level arguments rather than the
     * nested bundle.
     */
    private boolean isWifiSettingFail;
    private WifiSettingsPresenter wifiSettingsPresenter;
    /**
     * One of the BAND_ values, filled once in initData for local sessions and handed to
     * reconnectDevice in onSelect to choose which network the phone rejoins.
     */
    private int currentBand;
    /**
     * Band on-states as first laid out; onClick compares them with the current switches to learn
     * whether a band was turned on by this save.
     */
    private boolean was24gOn;
    private boolean was5gOn;
    /**
     * These six flags mirror whether each visible text field is empty. The text listeners update
     * one flag each and recompute the finish button, so the button stays enabled while at least
     * one shown field has text.
     */
    private boolean nameEmpty;
    private boolean passwordEmpty;
    private boolean name24gEmpty;
    private boolean password24gEmpty;
    private boolean name5gEmpty;
    private boolean password5gEmpty;
    private SettingBar sbMerge;
    private SettingBar sb24gSwitch;
    private SettingBar sb5gSwitch;
    private SettingBar sbSwitch;
    private TitleField tfName24g;
    private TitleField tfName5g;
    private TitleField tfName;
    private TitleField tfNameGuide;
    private Handler handler = new Handler(Looper.getMainLooper());
    // while true, the merge view switch refills the fields from the router's WiFi info
    private boolean fillContent = true;
    /**
     * Set in onClick just before saving and read in onSelect, where a recorded module point is
     * sent only when the save turned a band on.
     */
    private boolean wifiSwitchedOn = false;
    /**
     * Seven-slot snapshot of the WiFi info used by isWifiChanged: 0 SmartConn, 1 2.4G status, 2
     * SSID, 3 2.4G password, 4 5G status, 5 5G SSID, 6 5G password. Passwords are stored in the
     * bean's Base64 form, which is why isWifiChanged encodes the typed passwords before comparing.
     */
    private String[] initialWifiState = new String[7];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_setting_wifi, container, false));
    }

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_PAGE_ENTER");
        super.bindViews(view);
        rlGuide = (RelativeLayout) view.findViewById(R.id.rl_guide);
        llWifiBg = (LinearLayout) view.findViewById(R.id.ll_wifi_bg);
        llMerge = (LinearLayout) view.findViewById(R.id.ll_merge);
        sbMerge = (SettingBar) view.findViewById(R.id.sb_merge);
        sb24gSwitch = (SettingBar) view.findViewById(R.id.sb_24g_switch);
        tfName24g = (TitleField) view.findViewById(R.id.tf_name_24g);
        tfPassword24g = (TitleField) view.findViewById(R.id.tf_password_24g);
        sb5gSwitch = (SettingBar) view.findViewById(R.id.sb_5g_switch);
        tfName5g = (TitleField) view.findViewById(R.id.tf_name_5g);
        tfPassword5g = (TitleField) view.findViewById(R.id.tf_password_5g);
        sbSwitch = (SettingBar) view.findViewById(R.id.sb_switch);
        tfName = (TitleField) view.findViewById(R.id.tf_name);
        tfPassword = (TitleField) view.findViewById(R.id.tf_password);
        llWifi24g = (LinearLayout) view.findViewById(R.id.ll_wifi_24g);
        llWifi5g = (LinearLayout) view.findViewById(R.id.ll_wifi_5g);
        llWifi = (LinearLayout) view.findViewById(R.id.ll_wifi);
        llFinishButton = (LinearLayout) view.findViewById(R.id.finish_button);
        llWifiGuide = (LinearLayout) view.findViewById(R.id.ll_wifi_guide);
        tfNameGuide = (TitleField) view.findViewById(R.id.tf_name_guide);
        tfPasswordGuide = (TitleField) view.findViewById(R.id.tf_password_guide);
        btFinish = (Button) view.findViewById(R.id.bt_finish);
        ivGuide = (ImageView) view.findViewById(R.id.iv_guide);
        svWifiSetting = (ScrollView) view.findViewById(R.id.sv_wifi_setting);
        // Extension sessions tag both band name fields; the names typed there are saved with an
        // "_EX" suffix and shown without it, see saveWifiConfig and updateMergeViews.
        if (RouterSession.getInstance().isExtension()) {
            tfName24g.showExtraTag();
            tfName5g.showExtraTag();
        }
    }

    /**
     * Guide layout for a dual-band router whose merged mode is on and cannot be changed: one name
     * and one password cover both bands, and the switch is hidden so the band is always submitted
     * as on. The password is the admin password when applyAdminPasswordToWifi is set, otherwise
     * the decoded stored 2.4G password; if neither applies the field keeps what it had.
     */
    private void setupMergedWifiView() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            llWifi.setVisibility(View.VISIBLE);
            sbSwitch.hideSwitch();
            llWifi24g.setVisibility(View.GONE);
            llWifi5g.setVisibility(View.GONE);
            tfName.setContent(bean.getSSID());
            if (applyAdminPasswordToWifi) {
                tfPassword.setContent(adminPassword);
            } else if (!TextUtils.isEmpty(bean.getPassword_24G())) {
                tfPassword.setContent(new String(Base64Codec.decode(bean.getPassword_24G())));
            }
            // Seeds the flags from the prefilled values. Example: name "Home" with an empty
            // password gives nameEmpty false and passwordEmpty true, so the button is enabled;
            // only both empty disables it.
            nameEmpty = tfName.getContent().isEmpty();
            passwordEmpty = tfPassword.getContent().isEmpty();
            btFinish.setEnabled(!nameEmpty || !passwordEmpty);

            // Each listener refreshes only its own flag and then recomputes the shared rule, so
            // the two flags must both be seeded above before the user types.
            tfName.setTextChangeListener(new TitleField.TextChangeListener() {
                @Override
                public void beforeChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {
                    nameEmpty = s.toString().isEmpty();
                    btFinish.setEnabled(!nameEmpty || !passwordEmpty);
                }

                @Override
                public void afterChanged(Editable s) {
                }
            });
            tfPassword.setTextChangeListener(new TitleField.TextChangeListener() {
                @Override
                public void beforeChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onChanged(CharSequence s, int start, int before, int count) {
                    passwordEmpty = s.toString().isEmpty();
                    btFinish.setEnabled(!nameEmpty || !passwordEmpty);
                }

                @Override
                public void afterChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Builds the guide's save-only form in one of three layouts, chosen from the session's WiFi
     * info: merged single pair, single-band guide pair, or both band pairs. Nothing is shown when
     * the info is missing. The common tail swaps the top-right save action for a full-width finish
     * button.
     */
    private void setupSaveMode() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            // Hidden first so that only setupMergedWifiView can show it again; shownGuideField
            // later uses this visibility to learn which pair the user saw.
            llWifi.setVisibility(View.GONE);

            // A router reporting SmartConn "ON" together with isNotSupportSmartConnSet keeps its
            // bands merged, so the single merged pair is the only layout offered.
            if ("ON".equals(bean.getSmartConn()) && bean.isNotSupportSmartConnSet()) {
                setupMergedWifiView();
            } else {
                // Single-band router: the dedicated guide pair is used and both band sections are
                // hidden. Password precedence matches setupMergedWifiView: admin password first,
                // then the decoded stored 2.4G password.
                if (!bean.isSupport5G()) {
                    tfNameGuide.setContent(bean.getSSID());
                    if (applyAdminPasswordToWifi) {
                        tfPasswordGuide.setContent(adminPassword);
                    } else if (!TextUtils.isEmpty(bean.getPassword_24G())) {
                        tfPasswordGuide.setContent(new String(Base64Codec.decode(bean.getPassword_24G())));
                    }
                    llWifi24g.setVisibility(View.GONE);
                    llWifi5g.setVisibility(View.GONE);
                    llWifiGuide.setVisibility(View.VISIBLE);
                    nameEmpty = tfNameGuide.getContent().isEmpty();
                    passwordEmpty = tfPasswordGuide.getContent().isEmpty();
                    // Same rule as the listeners below written the other way round: !(a && b)
                    // equals !a || !b, so the button is disabled only when both guide fields are
                    // empty.
                    btFinish.setEnabled(!(nameEmpty && passwordEmpty));
                    tfNameGuide.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            nameEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(!nameEmpty || !passwordEmpty);
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                    tfPasswordGuide.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            passwordEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(!nameEmpty || !passwordEmpty);
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                } else {
                    // Dual-band router without forced merge: both band pairs are filled and shown,
                    // and their switches are hidden so both bands are submitted as on.
                    fillBandFields();
                    sb24gSwitch.hideSwitch();
                    sb5gSwitch.hideSwitch();
                    llWifi24g.setVisibility(View.VISIBLE);
                    llWifi5g.setVisibility(View.VISIBLE);
                    llWifiGuide.setVisibility(View.GONE);

                    name24gEmpty = tfName24g.getContent().isEmpty();
                    password24gEmpty = tfPassword24g.getContent().isEmpty();
                    name5gEmpty = tfName5g.getContent().isEmpty();
                    password5gEmpty = tfPassword5g.getContent().isEmpty();
                    // Enabled while any of the four band fields has text. Example: only the 5G
                    // password filled gives false for password5gEmpty, so the negated conjunction
                    // is true and the button is enabled.
                    btFinish.setEnabled(!(name24gEmpty && password24gEmpty && name5gEmpty && password5gEmpty));

                    tfName24g.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            name24gEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(
                                    !(name24gEmpty && password24gEmpty && name5gEmpty && password5gEmpty));
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                    tfPassword24g.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            password24gEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(
                                    !(name24gEmpty && password24gEmpty && name5gEmpty && password5gEmpty));
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                    tfName5g.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            name5gEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(
                                    !(name24gEmpty && password24gEmpty && name5gEmpty && password5gEmpty));
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                    tfPassword5g.setTextChangeListener(new TitleField.TextChangeListener() {
                        @Override
                        public void beforeChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void onChanged(CharSequence s, int start, int before, int count) {
                            password5gEmpty = s.toString().isEmpty();
                            btFinish.setEnabled(
                                    !(name24gEmpty && password24gEmpty && name5gEmpty && password5gEmpty));
                        }

                        @Override
                        public void afterChanged(Editable s) {
                        }
                    });
                }
            }
            // Shared tail for all three layouts: the merge row and the action bar's save text are
            // hidden, and the finish button, relabelled save_config, routes clicks to onClick's
            // bt_finish case.
            llFinishButton.setVisibility(View.VISIBLE);
            llMerge.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            btFinish.setVisibility(View.VISIBLE);
            btFinish.setText(R.string.save_config);
            btFinish.setOnClickListener(this);
        }
    }

    /**
     * Fills both band pairs for the dual-band guide layout. Here the stored password wins and the
     * admin password is used only when the stored one is null or empty and
     * applyAdminPasswordToWifi is set; otherwise an empty field results.
     */
    private void fillBandFields() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            tfName24g.setContent(bean.getSSID());
            tfPassword24g.setContent(
                bean.getPassword_24G() == null || bean.getPassword_24G().isEmpty()
                    ? (applyAdminPasswordToWifi ? adminPassword : "")
                    : new String(Base64Codec.decode(bean.getPassword_24G())));
            // The 5G name gets a "_5G" suffix unless it already contains "5G". Example: "Home"
            // becomes "Home_5G", while "Home5G" and "Home_5G" are kept as they are.
            if (bean.getSSID_5G().contains("5G")) {
                tfName5g.setContent(bean.getSSID_5G());
            } else {
                tfName5g.setContent(bean.getSSID_5G() + "_5G");
            }

            tfPassword5g.setContent(
                bean.getPassword_5G() == null || bean.getPassword_5G().isEmpty()
                    ? (applyAdminPasswordToWifi ? adminPassword : "")
                    : new String(Base64Codec.decode(bean.getPassword_5G())));
        }
    }

    /**
     * Reads the arguments, sets up the action bar, the switch listeners, the presenter and the
     * EventBus subscription, then builds the guide or settings layout. The presenter is created
     * before either layout so later clicks and callbacks always find it.
     */
    @Override
    protected void initData() {
        super.initData();
        args = getArguments();
        if (args != null) {
            fromSettingGuideAdmin = args.getBoolean("fromSettingGuideAdmin", false);
            applyAdminPasswordToWifi = args.getBoolean("ApplyAdminPasswordToWifi", false);
            adminPassword = args.getString("adminPassword", "");
            isWifiSettingFail = args.getBoolean("isWifiSettingFail", false);
            // A retry after a failed WiFi setting must not prefill the admin password again, so
            // this overrides whatever the arguments asked for.
            if (isWifiSettingFail) {
                applyAdminPasswordToWifi = false;
            }
        }
        titleView.setText(R.string.wifi_setting);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        sbMerge.setOnSwitchStatusChangeListener(this);
        sb24gSwitch.setOnSwitchStatusChangeListener(this);
        sb5gSwitch.setOnSwitchStatusChangeListener(this);
        sbSwitch.setOnSwitchStatusChangeListener(this);
        wifiSettingsPresenter = new WifiSettingsPresenter(this, this);
        // Registration here pairs with the unregister in onDestroy; between the two,
        // ReconnectCompleteEvent reaches onEventMainThread.
        EventBus.getDefault().register(this);

        // When the page was opened from ExaminationFragment, the presenter is told to track this
        // change, and the same test decides the success and failure analytics events in onSelect,
        // onLevelChange and onEnd.
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            wifiSettingsPresenter.enablePhyTracking();
        }

        // Guide mode recolours the action bar to white with orange accents before building the
        // save-only form.
        if (fromSettingGuideAdmin) {
            setActionBarColor(R.color.white);
            titleView.setTextColor(getResources().getColor(R.color.black));
            rightTextView.setTextColor(getResources().getColor(R.color.theme_orange));
            backButton.setImageResource(R.mipmap.icon_back_orange);

            setupSaveMode();
        } else {
            // The snapshot and the first layout use the session's cached info at once;
            // loadWifiInfo asks the presenter for fresh info, and onWifiInfoLoaded repeats the
            // snapshot and layout with it.
            saveWifiSnapshot();
            wifiSettingsPresenter.loadWifiInfo();

            // Raised only around initSwitchStates so its updateMergeViews call fills every field
            // from the bean; cleared afterwards so later toggles of the merge switch keep what the
            // user typed.
            fillContent = true;
            llWifiBg.setBackgroundResource(R.color.bg_gray);
            initSwitchStates();
            fillContent = false;
        }

        // On a remote-only session currentBand stays 0. That is harmless because the remote path
        // in onSelect never calls reconnectDevice.
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            currentBand = detectCurrentBand();
        }
    }

    /**
     * 首次进入，保存WIFI的初始状态
     */
    private void saveWifiSnapshot() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            initialWifiState[0] = bean.getSmartConn();
            initialWifiState[1] = bean.getSTATUS();
            initialWifiState[2] = bean.getSSID();
            initialWifiState[3] = bean.getPassword_24G();
            initialWifiState[4] = bean.getSTATUS_5G();
            initialWifiState[5] = bean.getSSID_5G();
            initialWifiState[6] = bean.getPassword_5G();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets every switch and section from the session's WiFi info. The single sbSwitch always
     * reflects the 2.4G state, because it controls both the single-band layout and the merged
     * layout on dual-band routers.
     */
    private void initSwitchStates() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            // On a router that cannot change merging while it is on, the merge bar's click is
            // replaced by a message dialog, so the user cannot turn merging off.
            if (bean.isNotSupportSmartConnSet() && "ON".equals(bean.getSmartConn())) {
                sbMerge.setCoverClick(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.getInstance().showMessageDialogWithTwoIds((Context) getActivity(),
                                R.string.double_frequency_merge_not_set,
                                com.quarinor.communitynative.R.string.sure, (TipDialog2.ClickListener) null);
                    }
                });
            }
            // 10 is the value onSwitchStatusChange reads as on, 11 is passed for off.
            sbSwitch.applySwitchStatus(bean.is24GWifiOn() ? 10 : 11);
            sbSwitch.updateLongLine();
            was24gOn = bean.is24GWifiOn();
            updateBandViews(bean.is24GWifiOn(), sbSwitch, tfName, tfPassword);
            // Single-band router: the merge row and both band sections are hidden and the single
            // pair is filled directly, decoding the stored password when there is one.
            if (!bean.isSupport5G()) {
                tfName.setContent(bean.getSSID());
                tfPassword.setContent(bean.getPassword_24G() != null
                    ? new String(Base64Codec.decode(bean.getPassword_24G()))
                    : "");
                llMerge.setVisibility(View.GONE);
                llWifi24g.setVisibility(View.GONE);
                llWifi5g.setVisibility(View.GONE);
                llWifi.setVisibility(View.VISIBLE);
            } else {
                // The merge row appears only when the router reports any SmartConn value; an empty
                // value means no merge option, and saveWifiConfig then sends "" instead of "OFF".
                boolean support = !TextUtils.isEmpty(bean.getSmartConn());
                if (support) {
                    llMerge.setVisibility(View.VISIBLE);
                    sbMerge.applySwitchStatus("ON".equals(bean.getSmartConn()) ? 10 : 11);
                    sbMerge.updateLongLine();
                } else {
                    llMerge.setVisibility(View.GONE);
                }
                sb24gSwitch.applySwitchStatus(bean.is24GWifiOn() ? 10 : 11);
                sb24gSwitch.updateLongLine();
                sb5gSwitch.applySwitchStatus(bean.is5GWifiOn() ? 10 : 11);
                sb5gSwitch.updateLongLine();
                was5gOn = bean.is5GWifiOn();
                // Picks merged or per-band sections first, then shows or hides each band's fields
                // by its own switch.
                updateMergeViews("ON".equals(bean.getSmartConn()));
                updateBandViews(bean.is24GWifiOn(), sb24gSwitch, tfName24g, tfPassword24g);
                updateBandViews(bean.is5GWifiOn(), sb5gSwitch, tfName5g, tfPassword5g);
            }
        }
    }

    /**
     * Switches between the merged single pair and the per-band pairs, and while fillContent is set
     * fills all six fields from the bean. On extension sessions the last three characters of each
     * name are cut off. Example: "Home_EX" is shown as "Home", which saveWifiConfig turns back
     * into "Home_EX".
     */
    private void updateMergeViews(boolean state) {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            if (fillContent) {
                tfName.setContent(bean.getSSID());
                tfPassword.setContent(bean.getPassword_24G() != null
                    ? new String(Base64Codec.decode(bean.getPassword_24G()))
                    : "");
                tfName24g.setContent(RouterSession.getInstance().isExtension()
                    ? bean.getSSID().substring(0, bean.getSSID().length() - 3)
                    : bean.getSSID());
                tfPassword24g.setContent(bean.getPassword_24G() != null
                    ? new String(Base64Codec.decode(bean.getPassword_24G()))
                    : "");
                tfName5g.setContent(RouterSession.getInstance().isExtension()
                    ? bean.getSSID_5G().substring(0, bean.getSSID_5G().length() - 3)
                    : bean.getSSID_5G());
                tfPassword5g.setContent(bean.getPassword_5G() != null
                    ? new String(Base64Codec.decode(bean.getPassword_5G()))
                    : "");
            }
            // state is the merge switch: on shows only the merged pair, off shows both band
            // sections.
            if (state) {
                llWifi24g.setVisibility(View.GONE);
                llWifi5g.setVisibility(View.GONE);
                llWifi.setVisibility(View.VISIBLE);
            } else {
                llWifi24g.setVisibility(View.VISIBLE);
                llWifi5g.setVisibility(View.VISIBLE);
                llWifi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides a band's name and password fields together with the bar's divider line.
     * Hidden fields keep their text; the save methods read the bean's stored values for a band
     * whose switch is off.
     */
    private void updateBandViews(boolean state, SettingBar settingBar, TitleField field1, TitleField field2) {
        if (state) {
            settingBar.showLine();
            field1.setVisibility(View.VISIBLE);
            field2.setVisibility(View.VISIBLE);
        } else {
            settingBar.hideLine();
            field1.setVisibility(View.GONE);
            field2.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a toggle to the matching section by the switch's tag, where 10 counts as on and any
     * other value as off. The tag must hold an Integer view id; a null tag throws on unboxing and
     * another type throws ClassCastException.
     */
    @Override
    public void onSwitchStatusChange(SwitchView view, int isOpen) {
        boolean isWifiOn = false;
        if (isOpen == 10) {
            isWifiOn = true;
        }

        switch ((Integer) view.getTag()) {
            case R.id.sb_24g_switch:
                sb24gSwitch.updateLongLine();
                updateBandViews(isWifiOn, sb24gSwitch, tfName24g, tfPassword24g);
                break;
            case R.id.sb_5g_switch:
                sb5gSwitch.updateLongLine();
                updateBandViews(isWifiOn, sb5gSwitch, tfName5g, tfPassword5g);
                break;
            // Toggling merge changes only which sections are visible, not the band switches
            // themselves.
            case R.id.sb_merge:
                updateMergeViews(isWifiOn);
                break;
            case R.id.sb_switch:
                sbSwitch.updateLongLine();
                updateBandViews(isWifiOn, sbSwitch, tfName, tfPassword);
                break;
            default:
                break;
        }
    }

    /**
     * Confirms leaving the guide. On confirm it hides the keyboard, posts GuideSkippedEvent only for a
     * cloud login, and finishes the activity. Cancel does nothing.
     */
    private void bindReloadViews(final View v) {
        DialogManager.getInstance().showConfirmDialogReplacingRange(getContext(), R.string.dialog_title,
                R.string.skip_guid_tip, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        DeviceUtils.hideSoftInput(getActivity(), v);
                        if (AppPreferences.getInstance().isCloudLoggedIn()) {
                            EventBus.getDefault().post(new GuideSkippedEvent());
                        }
                        getActivity().finish();
                    }
                });
    }

    /**
     * Back hides the keyboard and pops the fragment stack. The action bar's save leaves the guide
     * through a confirm dialog in guide mode, and otherwise saves the settings page. The finish
     * button drives the guide submission.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                if (fromSettingGuideAdmin) {
                    bindReloadViews(v);
                } else {
                    // && binds tighter than ||, so this is true when 5G was off and its switch is
                    // now on, or when 2.4G was off and the single sbSwitch is now on.
                    if (!was5gOn && sb5gSwitch.isSwitchOn()
                            || !was24gOn && sbSwitch.isSwitchOn()) {
                        wifiSwitchedOn = true;
                    } else {
                        wifiSwitchedOn = false;
                    }
                    // On a remote-only session the save is sent with isRebootRequired true;
                    // locally it is false.
                    saveWifiConfig(RouterSession.getInstance().isRemoteAccessOnly());
                }
                break;
            case R.id.bt_finish:
                // The guide sets the admin password first, and onOpen then submits the
                // WiFi. After a failed attempt the admin password step is skipped.
                if (fromSettingGuideAdmin && !isWifiSettingFail) {
                    FileLogger.verbose("SettingWifiFragment",
                            "GUIDE OPER: setAdminPassword");
                    wifiSettingsPresenter.changeAdminPassword(adminPassword);
                } else {
                    submitWifiSettings(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the guide's network values together with the shown WiFi names and passwords in one
     * saveQuickStart call. The network values come from the top-level arguments on the settings
     * page or after a failed attempt, otherwise from the nested "settingNetworkBundle"; a missing
     * bundle sends nothing, and each missing key becomes "". isErrorForceSet is true only when
     * resubmitted from onNumberChange's confirm dialog.
     */
    private void submitWifiSettings(boolean isErrorForceSet) {
        if (args != null) {
            Bundle bundle = (isWifiSettingFail || !fromSettingGuideAdmin) ? args : args.getBundle("settingNetworkBundle");
            if (bundle != null) {
                FileLogger.verbose("SettingWifiFragment",
                        "GUIDE OPER: finishGuide(setWifi) and bundle: " + bundle.keySet());
                String downNet = bundle.getString("networkType", "");
                // dial username
                String downWanNetDialUsername = bundle.getString("pppoeUsername", "");
                // dial password
                String downWanNetDialPassword = bundle.getString("pppoePassword", "");

                String downWanNetIpAddress = bundle.getString("wanIp", "");

                String downWanNetWanMask = bundle.getString("wanSubnetMask", "");

                String downWanNetWanGateway = bundle.getString("wanGateWay", "");

                String downWanNetWanDnsOne = bundle.getString("wanDns1", "");

                String downWanNetWanDnsTwo = bundle.getString("wanDns2", "");

                // The three calls follow setupSaveMode's layouts. No 5G sends the shown pair (the
                // merged pair on a forcing router, else the guide pair) with null 5G values. A
                // forcing dual-band router sends the merged pair for both bands. Otherwise each
                // band's own fields are sent.
                SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
                if (!bean.isSupport5G()) {
                    wifiSettingsPresenter.saveQuickStart(downNet,
                            "0",
                            downWanNetDialUsername,
                            downWanNetDialUsername,
                            downWanNetDialPassword,
                            downWanNetIpAddress,
                            downWanNetWanMask,
                            downWanNetWanGateway,
                            downWanNetWanDnsOne,
                            downWanNetWanDnsTwo,
                            // setting ssid/psw
                            shownGuideField(false).getContent(),
                            shownGuideField(true).getContent(),
                            // setting 5g ssid/psw
                            null,
                            null,
                            isErrorForceSet);
                } else if ("ON".equals(bean.getSmartConn()) && bean.isNotSupportSmartConnSet()) {
                    wifiSettingsPresenter.saveQuickStart(downNet,
                            "0",
                            downWanNetDialUsername,
                            downWanNetDialUsername,
                            downWanNetDialPassword,
                            downWanNetIpAddress,
                            downWanNetWanMask,
                            downWanNetWanGateway,
                            downWanNetWanDnsOne,
                            downWanNetWanDnsTwo,
                            // setting ssid/psw
                            tfName.getContent(),
                            tfPassword.getContent(),
                            // setting 5g ssid/psw
                            tfName.getContent(),
                            tfPassword.getContent(),
                            isErrorForceSet);
                } else {
                    wifiSettingsPresenter.saveQuickStart(downNet,
                            "0",
                            downWanNetDialUsername,
                            downWanNetDialUsername,
                            downWanNetDialPassword,
                            downWanNetIpAddress,
                            downWanNetWanMask,
                            downWanNetWanGateway,
                            downWanNetWanDnsOne,
                            downWanNetWanDnsTwo,
                            // setting ssid/psw
                            tfName24g.getContent(),
                            tfPassword24g.getContent(),
                            // setting 5g ssid/psw
                            tfName5g.getContent(),
                            tfPassword5g.getContent(),
                            isErrorForceSet);
                }
            }
        }
    }

    /**
     * Decides whether saving would change anything by rebuilding the values a save would send and
     * comparing them with the snapshot from initialWifiState. Bands switched off are compared with
     * the bean's stored name and password, and typed passwords are Base64-encoded first to match
     * the stored form.
     */
    private boolean isWifiChanged() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        boolean changed = true;
        // 支持5G 并且可以关闭SmartConn
        if (bean.isSupport5G() && (TextUtils.isEmpty(bean.getSmartConn()) || !sbMerge.isSwitchOn())) {
            // The router offers merging, the snapshot had it on, and this branch is reached only
            // with the merge switch off, so merging was turned off and that alone counts as a
            // change.
            if (!TextUtils.isEmpty(bean.getSmartConn()) && "ON".equalsIgnoreCase(initialWifiState[0])) {
                changed = true;
            } else {
                String status24g = sb24gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                String ssid24g = sb24gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                        ? String.format("%s%s", tfName24g.getContent(), "_EX") : tfName24g.getContent())
                        : bean.getSSID();
                String passwd24g = sb24gSwitch.isSwitchOn()
                        ? Base64Codec.encode(tfPassword24g.getContent().getBytes()) : bean.getPassword_24G();

                String status5g = sb5gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                String ssid5g = sb5gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                        ? String.format("%s%s", tfName5g.getContent(), "_EX") : tfName5g.getContent())
                        : bean.getSSID_5G();
                String passwd5g = sb5gSwitch.isSwitchOn()
                        ? Base64Codec.encode(tfPassword5g.getContent().getBytes()) : bean.getPassword_5G();

                // All six values must match for no change; comparisons ignore case, passwords
                // included, and null passwords count as empty. Example: only the 5G password
                // edited from "abc" to "abcd" makes the encoded values differ, so changed is true.
                changed = !(status24g.equalsIgnoreCase(initialWifiState[1])
                        && ssid24g.equalsIgnoreCase(initialWifiState[2])
                        && emptyIfNull(passwd24g).equalsIgnoreCase(emptyIfNull(initialWifiState[3]))
                        && status5g.equalsIgnoreCase(initialWifiState[4])
                        && ssid5g.equalsIgnoreCase(initialWifiState[5])
                        && emptyIfNull(passwd5g).equalsIgnoreCase(emptyIfNull(initialWifiState[6])));
            }
        } else {
            String status = sbSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
            String ssid = sbSwitch.isSwitchOn() ? tfName.getContent() : bean.getSSID();
            String passwd = sbSwitch.isSwitchOn()
                ? Base64Codec.encode(tfPassword.getContent().getBytes())
                : bean.getPassword_24G();

            // Merged or single-band form: status ignores case, but the SSID and password must
            // match exactly, and two empty passwords count as equal.
            if (status.equalsIgnoreCase(initialWifiState[1]) && ssid.equals(initialWifiState[2])
                    && ((TextUtils.isEmpty(passwd) && TextUtils.isEmpty(initialWifiState[3]))
                            || passwd.equals(initialWifiState[3]))) {

                // With matching values, a single-band router is unchanged, while a dual-band
                // router is unchanged only if merging was already on; otherwise turning merging on
                // is itself the change.
                if (!bean.isSupport5G()) {
                    changed = false;
                } else {
                    if ("ON".equalsIgnoreCase(initialWifiState[0])) {
                        changed = false;
                    } else {
                        changed = true;
                    }
                }
            } else {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns with a not_change toast when isWifiChanged sees no difference; otherwise sends
     * plain-text passwords in one of three forms: 2.4G only, merged, or per band. A band whose
     * switch is off is resent with its stored name and decoded stored password, so only its status
     * changes.
     */
    private void saveWifiConfig(boolean isRebootRequired) {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            if (!isWifiChanged()) {
                DeviceUtils.showToast(getContext(), R.string.not_change);
                return;
            }

            if (!RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                String status = sbSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                String ssid = sbSwitch.isSwitchOn() ? tfName.getContent() : bean.getSSID();
                String passwd = sbSwitch.isSwitchOn()
                    ? tfPassword.getContent()
                    : (bean.getPassword_24G() == null
                            ? ""
                            : new String(Base64Codec.decode(bean.getPassword_24G())));
                wifiSettingsPresenter.saveWifi24Settings(status, ssid, passwd, isRebootRequired);
            } else {
                // Merged mode sends SmartConn "ON" with the same status, name and password for
                // both bands, taking the status from the single sbSwitch.
                if (sbMerge.isSwitchOn()) {
                    String status = sbSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid = sbSwitch.isSwitchOn() ? tfName.getContent() : bean.getSSID();
                    String passwd = sbSwitch.isSwitchOn()
                            ? tfPassword.getContent()
                            : (bean.getPassword_24G() == null
                                    ? ""
                                    : new String(Base64Codec.decode(bean.getPassword_24G())));
                    // 统一设置
                    wifiSettingsPresenter.saveWifiSettings("ON", status, ssid, passwd, status, ssid, passwd,
                            isRebootRequired);
                } else {
                    // Per-band mode appends "_EX" to typed names on extension sessions. Example:
                    // "Home" is sent as "Home_EX". SmartConn is sent as "" when the router reports
                    // none and as "OFF" otherwise.
                    String status24g = sb24gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid24g = sb24gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                            ? String.format("%s%s", tfName24g.getContent(), "_EX") : tfName24g.getContent())
                            : bean.getSSID();
                    String passwd24g = sb24gSwitch.isSwitchOn()
                            ? tfPassword24g.getContent()
                            : (bean.getPassword_24G() == null ? ""
                                    : new String(Base64Codec.decode(bean.getPassword_24G())));
                    String status5g = sb5gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid5g = sb5gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                            ? String.format("%s%s", tfName5g.getContent(), "_EX") : tfName5g.getContent())
                            : bean.getSSID_5G();
                    String passwd5g = sb5gSwitch.isSwitchOn()
                            ? tfPassword5g.getContent()
                            : (bean.getPassword_5G() == null
                                    ? ""
                                    : new String(Base64Codec.decode(bean.getPassword_5G())));
                    wifiSettingsPresenter.saveWifiSettings(TextUtils.isEmpty(bean.getSmartConn()) ? "" : "OFF",
                            status24g, ssid24g, passwd24g, status5g, ssid5g, passwd5g,
                            isRebootRequired);
                }
            }
        }
    }

    /**
     * After a successful save, writes the submitted values back into the session's WiFi info with
     * passwords Base64-encoded. reconnectDevice and the snapshot format both read them that way.
     * Inside RouterGuideActivity the guide fields replace the computed names and passwords.
     */
    private void updateBeanFromForm() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            if (!RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                String status = sbSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                String ssid = sbSwitch.isSwitchOn() ? tfName.getContent() : bean.getSSID();
                String passwd = sbSwitch.isSwitchOn()
                    ? tfPassword.getContent()
                    : bean.getPassword_24G();
                // The host activity decides, not the layout: inside RouterGuideActivity the guide
                // pair is read even in layouts where it was not shown.
                if (getActivity() != null && (getActivity() instanceof RouterGuideActivity)) {
                    ssid = tfNameGuide.getContent();
                    passwd = tfPasswordGuide.getContent();
                }
                bean.setSTATUS(status);
                bean.setSSID(ssid);
                bean.setPassword_24G(Base64Codec.encode(passwd.getBytes()));
            } else {
                // Merged mode marks SmartConn "ON" and writes the same status, name and encoded
                // password into both bands, matching what saveWifiConfig sent.
                if (sbMerge.isSwitchOn()) {
                    bean.setSmartConn("ON");
                    String status = sbSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid = sbSwitch.isSwitchOn() ? tfName.getContent() : bean.getSSID();
                    String passwd = sbSwitch.isSwitchOn()
                            ? tfPassword.getContent()
                            : new String(Base64Codec.decode(emptyIfNull(bean.getPassword_24G())));
                    if (getActivity() != null && (getActivity() instanceof RouterGuideActivity)) {
                        ssid = tfNameGuide.getContent();
                        passwd = tfPasswordGuide.getContent();
                    }
                    bean.setSTATUS(status);
                    bean.setSSID(ssid);
                    bean.setPassword_24G(Base64Codec.encode(passwd.getBytes()));
                    bean.setSTATUS_5G(status);
                    bean.setSSID_5G(ssid);
                    bean.setPassword_5G(Base64Codec.encode(passwd.getBytes()));
                } else {
                    // SmartConn is left empty on routers that report no merge option, so
                    // initSwitchStates keeps hiding the merge row.
                    if (!TextUtils.isEmpty(bean.getSmartConn())) {
                        bean.setSmartConn("OFF");
                    }
                    String status24g = sb24gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid24g = sb24gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                            ? String.format("%s%s", tfName24g.getContent(), "_EX") : tfName24g.getContent())
                            : bean.getSSID();
                    String passwd24g = sb24gSwitch.isSwitchOn()
                        ? tfPassword24g.getContent()
                        : new String(Base64Codec.decode(emptyIfNull(bean.getPassword_24G())));
                    String status5g = sb5gSwitch.isSwitchOn() ? Status.ON.getStatus() : Status.OFF.getStatus();
                    String ssid5g = sb5gSwitch.isSwitchOn() ? (RouterSession.getInstance().isExtension()
                            ? String.format("%s%s", tfName5g.getContent(), "_EX") : tfName5g.getContent())
                            : bean.getSSID_5G();
                    String passwd5g = sb5gSwitch.isSwitchOn()
                        ? tfPassword5g.getContent()
                        : new String(Base64Codec.decode(emptyIfNull(bean.getPassword_5G())));
                    // In the guide activity both bands receive the same guide name and password,
                    // overriding the per-band values computed above.
                    if (getActivity() != null && (getActivity() instanceof RouterGuideActivity)) {
                        ssid24g = tfNameGuide.getContent();
                        passwd24g = tfPasswordGuide.getContent();
                        ssid5g = tfNameGuide.getContent();
                        passwd5g = tfPasswordGuide.getContent();
                    }
                    bean.setSTATUS(status24g);
                    bean.setSSID(ssid24g);
                    bean.setPassword_24G(Base64Codec.encode(passwd24g.getBytes()));
                    bean.setSTATUS_5G(status5g);
                    bean.setSSID_5G(ssid5g);
                    bean.setPassword_5G(Base64Codec.encode(passwd5g.getBytes()));
                }
            }
        }
    }

    /**
     * Returns "" for both null and the empty string, and the value otherwise.
     */
    private String emptyIfNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Returns the name or password field that setupSaveMode showed: the merged pair, the guide
     * pair, or otherwise the 2.4G band pair.
     */
    private TitleField shownGuideField(boolean password) {
        // Checks run in this order because setupSaveMode shows at most one of these sections; in
        // the dual-band layout both are GONE and the 2.4G pair is returned.
        if (llWifi.getVisibility() == View.VISIBLE) {
            return password ? tfPassword : tfName;
        }
        if (llWifiGuide.getVisibility() == View.VISIBLE) {
            return password ? tfPasswordGuide : tfNameGuide;
        }
        return password ? tfPassword24g : tfName24g;
    }

    /**
     * Both loading calls go through BaseFragment's showDialog with the given string resource;
     * hideLoading dismisses it.
     */
    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Runs after the presenter reloads the WiFi info: the snapshot is taken again so isWifiChanged
     * compares against the fresh values, and the switches and fields are rebuilt with fillContent
     * raised.
     */
    @Override
    public void onWifiInfoLoaded() {
        saveWifiSnapshot();
        fillContent = true;
        llWifiBg.setBackgroundResource(R.color.bg_gray);
        initSwitchStates();
        fillContent = false;
    }

    /**
     * Runs after a successful save. It locks the merge switch if needed, writes the submitted
     * values into the session's WiFi info and then starts the guide or settings reboot flow. which
     * is a delay: 0 ends the flow after hiding the loading dialog, -1 reads a configured reboot
     * time, and any other value is used as it is.
     */
    @Override
    public void onSelect(int which) {
        FileLogger.verbose("SettingWifiFragment",
                "GUIDE OPER ==== setWifiOK");

        // A detached fragment has no activity for the reboot flow, so only the loading dialog is
        // hidden.
        if (getActivity() == null) {
            hideLoading();
            return;
        }
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_SUCCESS");
        }
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        // Merging was just turned on for a router that cannot turn it off again, so the merge bar
        // gets the same message-dialog click that initSwitchStates installs. The test reads the
        // bean before updateBeanFromForm changes SmartConn to "ON".
        if (!fromSettingGuideAdmin && bean.isNotSupportSmartConnSet()
                && "OFF".equals(bean.getSmartConn())
                && sbMerge.isSwitchOn()) {
            sbMerge.setCoverClick(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showMessageDialogWithTwoIds((Context) getActivity(),
                            R.string.double_frequency_merge_not_set,
                            com.quarinor.communitynative.R.string.sure, (TipDialog2.ClickListener) null);
                }
            });
        }
        // Must run before any reconnect, because reconnectDevice reads the new SSID and password
        // from the session's WiFi info.
        updateBeanFromForm();

        if (fromSettingGuideAdmin) {
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_004"));
            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_014"));

            Log.d("SettingWifiFragment", "RouterGuideActivity reconnect");

            hideLoading();
            SettingRouterInfoGetModel.ResponseBean bean1 = RouterSession.getInstance().getRouterInfo();
            // Example: which -1 reads SYSTEM_REBOOT_TIME, then a model-specific key replaces it
            // when the router's MODEL matches one of the two names below; which 30 is passed to
            // the reboot as 30 directly; which 0 skips the reboot entirely.
            int delayTime = which;
            if (delayTime != 0) {
                if (delayTime == -1) {
                    delayTime = RebootTimeConfig.getRebootTime(getActivity(), "SYSTEM_REBOOT_TIME");
                    if (bean1 != null && "K3".equalsIgnoreCase(bean1.getMODEL())) {
                        delayTime = RebootTimeConfig.getRebootTime(getActivity(), "K3_SYSTEM_REBOOT_TIME");
                    }
                    if (bean1 != null && "K3C".equalsIgnoreCase(bean1.getMODEL())) {
                        delayTime = RebootTimeConfig.getRebootTime(getActivity(), "K3C_SYSTEM_REBOOT_TIME");
                    }
                }
                // Remote-only sessions save the router details before the reboot, which stage
                // three relies on for reconnectRemote.
                boolean isRemote = RouterSession.getInstance().isRemoteAccessOnly();
                if (isRemote) {
                    RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                            RouterSession.getInstance().getWifiInfo().isSupportEncryption());
                }
                // The network to rejoin is the pair that setupSaveMode showed, with false passed
                // for the empty-password flag that reconnectDevice computes from the password.
                RebootManager.getInstance(getActivity()).rebootWithWifi(getActivity(), isRemote, "设置向导", delayTime,
                        shownGuideField(false).getContent(), false, shownGuideField(true).getContent(),
                        new StageListener() {
                            // Closes the reboot screen; a cloud login goes to the main activity,
                            // and otherwise a first_config_success dialog finishes the activity
                            // when dismissed.
                            @Override
                            public void onStageOne() {
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                if (AppPreferences.getInstance().isCloudLoggedIn()) {
                                    startMainActivity(true);
                                } else {
                                    DialogManager.getInstance().showMessageDialogWithTwoIds(getContext(),
                                            R.string.first_config_success,
                                            R.string.known, new TipDialog2.ClickListener() {
                                                @Override
                                                public void onClick() {
                                                    getActivity().finish();
                                                }
                                            });
                                }
                            }

                            // Posts the theme colour event and resets the session before closing
                            // the reboot screen, then goes to the main activity for a cloud login
                            // or finishes the activity.
                            @Override
                            public void onStageTwo() {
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
                                RemoteRebootPresenter.getInstance().reconnectRemote();
                            }
                        });
            }
        } else {
            // The module point is recorded only when onClick saw a band turned on.
            if (wifiSwitchedOn) {
                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_014"));
            }

            // Local sessions rejoin the band detected in initData using the delay in which; remote
            // sessions ignore which and use the configured REMOTE_WIFI_REBOOT_TIME instead.
            if (!RouterSession.getInstance().isRemoteAccessOnly()) {
                hideLoading();
                reconnectDevice(currentBand, which);
            } else {
                long delay = RebootTimeConfig.getRebootTime(getActivity(), "REMOTE_WIFI_REBOOT_TIME");
                RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                        RouterSession.getInstance().getWifiInfo().isSupportEncryption());
                RebootManager.getInstance(getActivity()).reboot(getActivity(), true,
                        RouterSession.getInstance().isExtension(), "WiFi 设置", delay, new StageListener() {

                    @Override
                    public void onStageOne() {
                        // Pages opened from AccountLogin finish back to it; any other origin opens
                        // the main activity. The same check appears in stage two.
                        if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                            //from the accountLogin activity
                            getActivity().finish();
                        } else {
                            startMainActivity(false);
                        }
                    }

                    @Override
                    public void onStageTwo() {
                        if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                            //from the accountLogin activity
                            getActivity().finish();
                        } else {
                            startMainActivity(false);
                        }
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
     * Delivered on the main thread while registered. Success toasts, closes the reboot screen and
     * opens the main activity; failure repeats onStageTwo's reset path and opens the main activity
     * with true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d("SettingWifiFragment", "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            DeviceUtils.showToast2(getView(), R.string.reconnect_ok);
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(false);
        } else {
            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(true);
        }
    }

    /**
     * Save failed with a message resource: it is logged and shown as a toast. The guide then opens
     * the config failure page with code 4, passing the stored origin page.
     */
    @Override
    public void onLevelChange(int resId) {
        FileLogger.verbose("SettingWifiFragment",
                "GUIDE OPER ==== setWifiFail");
        FileLogger.verbose("wifi-setting", "" + getString(resId));
        if (getActivity() == null) {
            return;
        }
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_FAIL");
        }
        DeviceUtils.showToast(getActivity(), resId);
        if (fromSettingGuideAdmin) {
            RouterLoginFlow.getInstance(getActivity()).showConfigFailFragment(4,
                    WifiPrefs.getInstance().getString("FROM_WHICH_PAGE"));
        }
    }

    /**
     * Save timed out: same path as onLevelChange, with a fixed toast text instead of a resource.
     */
    @Override
    public void onEnd() {
        FileLogger.verbose("SettingWifiFragment",
                "GUIDE OPER ==== setWifiTimeout");
        FileLogger.verbose("wifi-setting", "设置超时");
        if (getActivity() == null) {
            return;
        }
        if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_FAIL");
        }
        DeviceUtils.showToast(getActivity(), "设置超时");
        if (fromSettingGuideAdmin) {
            RouterLoginFlow.getInstance(getActivity()).showConfigFailFragment(4,
                    WifiPrefs.getInstance().getString("FROM_WHICH_PAGE"));
        }
    }

    @Override
    public void onModeChange(int resId) {
        DeviceUtils.showToast(getActivity(), resId);
    }

    /**
     * The presenter asks for confirmation with a message resource. Confirming resubmits with true,
     * which the guide passes as isErrorForceSet and the settings page as isRebootRequired. Cancel
     * does nothing.
     */
    @Override
    public void onNumberChange(final int resId) {
        DialogManager.getInstance().showConfirmDialogById(getContext(), resId,
                new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                if (fromSettingGuideAdmin) {
                    submitWifiSettings(true);
                } else {
                    saveWifiConfig(true);
                }
            }
        });
    }

    @Override
    public void onStatusChange(int resId) {
        DeviceUtils.showToast(getContext(), resId);
    }

    /**
     * Admin password accepted, so the second guide step runs: the WiFi settings are submitted
     * without forcing.
     */
    @Override
    public void onOpen() {
        FileLogger.verbose("SettingWifiFragment",
                "GUIDE OPER ==== setAdminPasswordOK");
        submitWifiSettings(false);
    }

    /**
     * Admin password failed: toast and keyboard hidden, then the guide opens the config failure
     * page with code 3, where WiFi failures use 4.
     */
    @Override
    public void onPaused() {
        FileLogger.verbose("SettingWifiFragment",
                "GUIDE OPER ==== setAdminPasswordFail");
        DeviceUtils.showToast(getContext(), getString(R.string.admin_password_set_fail));
        DeviceUtils.hideSoftInput(getContext(), getView());
        if (fromSettingGuideAdmin) {
            RouterLoginFlow.getInstance(getActivity()).showConfigFailFragment(3,
                    WifiPrefs.getInstance().getString("FROM_WHICH_PAGE"));
        }
    }

    @Override
    public void onOpenIndex(int resId) {
    }

    @Override
    public void onPauseIndex(int resId) {
    }

    /**
     * Rejoins the router after a local save, reading the new names and passwords that
     * updateBeanFromForm wrote into the session. With both bands off or an unknown band, the
     * session is marked not ready and no reboot flow starts. A delay of 0 also starts none.
     */
    private void reconnectDevice(int band, int delay) {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (!bean.is24GWifiOn() && !bean.is5GWifiOn()) {
            Log.e("SettingWifiFragment", "reconnectDevice() 2.4G and 5G is all off");
            RouterSession.getInstance().markNotReady();
            return;
        }
        if (band == BAND_UNKNOWN) {
            RouterSession.getInstance().markNotReady();
            return;
        }
        // 2.4G is preferred whenever it is on. Example: phone on 5G with both bands on gives
        // target 2.4G; phone on 2.4G with 2.4G now off gives target 5G.
        int targetBand = band;
        if (targetBand == BAND_24G) {
            if (!bean.is24GWifiOn()) {
                targetBand = BAND_5G;
            }
        } else {
            if (bean.is24GWifiOn()) {
                targetBand = BAND_24G;
            }
        }

        // get the new SSID and password
        String networkName = targetBand == BAND_24G ? bean.getSSID() : bean.getSSID_5G();
        // Stored passwords are Base64; a null one becomes "", which also sets isWifiPasswordEmpty
        // for the reboot flow.
        String ssidPsw = targetBand == BAND_24G
            ? (bean.getPassword_24G() == null
                 ? ""
                 : new String(Base64Codec.decode(bean.getPassword_24G())))
            : (bean.getPassword_5G() == null
                   ? ""
                   : new String(Base64Codec.decode(bean.getPassword_5G())));
        boolean isWifiPasswordEmpty = ssidPsw.isEmpty();

        // -1 reads WIFI_REBOOT_TIME, replaced by a model-specific key for one router model; other
        // non-zero values are used directly.
        int delayTime = delay;
        if (delayTime != 0) {
            if (delayTime == -1) {
                delayTime = RebootTimeConfig.getRebootTime(getActivity(), "WIFI_REBOOT_TIME");
                SettingRouterInfoGetModel.ResponseBean bean1 = RouterSession.getInstance().getRouterInfo();
                if (bean1 != null && "K3C".equalsIgnoreCase(bean1.getMODEL())) {
                    delayTime = RebootTimeConfig.getRebootTime(getActivity(), "K3C_WIFI_REBOOT_TIME");
                }
            }
            // Local reboot (isRemote false) with the target band's name and password; the
            // extension flag is passed last.
            RebootManager.getInstance(getActivity()).rebootWithWifi(getActivity(), false, "WiFi 设置",
                    delayTime,
                    networkName, isWifiPasswordEmpty, ssidPsw, new StageListener() {
                        // Toasts success and closes the reboot screen, then finishes back to
                        // AccountLogin when the page came from there, or opens the main activity
                        // otherwise.
                        @Override
                        public void onStageOne() {
                            DeviceUtils.showToast2(getView(), R.string.reconnect_ok);
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                startMainActivity(false);
                            }
                        }

                        // Resets the session and posts the theme colour event before closing the
                        // reboot screen, then takes the same AccountLogin-or-main choice as stage
                        // one.
                        @Override
                        public void onStageTwo() {
                            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                            RouterSession.getInstance().reset();
                            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                            if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                startMainActivity(false);
                            }
                        }

                        @Override
                        public void onStageThree() {

                        }
                    }, RouterSession.getInstance().isExtension());
        }
    }

    /**
     * Works out which band the phone is on. An exact match with the stored 2.4G SSID wins, then
     * the 5G SSID; otherwise WifiUtils' band code decides, 101 as 2.4G and 102 as 5G. No current
     * SSID, missing info or any other code gives BAND_UNKNOWN. Example: stored "Home" and
     * "Home_5G" with the phone on "Home_5G" gives BAND_5G; identical names give BAND_24G.
     */
    private int detectCurrentBand() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        int band = BAND_UNKNOWN;
        if (bean != null) {
            String currentSSID = WifiUtils.getCurrentSsid(getContext());
            if (currentSSID == null || currentSSID.isEmpty()) {
                Log.e("SettingWifiFragment", "currentSSID == null || currentSSID.isEmpty()");
                return band;
            }
            if (currentSSID.equals(bean.getSSID())) {
                band = BAND_24G;
            } else if (currentSSID.equals(bean.getSSID_5G())) {
                band = BAND_5G;
            } else {
                switch (WifiUtils.getCurrentBand(getActivity())) {
                    case 101:
                        band = BAND_24G;
                        break;
                    case 102:
                        band = BAND_5G;
                        break;
                    default:
                        Log.e("SettingWifiFragment",
                                String.format("2.4G = %s   5G = %s   Current = %s  not MATCH", bean.getSSID(),
                                        bean.getSSID_5G(), currentSSID));
                        break;
                }
            }
        }
        return band;
    }
}
