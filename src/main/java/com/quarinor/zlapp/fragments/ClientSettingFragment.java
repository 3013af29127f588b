/*
 * Shows one network client and lets the user edit its name, family membership, blacklist or
 * whitelist state and per-direction speed limits. initData reads the "client" and "clientType"
 * arguments, keeps a clone as the unchanged baseline and fills the views from the working copy.
 * Every switch, seek-bar or dialog change calls refreshSaveButton, which copies the view state
 * into the working client and enables Save only while it differs from the clone. Save validates
 * through ClientPresenter, then sends either a whitelist update (clientType 1), a family update
 * (family-only clients) or a general client update. The presenter reports back through the
 * ProgressView and LoadingView callbacks, which toast, pop the fragment and post a ClientEvent.
 */
package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.activities.AccountActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ClientEvent;
import com.quarinor.zlapp.presenter.ClientPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProgressView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.TimeFormatter;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.CustomSeekBar;
import com.quarinor.zlapp.views.EditableDialog;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TitleField;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as both the ProgressView and the LoadingView for its ClientPresenter, and as the switch
 * listener for every SettingBar on the page.
 */
public class ClientSettingFragment extends BaseFragment implements ProgressView, LoadingView, SwitchView.OnSwitchStatusChangeListener {
    private SettingBar nameBar, addFamilyBar, addBlackBar, removeWhitelistBar, bandControlBar;
    private LinearLayout upRateLayout, downRateLayout;
    private CustomSeekBar upSeekBar, downSeekBar;
    private ClientPresenter clientPresenter;
    private TextView bandControlText;
    private TitleField downMaxField, upMaxField;
    /**
     * Working copy that refreshSaveButton and the save paths mutate in place; it is also the
     * object posted in ClientEvent after a successful save.
     */
    private Client client;
    /**
     * Read from the arguments; 1 selects the whitelist layout and save path, and 0 enables the
     * shared-WiFi branch; other values take the general path.
     */
    private int clientType;
    private ScrollView scrollView;
    private View rateDividerLine;
    private TitleField ipAddressField, macAddressField, connectTimeField, remainingTimeField;
    /**
     * Name shown when the page opened: the family name for family-only clients, otherwise the
     * rename or hostname. It is the baseline for the family-only "unchanged" check and is passed
     * to updateClient.
     */
    private String originalFamilyName = null;
    /**
     * Clone taken before any edit; isClientSame against it decides both whether Save is enabled
     * and whether a save request is sent.
     */
    private Client originalClient = null;
    private TitleField routerTypeField;
    /**
     * Set by the progress callbacks and cleared when Save logs the matching analytics event, so
     * each modification event is logged at most once per Save click.
     */
    private boolean downloadChanged;
    private boolean uploadChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout goes through BaseFragment.initView, which returns the view used as
        // this fragment's root.
        View view = inflater.inflate(R.layout.fragment_client_setting, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View parentView) {
        // Logs a detail-page analytics event every time the views are bound.
        UMengUtils.logEvent(ZLApplication.getInstance(), "CLIENTM_DEVICE_DETAILPAGE");
        super.bindViews(parentView);
        nameBar = (SettingBar) parentView.findViewById(R.id.sb_name);
        addFamilyBar = (SettingBar) parentView.findViewById(R.id.sb_add_family);
        addBlackBar = (SettingBar) parentView.findViewById(R.id.sb_add_black);
        removeWhitelistBar = (SettingBar) parentView.findViewById(R.id.sb_remove_whitelist);
        bandControlBar = (SettingBar) parentView.findViewById(R.id.sb_band_control);
        upRateLayout = (LinearLayout) parentView.findViewById(R.id.ll_up_rate_max);
        downRateLayout = (LinearLayout) parentView.findViewById(R.id.ll_down_rate_max);
        upSeekBar = (CustomSeekBar) parentView.findViewById(R.id.seek_bar_up_max);
        downSeekBar = (CustomSeekBar) parentView.findViewById(R.id.seek_bar_down_max);
        bandControlText = (TextView) parentView.findViewById(R.id.tv_band_control);
        downMaxField = (TitleField) parentView.findViewById(R.id.tf_down_max);
        upMaxField = (TitleField) parentView.findViewById(R.id.tf_up_max);
        scrollView = (ScrollView) parentView.findViewById(R.id.scroll_view);
        rateDividerLine = parentView.findViewById(R.id.down_and_up_rate_divider_line);
        ipAddressField = (TitleField) parentView.findViewById(R.id.tf_ip_address);
        ipAddressField.setNotEdited(false);
        macAddressField = (TitleField) parentView.findViewById(R.id.tf_mac_address);
        macAddressField.setNotEdited(false);
        connectTimeField = (TitleField) parentView.findViewById(R.id.tf_connect_time);
        connectTimeField.setNotEdited(false);
        remainingTimeField = (TitleField) parentView.findViewById(R.id.tf_remaining_time);
        // Hidden by default; only the shared-WiFi branch in initData makes it visible.
        remainingTimeField.setVisibility(View.GONE);
        routerTypeField = (TitleField) parentView.findViewById(R.id.tf__router_type);
        routerTypeField.setNotEdited(false);
    }

