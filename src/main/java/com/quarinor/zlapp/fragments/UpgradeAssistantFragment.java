/*
 * Shows the installed and available firmware for the main router and, when the session's Wi-Fi
 * info reports isSupportRe without supportOneClickUpgradeOnly, for each satellite router, and
 * starts an upgrade for whichever is selected. initData asks SatRouterListPresenter2 for
 * satellites, whose onSuccess fills the selector list, and asks CheckFwUpdatePresenter for the
 * main router's firmware. onVersionChecked and onVersionCheckError record each result in the main
 * or son flags and redraw only when the result belongs to the current selection. Choosing a
 * satellite in the options view triggers its own check. The upgrade button writes the cloud
 * firmware details to FirmwareUpdatePrefs and pushes FirmwareUpdateFragment, and a
 * FirmwareCheckEvent from the EventBus closes the page.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FirmwareCheckEvent;
import com.quarinor.zlapp.models.cloudv1.CloudV1CheckVersion;
import com.quarinor.zlapp.models.router.SatRouterListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.CheckFwUpdatePresenter;
import com.quarinor.zlapp.presenter.SatRouterListPresenter2;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.VersionCheckView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.OptionsView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeAssistantFragment extends BaseFragment implements VersionCheckView, LoadingView, SatRouterListPresenter2.SatRouterListCallback, OptionsView.OnOptionItemClickListener {
    private RelativeLayout routersLayout;
    private ImageView modelImage;
    private TextView modelLabel;
    private TextView deviceModelText;
    private TextView currentVersionText;
    private TextView newVersionText;
    private TextView descriptionText;
    private TextView upgradeButton;
    private ImageView indicatorIcon;

    private LinearLayout newFirmwareLayout;

    private OptionsView optionsView;

    /**
     * A cloud response is stored only when a check reports an update, so it is non-null whenever
     * the matching updatable flag is true.
     */
    private CloudV1CheckVersion.Response mainFirmwareResponse;
    private CloudV1CheckVersion.Response sonFirmwareResponse;

    /**
     * After onSuccess, index 0 is the main router, indexes 1 to n are satellites matching
     * sonRouters at index minus one, and a cancel entry comes last.
     */
    private List<String> optionNames = new ArrayList<>();
    private List<SatRouterListModel.SatRouterInfo> sonRouters = new ArrayList<>();

    /**
     * mainSelected tracks whether index 0 is chosen. The found flags say whether the last check
     * for that side succeeded, and only then do the updatable flags mean anything.
     */
    private boolean mainSelected = true;
    private boolean mainVersionFound = false;
    private boolean sonVersionFound = false;
    /**
     * This is set on the first satellite selection and never reset. sonRequestedIndex is the
     * option index of the satellite last requested, so onOptionItemClick requests again only for
     * a different satellite.
     */
    private boolean sonInfoRequested = false;
    private int sonRequestedIndex = -1;
    private boolean mainUpdatable = false;
    private boolean sonUpdatable = false;

    /**
     * Current selector index; the satellite at this index is sonRouters.get(selectedIndex - 1).
     */
    private int selectedIndex = 0;

    /**
     * Runs the firmware version checks for both the main router and satellites, and reports back
     * through the VersionCheckView callbacks.
     */
    private CheckFwUpdatePresenter routerLoader;
    /**
     * Loads the satellite list and reports back through onSuccess and onError.
     */
    private SatRouterListPresenter2 firmwareChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with unregister in onDestroy, so
        // that onEventMainThread receives FirmwareCheckEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_upgrade_assistant, container, false);
        return initView(view);
    }

    @Override
    protected void initData() {
        // The presenters are created before the calls that use them; updateRouterInfo writes to
        // views that are found in bindViews.
        firmwareChecker = new SatRouterListPresenter2(this);
        updateRouterInfo();
        loadSonRouters();

        routerLoader = new CheckFwUpdatePresenter(this);
        requestFirmwareCheck();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        updateTitle();
        bindReloadViews(view);
        initFirmwareViews(view);
    }

    private void updateTitle() {
        titleView.setText(RouterSession.getInstance().isExtension() ? R.string.dialog_title_firmware_update_extension : R.string.router_upgrade);
    }

    private void bindReloadViews(View view) {
        routersLayout = view.findViewById(R.id.routers_layout);
        modelLabel = view.findViewById(R.id.model_label);
        deviceModelText = view.findViewById(R.id.tv_device_model);
        indicatorIcon = view.findViewById(R.id.indicator);
        optionsView = view.findViewById(R.id.optionsview);
    }

    private void initFirmwareViews(View view) {
        modelImage = view.findViewById(R.id.model_img);
        currentVersionText = view.findViewById(R.id.current_firmware_version);
        newVersionText = view.findViewById(R.id.new_firmware_version);
        newFirmwareLayout = view.findViewById(R.id.new_firmware_layout);
        descriptionText = view.findViewById(R.id.description);
        upgradeButton = view.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(this);
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void updateRouterInfo() {
        modelLabel.setText(RouterSession.getInstance().isExtension() ? R.string.extension_switcher : R.string.device_model);

        // This is the same satellite condition as in loadSonRouters. When it holds, the field
        // shows the display name plus the main-router suffix, matching the selector's first entry;
        // otherwise it shows the bare model, or is empty with no router info.
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportRe()
                && !RouterSession.getInstance().getWifiInfo().supportOneClickUpgradeOnly()) {
            deviceModelText.setText(getRouterDisplayName() + ZLApplication.getInstance().getString(R.string.main_router_name_with_space));
        } else {
            String model = RouterSession.getInstance().getRouterInfo() != null ? RouterSession.getInstance().getRouterInfo().getMODEL() : "";
            deviceModelText.setText(model);
        }

        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        if (routerInfo != null) {
            // Installed versions are shown with a "v" prefix everywhere on this page.
            currentVersionText.setText("v" + routerInfo.getSWVER());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                // Back keeps the main router's cloud firmware details in prefs and clears the
                // satellite-upgrade flag, the same steps as cancelUpgrade.
                if (mainFirmwareResponse != null) {
                    saveCloudFirmwareInfo(mainFirmwareResponse);
                }
                FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
                FragmentStackUtils.goBack(getActivity());
                break;
            }
            case R.id.routers_layout: {
                // This row is clickable only once setupOptions has run, which needs at least one
                // satellite.
                optionsView.show();
                break;
            }
            case R.id.upgrade_button: {
                if (mainSelected) {
                    // Upgrade proceeds only after a successful check that found an update, in
                    // which case mainFirmwareResponse is non-null.
                    if (mainVersionFound && mainUpdatable) {
                        UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_SURE");
                        saveCloudFirmwareInfo(mainFirmwareResponse);
                        CheckFwUpdatePresenter.getInstance().setManualCheck(true);
                        FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
                        SettingWifiInfoGetModel.ResponseBean wifiInfoModel = RouterSession.getInstance().getWifiInfo();
                        // Prefs are already written at this point, so a missing Wi-Fi connection
                        // or missing Wi-Fi info still leaves the main router's details saved; the
                        // toast text depends on whether the session is an extension.
                        if (!NetworkHelper.getInstance(getContext()).isWifi() || wifiInfoModel == null) {
                            DeviceUtils.showToast(ZLApplication.getInstance(), RouterSession.getInstance().isExtension() ? "请连接星联扩展器后重试" : "请连接星联路由器后重试");
                        } else {
                            FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this, new FirmwareUpdateFragment(), null);
                        }
                    } else if (!mainVersionFound) {
                        // With no result yet, the button acts as the refresh shown by
                        // showFirmwareFailed and repeats the main check.
                        requestFirmwareCheck();
                    }
                } else {
                    if (sonVersionFound && sonUpdatable) {
                        UMengUtils.logEvent(getContext(), "FIRMWARE_UPDATE_SURE");
                        // For a satellite, the prefs are written only after the Wi-Fi check
                        // passes.
                        if (!NetworkHelper.getInstance(getContext()).isWifi()) {
                            DeviceUtils.showToast(ZLApplication.getInstance(), RouterSession.getInstance().isExtension() ? "请连接星联扩展器后重试" : "请连接星联路由器后重试");
                        } else {
                            saveCloudFirmwareInfo(sonFirmwareResponse);
                            CheckFwUpdatePresenter.getInstance().setManualCheck(true);
                            FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", true);
                            // The selected satellite's MAC and installed version are stored
                            // alongside the flag set above.
                            FirmwareUpdatePrefs.getInstance().putString("SON_ROUTER_MAC", sonRouters.get(selectedIndex - 1).getMac());
                            FirmwareUpdatePrefs.getInstance().putString("SON_ROUTER_SWVER", sonRouters.get(selectedIndex - 1).getSwVer());
                            FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this, new FirmwareUpdateFragment(), null);
                        }
                    } else if (!sonVersionFound && selectedIndex > 0) {
                        checkSonFirmware(sonRouters.get(selectedIndex - 1));
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    private void saveCloudFirmwareInfo(CloudV1CheckVersion.Response result) {
        // Copies five fields of the response data into FirmwareUpdatePrefs under fixed keys; every
        // caller passes a non-null response.
        String cloudVer = result.getData().getFwVersion();
        String fwTitle = result.getData().getFwTitle();
        String fwUrl = result.getData().getFwUrl();
        String fwMD5 = result.getData().getFwMD5();
        String fwContent = result.getData().getFwContent();
        FirmwareUpdatePrefs.getInstance().putString("Cur_Cloud_Fw_Ver", cloudVer);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Title", fwTitle);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Content", fwContent);
        FirmwareUpdatePrefs.getInstance().putString("Fw_Download_Url", fwUrl);
        FirmwareUpdatePrefs.getInstance().putString("FW_MD5", fwMD5);
    }

    @Override
    public void onOptionItemClick(int index) {
        selectedIndex = index;
        mainSelected = (index == 0);
        // The chosen entry's name appears in the model field right away, before any result
        // arrives.
        deviceModelText.setText(optionNames.get(index));
        // Main always shows the cached result. After a satellite request, later selections of the
        // same satellite show the shared son result or the failed view instead of requesting again.
        if (index == 0 || (sonInfoRequested && index == sonRequestedIndex)) {
            if (mainSelected) {
                if (mainVersionFound) {
                    refreshFirmwareView();
                } else {
                    showFirmwareFailed();
                }
            } else {
                if (sonVersionFound) {
                    refreshFirmwareView();
                } else {
                    //if we select a son router first time, we will request fw version for it
                    //but, if the firmware version info loading fail before, we will not request again
                    //so if we reselect this son router, we need show failed view.
                    showFirmwareFailed();
                }
            }
        } else {
            // A satellite other than the last one requested is recorded and its check started; the
            // result lands in the shared son flags through onVersionChecked.
            if (selectedIndex > 0) {
                sonInfoRequested = true;
                sonRequestedIndex = selectedIndex;
                checkSonFirmware(sonRouters.get(selectedIndex - 1));
            }
        }

    }

    private void setupOptions() {
        // Makes the model row open the selector; this is called only from onSuccess, once the list
        // has entries.
        routersLayout.setOnClickListener(this);
        optionsView.setItems(optionNames);
        optionsView.setOnOptionItemClickListener(this);
    }

    private void loadSonRouters() {
        if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportRe()
                && !RouterSession.getInstance().getWifiInfo().supportOneClickUpgradeOnly()) {
            // Satellites are loaded only under the condition above; otherwise the selector is
            // never set up.
            firmwareChecker.loadSatRouterList();
        }
    }

    private void requestFirmwareCheck() {
        // Without router info the check is skipped, so no version callback follows from this call.
        if (RouterSession.getInstance().getRouterInfo() != null) {
            routerLoader.setManualCheck(true);
            routerLoader.checkForUpdate(getContext(), this);
        }
    }

    private void checkSonFirmware(SatRouterListModel.SatRouterInfo satRouter) {
        if (satRouter != null) {
            // The loading dialog is dismissed in onVersionChecked or onVersionCheckError.
            showDialog(R.string.loading);
            routerLoader.setManualCheck(true);
            routerLoader.checkSatelliteFirmware(satRouter);
        }
    }

    private void setRouterIcon(String model) {
        // The order of tests matters. "K2T" is tested before "K2" because it contains it, so
        // "K2T-X" gets the K2T icon. A null model gets the K2 icon, and any other model gets the
        // satellite icon when Wi-Fi info reports isSupportRe, before the E1 test runs.
        if (model == null) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, modelImage, -1);
        } else if (model.contains("K3")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_3, modelImage, -1);
        } else if (model.contains("K2T")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_t, modelImage, -1);
        } else if (model.contains("K2")) {
            if (model.contains("mini")) {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2_mini, modelImage, -1);
            } else {
                ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_2, modelImage, -1);
            }
        } else if (RouterSession.getInstance().getWifiInfo() != null
                && RouterSession.getInstance().getWifiInfo().isSupportRe()) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.ka_50, modelImage, -1);
        } else if (model.contains("E1")) {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_extender_type_e1, modelImage, -1);
        } else {
            ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.icon_router_type_login_k_1, modelImage, -1);
        }
    }

    @Override
    public void onSuccess(List<SatRouterListModel.SatRouterInfo> result) {
        String model = "";
        if (RouterSession.getInstance().getRouterInfo() != null) {
            model = RouterSession.getInstance().getRouterInfo().getMODEL();
        }

        for (SatRouterListModel.SatRouterInfo info : result) {
            if (info != null) {
                // Each satellite is labelled with the main router's model when it is known,
                // otherwise with its own model.
                String showName = TextUtils.isEmpty(model) ? info.getModel() : model;

                // Worked example: MAC "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and its last
                // four characters give "EEFF", so model "K3" yields "K3_EEFF" followed by the
                // satellite suffix.
                String simpleMac = info.getMac().replaceAll(":", "");
                if (simpleMac != null) {
                    if (simpleMac.length() > 3) {
                        showName += "_" + simpleMac.substring(simpleMac.length() - 4);
                    } else {
                        showName += "_" + simpleMac;
                    }
                }

                showName = showName + ZLApplication.getInstance().getString(R.string.son_router_name_with_space);
                optionNames.add(showName);
                sonRouters.add(info);
            }
        }

        // The main entry is inserted at index 0 and cancel appended only when at least one
        // satellite was added, which fixes the index mapping used by onOptionItemClick.
        if (!optionNames.isEmpty()) {
            indicatorIcon.setVisibility(View.VISIBLE);
            optionNames.add(0, getRouterDisplayName() + ZLApplication.getInstance().getString(R.string.main_router_name_with_space));
            optionNames.add(getResources().getString(R.string.cancel));
            setupOptions();
        }
    }

    /**
     * A failed satellite load leaves the list empty, so the selector is never wired up.
     */
    @Override
    public void onError() {
    }

    //get router display name
    private String getRouterDisplayName() {
        // Builds the model, an underscore and the last four MAC characters without colons, the
        // same pattern as the satellite labels; the name is empty without router info.
        String name = "";
        if (RouterSession.getInstance().getRouterInfo() != null) {
            String model = RouterSession.getInstance().getRouterInfo().getMODEL();
            String mac = RouterSession.getInstance().getRouterInfo().getMAC();
            mac = mac.replaceAll(":", "");
            name = model + "_" + mac.substring(mac.length() - 4);
        }
        return name;
    }

    @Override
    public void showLoading(int type) {
        showDialog(type);
    }

    @Override
    public void updateLoadingTip(int tipStringResID) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onVersionChecked(boolean isMainRouter, boolean hasUpdate, CloudV1CheckVersion.Response result) {
        dismissDialog();
        // The result is stored in the main or son flags according to isMainRouter, but the view is
        // redrawn only when it matches the current selection. For example, a main result arriving
        // while a satellite is selected returns early and is shown later, when index 0 is chosen.
        if (mainSelected) {
            if (!isMainRouter) {
                sonVersionFound = true;
                if (hasUpdate) {
                    sonFirmwareResponse = result;
                    sonUpdatable = true;
                } else {
                    sonUpdatable = false;
                }
                return;
            } else {
                mainVersionFound = true;
                if (hasUpdate) {
                    mainUpdatable = true;
                    mainFirmwareResponse = result;
                } else {
                    mainUpdatable = false;
                }
            }
        } else {
            if (isMainRouter) {
                mainVersionFound = true;
                if (hasUpdate) {
                    mainUpdatable = true;
                    mainFirmwareResponse = result;
                } else {
                    mainUpdatable = false;
                }
                return;
            } else {
                sonVersionFound = true;
                if (hasUpdate) {
                    sonFirmwareResponse = result;
                    sonUpdatable = true;
                } else {
                    sonUpdatable = false;
                }
            }
        }

        refreshFirmwareView();
    }

    @Override
    public void onVersionCheckError(boolean isMainRouter, String error) {
        dismissDialog();
        // Only a failure for the selected side redraws the failed view; the other side just clears
        // its found flag.
        if (mainSelected) {
            if (isMainRouter) {
                mainVersionFound = false;
                showFirmwareFailed();
            } else {
                sonVersionFound = false;
            }
        } else {
            if (isMainRouter) {
                mainVersionFound = false;
            } else {
                sonVersionFound = false;
                showFirmwareFailed();
            }
        }
    }

    private void showFirmwareFailed() {
        // Turns the button into refresh; tapping it reaches the not-found branches in onClick,
        // which repeat the check.
        newFirmwareLayout.setVisibility(View.VISIBLE);
        newVersionText.setText(R.string.get_fail);
        newVersionText.setTextColor(getResources().getColor(com.quarinor.communitynative.R.color.reduce_point));
        upgradeButton.setText(R.string.refresh);
        upgradeButton.setVisibility(View.VISIBLE);

        // The installed version comes from the session for the main router, or from the selected
        // satellite's list entry.
        if (mainSelected) {
            if (RouterSession.getInstance().getRouterInfo() != null) {
                currentVersionText.setText("v" + RouterSession.getInstance().getRouterInfo().getSWVER());
            }
        } else {
            if (selectedIndex > 0 && sonRouters.get(selectedIndex - 1) != null) {
                currentVersionText.setText("v" + sonRouters.get(selectedIndex - 1).getSwVer());
            }
        }
    }

    private void refreshFirmwareView() {
        // Resets the text colour that showFirmwareFailed may have changed.
        newVersionText.setTextColor(getResources().getColor(R.color.black));
        if (mainSelected) {
            if (mainVersionFound) {
                if (!mainUpdatable) {
                    newFirmwareLayout.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(R.string.update_app_tip_no_new_version);
                } else {
                    newFirmwareLayout.setVisibility(View.VISIBLE);
                    newVersionText.setText("v" + mainFirmwareResponse.getData().getFwVersion());
                    String content = mainFirmwareResponse.getData().getFwContent();
                    // Single quotes are stripped before the content is rendered as HTML; if
                    // nothing remains, the description is hidden.
                    content = content.replaceAll("'", "");
                    if (TextUtils.isEmpty(content)) {
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionText.setText(Html.fromHtml(content));
                    }
                }
                // The button is hidden and shown again, with the upgrade label, only when an
                // update exists.
                upgradeButton.setVisibility(View.GONE);
                if (mainUpdatable) {
                    upgradeButton.setText(R.string.exam_upgrade);
                    upgradeButton.setVisibility(View.VISIBLE);
                }
                if (RouterSession.getInstance().getRouterInfo() != null) {
                    currentVersionText.setText("v" + RouterSession.getInstance().getRouterInfo().getSWVER());
                }
            } else {
                showFirmwareFailed();
            }
        } else {
            if (sonVersionFound) {
                if (!sonUpdatable) {
                    newFirmwareLayout.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(R.string.update_app_tip_no_new_version);
                } else {
                    newFirmwareLayout.setVisibility(View.VISIBLE);
                    newVersionText.setText("v" + sonFirmwareResponse.getData().getFwVersion());
                    String fwContent = sonFirmwareResponse.getData().getFwContent();
                    fwContent = fwContent.replaceAll("'", "");
                    if (TextUtils.isEmpty(fwContent)) {
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionText.setText(Html.fromHtml(fwContent));
                    }
                }
                upgradeButton.setVisibility(View.GONE);
                if (sonUpdatable) {
                    upgradeButton.setText(R.string.exam_upgrade);
                    upgradeButton.setVisibility(View.VISIBLE);
                }
                if (selectedIndex > 0 && sonRouters.get(selectedIndex - 1) != null) {
                    currentVersionText.setText("v" + sonRouters.get(selectedIndex - 1).getSwVer());
                }
            } else {
                //if we select a son router first time, we will request fw version for it
                //but, if the firmware version info loading fail before, we will not request again
                //so if we reselect this son router, we need show failed view.
                showFirmwareFailed();
            }
        }
    }

    public void cancelUpgrade() {
        // Public counterpart of the back button: keeps the main router's firmware details and
        // clears the satellite flag before going back.
        if (mainFirmwareResponse != null) {
            saveCloudFirmwareInfo(mainFirmwareResponse);
        }
        FirmwareUpdatePrefs.getInstance().putBoolean("IS_UPGRADE_SON_ROUTER", false);
        FragmentStackUtils.goBack(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirmwareCheckEvent event) {
        // Any FirmwareCheckEvent pops this page on the main thread while the fragment is
        // registered.
        FragmentStackUtils.goBack(getActivity());
    }

}