    private void limitRateInput(Editable editable) {
        String sRateNumber = editable.toString().trim();
        if ("0".equals(sRateNumber)) {
            editable.delete(0, 1);
        } else if (sRateNumber.length() > 4) {
            editable.delete(4, sRateNumber.length());
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The fragment is passed twice, once as the progress view and once as the loading view, so
        // every presenter callback lands in this class.
        clientPresenter = new ClientPresenter(this, this);
        titleView.setText(R.string.edit_device);
        rightTextView.setText(R.string.save);
        // Save starts disabled; only refreshSaveButton enables it, and only once the working
        // client differs from originalClient.
        rightTextView.setEnabled(false);
        rightTextView.setVisibility(View.VISIBLE);

        // Name taps go to onClick, while the four switches go to onSwitchStatusChange, which ends
        // by refreshing the Save state.
        nameBar.setOnClickListener(this);
        addFamilyBar.setOnSwitchStatusChangeListener(this);
        addBlackBar.setOnSwitchStatusChangeListener(this);
        removeWhitelistBar.setOnSwitchStatusChangeListener(this);
        bandControlBar.setOnSwitchStatusChangeListener(this);
        downSeekBar.setOnTouchTextListener(new CustomSeekBar.OnTouchTextListener() {
            @Override
            public void onTouchText() {
                // Tapping the seek-bar text opens an input dialog prefilled with the current
                // progress, so the user can type an exact download limit.
                DialogManager.getInstance().showTitleDialog(getActivity(), R.string.dl_speed, String.valueOf(downSeekBar.getProgress()), new EditableDialog.EditClickCallback() {
                    @Override
                    public void onSureClick(String content) {
                        int progress = StringUtils2.parseIntSafe(content);
                        // Accepted values are 0 to 4096 inclusive, and an unparseable entry is
                        // rejected with a toast. For example, "5000" is refused, while "512" sets
                        // 512 and the label reads 512KB/s.
                        if (progress == -1 || progress < 0 || progress > 4096) {
                            DeviceUtils.showToast(getContext(), R.string.enter_right_rate_value);
                            return;
                        }
                        downSeekBar.setProgress(StringUtils2.parseIntSafe(content));
                        // The Save state is refreshed here because a typed value does not go
                        // through onStopDrag, which is where drag changes are refreshed.
                        refreshSaveButton();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });
        downSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Formats the label for a progress value: 0 means unlimited, exact multiples of
                // 1024 are shown in MB/s and anything else in KB/s. For example, 3072 becomes
                // "3MB/s" and 1536 becomes "1536KB/s".
                downloadChanged = true;
                if (progress == 0) {
                    downSeekBar.setText(getResources().getString(R.string.unlimited));
                } else {
                    if (progress % 1024 == 0) {
                        downSeekBar.setText(progress / 1024 + "MB/s");
                    } else {
                        downSeekBar.setText(String.valueOf(progress) + "KB/s");
                    }
                }
            }

            @Override
            public void onStartDrag(SeekBar seekBar) {

            }

            @Override
            public void onStopDrag(SeekBar seekBar) {
                // Refreshing only when the drag ends, and not on every progress step, avoids
                // rewriting the client on each intermediate value.
                refreshSaveButton();
            }
        });
        upSeekBar.setOnTouchTextListener(new CustomSeekBar.OnTouchTextListener() {
            @Override
            public void onTouchText() {
                // Mirrors the download dialog for the upload bar, with the same 0 to 4096 range
                // check.
                DialogManager.getInstance().showTitleDialog(getActivity(), R.string.ul_speed, String.valueOf(upSeekBar.getProgress()), new EditableDialog.EditClickCallback() {
                    @Override
                    public void onSureClick(String content) {
                        int progress = StringUtils2.parseIntSafe(content);
                        if (progress == -1 || progress < 0 || progress > 4096) {
                            DeviceUtils.showToast(getContext(), R.string.enter_right_rate_value);
                            return;
                        }
                        upSeekBar.setProgress(StringUtils2.parseIntSafe(content));
                        refreshSaveButton();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });
        upSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {
            @Override
            public void onProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Same label rules as the download bar; for example, 1024 shows as "1MB/s".
                uploadChanged = true;
                if (progress == 0) {
                    upSeekBar.setText(getResources().getString(R.string.unlimited));
                } else {
                    if (progress % 1024 == 0) {
                        upSeekBar.setText(progress / 1024 + "MB/s");
                    } else {
                        upSeekBar.setText(String.valueOf(progress) + "KB/s");
                    }
                }
            }

            @Override
            public void onStartDrag(SeekBar seekBar) {

            }

            @Override
            public void onStopDrag(SeekBar seekBar) {
                refreshSaveButton();
            }
        });
        // If no client was passed, everything below is skipped and the page keeps its layout
        // defaults.
        client = (Client) getArguments().getSerializable("client");
        clientType = getArguments().getInt("clientType");
        if (client != null) { // 备份client
            // The baseline clone is taken before initLimitStatus runs on the working copy.
            originalClient = client.cloneClient();
            client.initLimitStatus();
            // Whitelist mode hides the family and blacklist switches. Removal from the whitelist
            // is offered only for a device other than this phone whose interface type is not "0".
            if (1 == clientType) {
                addFamilyBar.setVisibility(View.GONE);
                addBlackBar.setVisibility(View.GONE);
                if (!client.isSelf() && !"0".equals(client.getIfType())) {
                    removeWhitelistBar.setVisibility(View.VISIBLE);
                }
            } else if (client != null && client.isOnlyInFamily()) {
                bandControlBar.setVisibility(View.GONE);
                upRateLayout.setVisibility(View.GONE);
                downRateLayout.setVisibility(View.GONE);
                rateDividerLine.setVisibility(View.GONE);
                ipAddressField.setVisibility(View.GONE);
                macAddressField.setVisibility(View.GONE);
                connectTimeField.setVisibility(View.GONE);
                addBlackBar.setVisibility(View.GONE);
                addFamilyBar.setLineStyle(true);
                if (client != null && !TextUtils.isEmpty(client.getFamilyName())) {
                    nameBar.setDetailResult(client.getFamilyName());
                }
                addFamilyBar.setSwitchStatus(10);
                originalFamilyName = client.getFamilyName();
                return;
            }
            // The displayed name is the user rename when present, otherwise the hostname, and that
            // shown text becomes the family-name baseline.
            if (TextUtils.isEmpty(client.getDeviceRename())) {
                nameBar.setDetailResult(client.getHOSTNAME());
            } else {
                nameBar.setDetailResult(client.getDeviceRename());
            }
            originalFamilyName = nameBar.getDetailResult();
            // Switch status 10 is on and 11 is off throughout this class, matching isFamily here.
            addFamilyBar.setSwitchStatus(client.isFamily() ? 10 : 11);
            // The tip text depends on which fragment sits below this one in the stack.
            if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof NewClientListFragment) {
                addFamilyBar.setTip(getResources().getString(R.string.visit_family_in_main_page));
            } else {
                addFamilyBar.setTip(getResources().getString(R.string.easy_to_recognize_offline_control));
            }
            // The current device cannot be blacklisted from itself, so its blacklist switch is
            // hidden.
            if (client.isSelf()) {
                addBlackBar.setVisibility(View.GONE);
                addFamilyBar.setLineStyle(true);
            }

            ipAddressField.setTextContent(client.getIP());
            macAddressField.setTextContent(client.getMAC());
            // An ONLINE value of "0" shows a "no connect time" text; any other value is formatted
            // by TimeFormatter.formatDays.
            if ("0".equals(client.getONLINE())) {
                connectTimeField.setTextContent(getString(R.string.no_connect_time));
            } else {
                connectTimeField.setTextContent(TimeFormatter.formatDays(client.getONLINE()));
            }
            String downMax = client.getDownMax();
            String upMax = client.getUpMax();
            // If the client has neither a download nor an upload maximum, the whole speed-limit
            // section is hidden, and updateClientFromViews later leaves both maxima untouched
            // because they are null or empty.
            if (TextUtils.isEmpty(downMax) && TextUtils.isEmpty(upMax)) {
                bandControlBar.setVisibility(View.GONE);
                upRateLayout.setVisibility(View.GONE);
                downRateLayout.setVisibility(View.GONE);
                rateDividerLine.setVisibility(View.GONE);
            } else {
                addBlackBar.hideLine();
                bandControlBar.setVisibility(View.VISIBLE);
                boolean limitDown = false;
                if (TextUtils.isEmpty(downMax)) {
                    downRateLayout.setVisibility(View.GONE);
                } else {
                    downRateLayout.setVisibility(View.VISIBLE);
                    // A non-"0" maximum means a limit is active, so the switch turns on and the
                    // bar takes that value. A non-numeric value would throw NumberFormatException
                    // from parseInt.
                    if (!"0".equals(downMax)) {
                        limitDown = true;
                        bandControlBar.setSwitchStatus(10);
                        int progress = Integer.parseInt(downMax);
                        downSeekBar.setProgress(progress);
                    } else {
                        downSeekBar.setProgress(0);
                        downSeekBar.setText(getResources().getString(R.string.unlimited));
                    }
                }
                if (TextUtils.isEmpty(upMax)) {
                    upRateLayout.setVisibility(View.GONE);
                    rateDividerLine.setVisibility(View.GONE);
                    // Reached when there is no upload field and download is empty or "0". The
                    // switch is set off and both bars are preset to 4096, so turning limits on
                    // starts from that value.
                    if (!limitDown) {
                        bandControlBar.setSwitchStatus(11);
                        downRateLayout.setVisibility(View.GONE);
                        upRateLayout.setVisibility(View.GONE);
                        downSeekBar.setProgress(4096);
                        downSeekBar.setText(getResources().getString(R.string.four_mb));
                        upSeekBar.setProgress(4096);
                        upSeekBar.setText(getResources().getString(R.string.four_mb));
                    }
                } else {
                    upRateLayout.setVisibility(View.VISIBLE);
                    // For example, downMax "2048" with upMax "0" gives: switch on, download at
                    // 2048 ("2MB/s") and upload at 0 ("unlimited"). With downMax "0" and upMax
                    // "0", the switch is off, the rows are hidden and both bars are at 4096.
                    if (!"0".equals(upMax)) {
                        bandControlBar.setSwitchStatus(10);
                        upSeekBar.setProgress(Integer.parseInt(upMax));
                    } else {
                        if (!limitDown) {
                            bandControlBar.setSwitchStatus(11);
                            downRateLayout.setVisibility(View.GONE);
                            upRateLayout.setVisibility(View.GONE);
                            rateDividerLine.setVisibility(View.GONE);
                            downSeekBar.setProgress(4096);
                            downSeekBar.setText(getResources().getString(R.string.four_mb));
                            upSeekBar.setProgress(4096);
                            upSeekBar.setText(getResources().getString(R.string.four_mb));
                        } else {
                            upSeekBar.setProgress(0);
                            upSeekBar.setText(getResources().getString(R.string.unlimited));
                        }
                    }
                }
            }
            // For a shared-WiFi client, the control rows are hidden and the layout is tightened.
            // The connect-time field is reused to show the total purchased time, and the
            // remaining-time field is shown.
            if (clientType == 0) {
                if (client.getIsSharedWiFi() == 1) {
                    nameBar.setLongLineVisibility(false);
                    bandControlBar.setVisibility(View.GONE);
                    upRateLayout.setVisibility(View.GONE);
                    downRateLayout.setVisibility(View.GONE);
                    addFamilyBar.setVisibility(View.GONE);
                    addBlackBar.setVisibility(View.GONE);
                    bandControlText.setVisibility(View.GONE);
                    upMaxField.setVisibility(View.GONE);
                    downMaxField.setVisibility(View.GONE);
                    rateDividerLine.setVisibility(View.GONE);

                    // These casts require the IP field to sit in a LinearLayout and the scroll
                    // view in a RelativeLayout; any other parent would throw ClassCastException.
                    LinearLayout.LayoutParams lineOneParam = (LinearLayout.LayoutParams) ipAddressField.getLayoutParams();
                    lineOneParam.setMargins(lineOneParam.leftMargin, (int) (getActivity().getResources().getDimension(R.dimen.margin_14dp)),
                            lineOneParam.rightMargin, lineOneParam.bottomMargin);
                    ipAddressField.setLayoutParams(lineOneParam);
                    RelativeLayout.LayoutParams lineParam = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                    lineParam.setMargins(lineParam.leftMargin, (int) (getActivity().getResources().getDimension(R.dimen.button_small_half_height)),
                            lineParam.rightMargin, lineParam.bottomMargin);
                    scrollView.setLayoutParams(lineParam);

                    connectTimeField.setShowLine(true);
                    connectTimeField.setTitle(R.string.have_buy_total_time);
                    // Total equals accumulated plus residual time. Judging by the "under a minute"
                    // branch, the values are seconds: 0 shows a "getting" text, 45 shows "less
                    // than one minute", and 3000 + 600 = 3600 is formatted by formatHoursMinutes.
                    long accumulate_time = client.getAccumulate_time() + client.getResidue_time();
                    if (accumulate_time == 0) {
                        connectTimeField.setTextContent(R.string.getting2);
                    } else if (accumulate_time < 60) {
                        connectTimeField.setTextContent(R.string.less_than_one_minute);
                    } else {
                        String totalTime = TimeFormatter.formatHoursMinutes(accumulate_time, 2);
                        connectTimeField.setTextContent(totalTime);
                    }

                    remainingTimeField.setVisibility(View.VISIBLE);
                    // The remaining time uses the same three-way rule on the residual value alone.
                    if (client.getResidue_time() == 0) {
                        remainingTimeField.setTextContent(R.string.getting2);
                    } else if (client.getResidue_time() < 60) {
                        remainingTimeField.setTextContent(R.string.less_than_one_minute);
                    } else {
                        String remaining = TimeFormatter.formatHoursMinutes(client.getResidue_time(), 2);
                        remainingTimeField.setTextContent(remaining);
                    }
                    remainingTimeField.setContentEditTextTextColor(com.quarinor.communitynative.R.color.gradient_end);
                } else {
                    connectTimeField.setShowLine(false);
                    remainingTimeField.setVisibility(View.GONE);
                }
            }
            // The router row appears only when the current router's WiFi info supports RE. For
            // routerType 1, the client's router name is Base64-decoded; otherwise the current
            // router's name is used. If decoding throws, the raw router name is kept.
            if (RouterSession.getInstance().getWifiInfo().isSupportRe()) {
                String routerName = client.getRouterName();
                try {
                    routerName = client.getRouterType() == 1 ? new String(Base64Codec.decode(client.getRouterName())) : getRouterName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The suffix is a satellite-router label for routerType 1 and a main-router label
                // otherwise.
                routerTypeField.setTextContent(String.format("%s %s", routerName, client.getRouterType() == 1 ? "卫星路由" : "主路由"));
                routerTypeField.setVisibility(View.VISIBLE);
                routerTypeField.setBottomLineVisibility(true);
                connectTimeField.setShowLine(true);
                connectTimeField.setBottomLineVisibility(false);
                remainingTimeField.setShowLine(true);
                remainingTimeField.setBottomLineVisibility(false);
            }
        }
    }

    /**
     * Resolves the current router's display name in this order: a locally saved rename keyed by
     * its MAC, then the device type if the cloud name is empty or the router is local-access-only,
     * otherwise the cloud name.
     */
    private String getRouterName() {
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        String routerName = AppPreferences.getInstance().getLocalRouterRename(router.getMacAdd());
        if (TextUtils.isEmpty(routerName)) {
            if (TextUtils.isEmpty(router.getOtherNm())) {
                routerName = router.getDevcTyp();
            } else if (router.isLocalAccessOnly()) {
                routerName = router.getDevcTyp();
            } else {
                routerName = router.getOtherNm();
            }
        }
        return routerName;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_actionbar_left:
                // The soft keyboard is hidden before popping, so it does not stay over the
                // previous screen.
                DeviceUtils.hideSoftInput(getActivity(), view);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_name:
                bundle = new Bundle();
                // The name editor gets the current name as its content. Its hint is that same name
                // in whitelist mode, otherwise "VENDOR-HOSTNAME" with "Unknown" for an empty
                // vendor; for example, an empty vendor with hostname "pc1" gives "Unknown-pc1".
                bundle.putString("clientNameContent", nameBar.getDetailResult());
                if (1 == clientType) {
                    bundle.putString("clientNameHint", nameBar.getDetailResult());
                } else {
                    bundle.putString("clientNameHint", String.format("%s-%s",
                            TextUtils.isEmpty(client.getVENDOR()) ? "Unknown" : client.getVENDOR(), client.getHOSTNAME()));
                }
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ClientNameFragment(), bundle);
                break;
            case R.id.tv_actionbar_right:
                UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_SAVE_CLICK");
                // The speed-modification events are logged and cleared before any check, so they
                // are recorded even if the network check or validation then stops the save.
                if (downloadChanged) {
                    downloadChanged = false;
                    UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_DOWNLOAD_SPEED_MODIFY");
                }
                if (uploadChanged) {
                    uploadChanged = false;
                    UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_UPLOAD_SPEED_MODIFY");
                }
                // Without a network connection, the handler returns before writing anything to the
                // client or calling the presenter.
                if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), R.string.net_not_well);
                    return;
                }
                if (clientType == 0) {
                    // The family-only path skips rate validation. An empty name is rejected.
                    // Keeping the family switch on with the original name counts as unchanged;
                    // otherwise the join or leave event is logged and addClientToFamily is sent.
                    if (client.isOnlyInFamily()) {
                        if (TextUtils.isEmpty(nameBar.getDetailResult())) {
                            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.device_name_is_null);
                            return;
                        }
                        client.setFamily(addFamilyBar.isSwitchOn());
                        client.setFamilyName(nameBar.getDetailResult());
                        if (client.isFamily() && client.getFamilyName().equals(originalFamilyName)) {
                            UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_SAVE_UNCHANGED");
                            DeviceUtils.showToast(ZLApplication.getInstance(), "设备信息未修改");
                            return;
                        }
                        UMengUtils.logEvent(ZLApplication.getInstance(), client.isFamily() ? "CLIENTM_DEVICE_JOINFAMILY" : "CLIENTM_DEVICE_OUTFAMILY");
                        clientPresenter.addClientToFamily(client);
                        return;
                    } else if (originalClient != null && client.isFamily() != originalClient.isFamily()) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), client.isFamily() ? "CLIENTM_DEVICE_JOINFAMILY" : "CLIENTM_DEVICE_OUTFAMILY");
                    }
                } else if (1 == clientType) {
                    if (removeWhitelistBar.isSwitchOn()) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_CLICK");
                    }
                }
                // Syncs the client from the views again so that validation and the sameness check
                // see exactly what is on screen.
                updateClientFromViews();
                // A direction counts as limited only when the switch is on and its bar is
                // non-zero. The previous-stop flags come from the limit-status codes: 12 or 10 for
                // download, and 12 or 11 for upload.
                boolean limitDown = bandControlBar.isSwitchOn() && downSeekBar.getProgress() != 0;
                boolean limitUp = bandControlBar.isSwitchOn() && upSeekBar.getProgress() != 0;
                boolean originalStopDown = client.getLimitStatus() == 12 || client.getLimitStatus() == 10;
                boolean originalStopUp = client.getLimitStatus() == 12 || client.getLimitStatus() == 11;
                String downSpeed = String.valueOf(downSeekBar.getProgress());
                String upSpeed = String.valueOf(upSeekBar.getProgress());
                // validateClientInput returns -1 when the input is acceptable, otherwise a string
                // resource id that is shown as a toast.
                int errorMessage = clientPresenter.validateClientInput(nameBar.getDetailResult(), originalStopDown, originalStopUp, limitDown, limitUp, downSpeed, upSpeed);
                if (errorMessage != -1 || client == null) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), errorMessage);
                } else if (client.isClientSame(originalClient)) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_SAVE_UNCHANGED");
                    DeviceUtils.showToast(ZLApplication.getInstance(), "设备信息未修改");
                } else {
                    saveClient();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the view state into the working client. Whitelist mode writes the removal flag and
     * hostname. Otherwise it writes family, blacklist ("1" or "0") and the name, which goes to
     * familyName when family is on and to deviceRename when it is off.
     */
    private void updateClientFromViews() {
        if (1 == clientType) {
            client.setRemoveWhiteList(removeWhitelistBar.isSwitchOn());
            client.setHOSTNAME(nameBar.getDetailResult());
        } else {
            client.setFamily(addFamilyBar.isSwitchOn());
            client.setBlockUser(addBlackBar.isSwitchOn() ? "1" : "0");
            if (!client.isFamily()) {
                client.setDeviceRename(nameBar.getDetailResult());
            } else {
                client.setFamilyName(nameBar.getDetailResult());
            }
        }
        // Rates are written only for directions the client already carries (non-null). With the
        // switch on, the bar value is stored; with it off, "0" is stored, which the page reads
        // back as unlimited.
        if (bandControlBar.isSwitchOn()) {
            if (client.getDownMax() != null) {
                client.setDownMax(String.valueOf(downSeekBar.getProgress()));
            }
            if (client.getUpMax() != null) {
                client.setUpMax(String.valueOf(upSeekBar.getProgress()));
            }
        } else {
            if (client.getDownMax() != null) {
                client.setDownMax("0");
            }
            if (client.getUpMax() != null) {
                client.setUpMax("0");
            }
        }
    }

    /**
     * Repeats the view-to-client copy before sending; limit is true whenever the speed switch is
     * on, even if both bars are at 0.
     */
    private void saveClient() {
        boolean limit = false;
        if (bandControlBar.isSwitchOn()) {
            if (client.getDownMax() != null) {
                client.setDownMax(String.valueOf(downSeekBar.getProgress()));
            }
            if (client.getUpMax() != null) {
                client.setUpMax(String.valueOf(upSeekBar.getProgress()));
            }
            limit = true;
        } else {
            if (client.getDownMax() != null) {
                client.setDownMax("0");
            }
            if (client.getUpMax() != null) {
                client.setUpMax("0");
            }
        }
        if (1 == clientType) {
            client.setHOSTNAME(nameBar.getDetailResult());
            client.setRemoveWhiteList(removeWhitelistBar.isSwitchOn());
            // The whitelist request takes the hostname, both maxima, the removal flag as "1" or
            // "0", and the MAC.
            clientPresenter.setWhiteList(client.getHOSTNAME(), client.getDownMax(), client.getUpMax(), client.isRemoveWhiteList() ? "1" : "0", client.getMAC());
        } else {
            client.setFamily(addFamilyBar.isSwitchOn());
            client.setBlockUser(addBlackBar.isSwitchOn() ? "1" : "0");
            if (!client.isFamily()) {
                client.setDeviceRename(nameBar.getDetailResult());
            } else {
                client.setFamilyName(nameBar.getDetailResult());
                if (client.getHOSTNAME() != null && client.getHOSTNAME().equals(client.getDeviceRename())) {
                    client.setDeviceRename(client.getDeviceRename());
                } else {
                    String vendor = client.getVENDOR();
                    if (String.format("%s-%s", TextUtils.isEmpty(vendor) ? "Unknown" : vendor, client.getHOSTNAME()).equals(client.getDeviceRename())) {
                        client.setDeviceRename(client.getDeviceRename());
                    }
                }
            }
            // Non-whitelist clients are sent with the original family name as the baseline and the
            // limit flag.
            clientPresenter.updateClient(client, originalFamilyName, limit);
        }
    }

    @Override
    public void onSwitchStatusChange(SwitchView v, int id) {
        // The switch's tag holds its SettingBar id, which decides which control changed; the id
        // parameter is the new status (10 on, 11 off).
        switch ((Integer) v.getTag()) {
            case R.id.sb_add_family:
                // Family and blacklist exclude each other, so turning family on forces blacklist
                // off. Without a cloud login, a dialog asks the user to log in: cancelling turns
                // family back off, and confirming opens AccountActivity and finishes this
                // activity.
                if (10 == id) {
                    addBlackBar.setSwitchStatus(11);
                    if (getActivity() != null && !AppPreferences.getInstance().isCloudLoggedIn()) {
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.not_login_account,
                                R.string.login_right_now, R.string.not_login_right_now, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                        addFamilyBar.setSwitchStatus(11);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        startActivity(new Intent(getActivity(), AccountActivity.class));
                                        getActivity().finish();
                                    }
                                });
                    }
                }
                // When the client already belongs to a family, the shown name swaps to the family
                // name when the switch is on. When it is off, the name goes back to the rename, or
                // to the hostname if there is no rename.
                if (client != null && !TextUtils.isEmpty(client.getFamilyId())) {
                    if (10 == id) {
                        nameBar.setDetailResult(client.getFamilyName());
                    } else {
                        if (!TextUtils.isEmpty(client.getDeviceRename())) {
                            nameBar.setDetailResult(client.getDeviceRename());
                        } else {
                            nameBar.setDetailResult(client.getHOSTNAME());
                        }
                    }
                }
                break;
            case R.id.sb_add_black:
                // Turning the blacklist on forces the family switch off, mirroring the case above.
                if (10 == id) {
                    addFamilyBar.setSwitchStatus(11);
                }
                break;
            case R.id.sb_band_control:
                bandControlBar.showLongLineIfOn();
                // Turning limits off hides the rate rows and clears the tip. Turning them on shows
                // only the rows whose maximum was non-empty in the original client.
                if (id == 11) {
                    upRateLayout.setVisibility(View.GONE);
                    downRateLayout.setVisibility(View.GONE);
                    rateDividerLine.setVisibility(View.GONE);
                    bandControlBar.setTip("");
                } else {
                    if (!TextUtils.isEmpty(originalClient.getUpMax()))
                        upRateLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(originalClient.getDownMax()))
                        downRateLayout.setVisibility(View.VISIBLE);
                    bandControlBar.setTip(getResources().getString(R.string.speed_limit_tip));
                }
                break;
            default:
                break;
        }
        // Every switch change re-syncs the client and re-evaluates whether Save is enabled.
        refreshSaveButton();
    }

    @Override
    public void showProgress() {
        // Success callback: logs the event and shows a toast on this view only if there is a
        // previous fragment to return to. It then pops the fragment and posts the updated client
        // in a ClientEvent.
        UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_SAVE_SUCCESS");
        if (FragmentStackUtils.getPreviousFragment(getActivity()) != null) {
            DeviceUtils.showToast2(getView(), "修改设备信息成功");
        }
        FragmentStackUtils.goBack(getActivity());
        if (client != null) {
            EventBus.getDefault().post(new ClientEvent(client));
        }
    }

    @Override
    public void showResult(int msgResId) {
        // Failure callback: shows the given message and posts a ClientEvent with no client.
        UMengUtils.logEvent(ZLApplication.getInstance(), "DEVICEDETAIL_SAVE_FAIL");
        DeviceUtils.showToast(ZLApplication.getInstance(), msgResId);
        EventBus.getDefault().post(new ClientEvent());
    }

    @Override
    public void onSelect(int selected) {
        // Shows the given value as a string resource toast, then leaves the page.
        DeviceUtils.showToast(ZLApplication.getInstance(), selected);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void hideProgress() {
        // A second success path that additionally logs a whitelist-removal success when removal
        // was requested, then behaves like showProgress.
        if (client.isRemoveWhiteList()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_SUCCESS");
        }
        if (FragmentStackUtils.getPreviousFragment(getActivity()) != null) {
            DeviceUtils.showToast2(getView(), "修改设备信息成功");
        }
        FragmentStackUtils.goBack(getActivity());
        if (client != null) {
            EventBus.getDefault().post(new ClientEvent(client));
        }
    }

    @Override
    public void onCancel() {
        // Failure path for the whitelist request; it logs the removal failure only when removal
        // was requested.
        if (client.isRemoveWhiteList()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WHITELIST_MOVE_OUT_FAIL");
        }
        DeviceUtils.showToast(ZLApplication.getInstance(), "setWhiteListFail");
    }

    @Override
    public void showLoading(int message) {
        // Both loading callbacks go through BaseFragment's showDialog with the new message.
        showDialog(message);
    }

    @Override
    public void updateLoadingTip(int message) {
        showDialog(message);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    private float kbToMb(int size) {
        return Math.round(size / 1024.0f * 10) / 10.0f;
    }

    /**
     * Writes the current view state into the working client before comparing it, so the client
     * always reflects the screen after any change that refreshes.
     */
    private void refreshSaveButton() {
        updateClientFromViews();
        if (client.isClientSame(originalClient)) {
            rightTextView.setEnabled(false);
        } else {
            rightTextView.setEnabled(true);
        }
    }

    /**
     * Sets the displayed name from outside this fragment and re-evaluates Save, because the name
     * feeds updateClientFromViews.
     */
    public void setDeviceName(String deviceName) {
        nameBar.setDetailResult(deviceName);
        refreshSaveButton();
    }

}
