/*
 * Shows one of three feature pages picked by the "showPageType" argument (intro, join with
 * agreement link, or device info with a QR code) and drives a presenter callback chain that ends
 * by replacing the fragment stack with a disk, format-guide or certify fragment. initData asks
 * DailyGainPresenter for the switch status. On the intro page with the switch on, and after the
 * join button turns it on, the flow goes loadXingYunStatus, then checkBindState, then
 * loadDiskStatus, then onDiskInfoLoaded. The device code for the QR image is cached in
 * AppPreferences under the router MAC and fetched through checkRouterSn when absent. The popup's
 * eject option removes USB storages one by one, sharing storageList and diskIndex across the
 * UsbStorageView callbacks.
 */
package com.quarinor.zlapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.views.ClickDialog;
import com.quarinor.qrcodesdk.encoding.QrCodeEncoder;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.presenter.DailyGainPresenter;
import com.quarinor.zlapp.presenter.RouterBindPresenter;
import com.quarinor.zlapp.presenter.UsbStoragePresenter;
import com.quarinor.zlapp.presenter.view.DailyGainView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.presenter.view.UsbStorageView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.OptionPopupView;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DailyGainIntroductionFragment extends BaseFragment implements View.OnLongClickListener, DailyGainView,
        UsbStorageView, LoadingView, RouterSettingCallback {

    /**
     * Page-type values compared with the "showPageType" argument; DailyGainMoreFragment passes 2
     * to open the device-code page.
     */
    public static final int PAGE_TYPE_INTRO = 0;
    public static final int PAGE_TYPE_PROTOCOL = 1;
    public static final int PAGE_TYPE_DEVICE_CODE = 2;

    private int pageType;
    /**
     * Position in storageList of the storage whose removal is pending; reset to 0 when a removal
     * run starts and when none are found.
     */
    private int diskIndex = 0;
    /**
     * Set in a finally block, so the screen-width QR is encoded at most once per fragment
     * instance, even when encoding throws.
     */
    private boolean qrCodeLoaded = false;
    private RelativeLayout introLayout;
    private RelativeLayout deviceInfoLayout;
    private ImageView deviceCodeView;
    private TextView routerNameView;
    private TextView macView;
    private TextView snView;
    private ImageView logoView;
    private ImageView logoView2;
    private Button joinButton;
    private LinearLayout userProtocolLayout;
    private TextView protocolView;
    private FrameLayout fullScreenLayout;
    private ImageView fullScreenQrCode;
    private OptionPopupView optionPopup;

    private DailyGainPresenter gainPresenter;
    private RouterBindPresenter formatPresenter;
    private UsbStoragePresenter diskPresenter;
    /**
     * Full-screen QR bitmap written to DEVICE_CODE_PATH when the save dialog is confirmed; stays
     * null if encoding failed.
     */
    private Bitmap qrBitmap;
    private ClickDialog clickDialog;
    /**
     * Every save writes to this one file under external storage, replacing the previous image.
     */
    public static final String DEVICE_CODE_PATH = Environment.getExternalStorageDirectory()
            + "/ZLApp/Images/deviceCode.jpg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_daily_gain_introduction, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Needs non-null arguments; a bundle without the key yields 0, which is PAGE_TYPE_INTRO.
        pageType = getArguments().getInt("showPageType");
        introLayout = (RelativeLayout) view.findViewById(R.id.rl_daily_gain_introduction);
        deviceInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_device_information);
        deviceCodeView = (ImageView) view.findViewById(R.id.iv_device_code);
        routerNameView = (TextView) view.findViewById(R.id.tv_router_name);
        macView = (TextView) view.findViewById(R.id.tv_mac_content);
        snView = (TextView) view.findViewById(R.id.tv_sn_content);
        logoView = (ImageView) view.findViewById(R.id.iv_daily_gain_introduction_logo);
        logoView2 = (ImageView) view.findViewById(R.id.iv_daily_gain_introduction_logo2);
        joinButton = (Button) view.findViewById(R.id.btn_daily_gain_join);
        userProtocolLayout = (LinearLayout) view.findViewById(R.id.ll_user_protocol);
        protocolView = (TextView) view.findViewById(R.id.tv_platinum_plan_protocol);
        fullScreenLayout = (FrameLayout) view.findViewById(R.id.fl_full_screen);
        fullScreenQrCode = (ImageView) view.findViewById(R.id.iv_fullscreen_qrcode);

        titleView.setText(R.string.platinum_plan);
        joinButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        deviceCodeView.setOnClickListener(this);
        fullScreenQrCode.setOnClickListener(this);
        fullScreenQrCode.setOnLongClickListener(this);

        // The name prefers the bound router's alias and falls back to the model name when there is
        // no current router or the alias is empty.
        SettingRouterInfoGetModel.ResponseBean bean = RouterSession.getInstance().getRouterInfo();
        CloudBindRouterListGetModel.Router router = RouterSession.getInstance().getCurrentRouter();
        if (router != null) {
            routerNameView.setText(router.getOtherNm());
        }
        if (bean != null) {
            if (TextUtils.isEmpty(routerNameView.getText())) {
                routerNameView.setText(bean.getMODEL());
            }
            macView.setText(bean.getMAC());
            snView.setText(bean.getSerialNumber());
            // A code cached for this MAC is drawn right away, and initData then skips the
            // checkRouterSn request.
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getDeviceCode(bean.getMAC()))) {
                showQrCode(AppPreferences.getInstance().getDeviceCode(RouterSession.getInstance().getRouterInfo().getMAC()));
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        gainPresenter = new DailyGainPresenter(this, this);
        formatPresenter = new RouterBindPresenter(this, this);
        diskPresenter = new UsbStoragePresenter(this, this);
        // Starts the flow; the answer arrives in onSwitchStatus or onSwitchFail, and the loading
        // dialog stays up until a callback hides it.
        gainPresenter.loadSwitchStatus();
        // The first visit clears the feature's "new" state once: it posts a false
        // FunctionStateEvent for DailyGain and stores the flag so later visits skip it.
        if (AppPreferences.getInstance().isDailyGainNew()) {
            EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.DailyGain, false));
            AppPreferences.getInstance().setDailyGainNew(false);
        }
        // Only these page types show deviceInfoLayout, so only they request the code; an already
        // cached code was drawn in bindViews.
        if (PAGE_TYPE_DEVICE_CODE == pageType || PAGE_TYPE_PROTOCOL == pageType) {
            SettingRouterInfoGetModel.ResponseBean bean = RouterSession.getInstance().getRouterInfo();
            if (bean != null && TextUtils.isEmpty(AppPreferences.getInstance().getDeviceCode(bean.getMAC()))) {
                gainPresenter.checkRouterSn(bean.getSerialNumber(), bean.getMAC());
            }
        }
    }

    /**
     * Called only from showIntroPage, which also reveals rightImageView; on the other page types
     * optionPopup stays null.
     */
    private void initPopupMenu() {
        optionPopup = new OptionPopupView(getActivity());
        List<OptionItem> list = new ArrayList<>();
        list.add(new OptionItem(getResources().getString(R.string.popup_security)));
        list.add(new OptionItem(getResources().getString(R.string.more)));
        optionPopup.setOptions(list);
        optionPopup.setOnOptionItemClickListener(new OptionPopupView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // Position 0 ejects the USB storages after confirmation; position 1 opens the
                // "more" page.
                switch (position) {
                    case 0:
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                                R.string.tip_make_sure_popup_disk, com.quarinor.communitynative.R.string.sure,
                                R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // The storage list comes back through showUsbStorages, or
                                        // through onUsbEmpty when there is none.
                                        diskPresenter.loadStorageList();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    case 1:
                        // Pushed onto rootView with no arguments, keeping this fragment beneath it
                        // for back navigation.
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                DailyGainIntroductionFragment.this, new DailyGainMoreFragment(), null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showSaveQrDialog() {
        // One dialog is reused across long presses; its listener is replaced on every call.
        if (clickDialog == null) {
            clickDialog = new ClickDialog(getContext());
        }
        clickDialog.setClickListener(new ClickDialog.ClickListener() {

            @Override
            public void OnSure() {
                ImageLoader2.saveBitmap(qrBitmap, DEVICE_CODE_PATH);
                DeviceUtils.showToast(getContext(), R.string.save_photo_to_folder);
            }

        });
        clickDialog.show();
    }

    /**
     * Intro layout: join controls visible, device info hidden, logo 29dp from the top, plus the
     * overflow menu.
     */
    private void showIntroPage() {
        joinButton.setVisibility(View.VISIBLE);
        userProtocolLayout.setVisibility(View.VISIBLE);
        deviceInfoLayout.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        // The cast requires logoView's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        params.topMargin = DeviceUtils.dpToPx(getActivity(), 29.0F);
        logoView.setLayoutParams(params);
        ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), R.mipmap.daily_gain_introduction,
                logoView, -1);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_actionbar_more);
        initPopupMenu();
    }

    /**
     * Device-info layout: join controls hidden and the logo pulled up to a 12dp margin, with the
     * second logo hidden.
     */
    private void showDeviceInfoPage() {
        joinButton.setVisibility(View.GONE);
        userProtocolLayout.setVisibility(View.GONE);
        deviceInfoLayout.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        params.topMargin = DeviceUtils.dpToPx(getActivity(), 12.0F);
        logoView.setLayoutParams(params);
        ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), R.mipmap.daily_gain_introduction,
                logoView, -1);
        logoView2.setVisibility(View.GONE);
    }

    /**
     * Join layout: join controls and device info together, with the second logo image shown in
     * place of the first.
     */
    private void showJoinPage() {
        joinButton.setVisibility(View.VISIBLE);
        userProtocolLayout.setVisibility(View.VISIBLE);
        deviceInfoLayout.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
        logoView2.setVisibility(View.VISIBLE);
        ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), R.mipmap.daily_gain_introduction2,
                logoView2, -1);
    }

    private void showQrCode(String codeString) {
        // Starts from a white 70dp square, so a failed encode leaves a blank white image in
        // deviceCodeView instead of nothing.
        Bitmap orBitmap = Bitmap.createBitmap(DeviceUtils.dpToPx(getActivity(), 70.0F),
                DeviceUtils.dpToPx(getActivity(), 70.0F), Bitmap.Config.ARGB_8888);
        orBitmap.eraseColor(Color.parseColor("#ffffff"));
        try {
            // On success the encoder's bitmap, also sized at 70dp, replaces the white placeholder.
            orBitmap = QrCodeEncoder.createQrCode(codeString, DeviceUtils.dpToPx(getActivity(), 70.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceCodeView.setImageBitmap(orBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_daily_gain_join:
                // Joining works only on a local connection: setSwitchStatus(1) is answered by
                // onSwitchSetOk or onSwitchSetFail. In remote mode the activity closes, with a
                // toast only in debug mode.
                if (!RouterSession.getInstance().isRemoteMode()) {
                    gainPresenter.setSwitchStatus(1);
                } else {
                    if (RouterSession.isDebugMode()) {
                        DeviceUtils.showToast(getActivity(), "远程管理不支持！");
                    }
                    getActivity().finish();
                }
                break;
            case R.id.iv_device_code:
                // The full-screen QR is encoded at the screen width from the code cached for the
                // current router's MAC, once per instance.
                if (!qrCodeLoaded) {
                    int width = DeviceUtils.getScreenWidth(getActivity());
                    try {
                        qrBitmap = QrCodeEncoder.createQrCode(AppPreferences.getInstance().getDeviceCode(
                                RouterSession.getInstance().getRouterInfo().getMAC()), width);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        qrCodeLoaded = true;
                        // After a failed encode this sets a null bitmap, and the overlay still
                        // opens below.
                        fullScreenQrCode.setImageBitmap(qrBitmap);
                    }
                }
                fullScreenLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_fullscreen_qrcode:
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_platinum_plan_protocol:
                // The link stays disabled until a ping callback opens the agreement page.
                // onProgress opens a fixed address and onFinish opens
                // WebViewUtils2.PLATINUM_AGREEMENT_URL, so which page appears depends on the
                // callback NetworkPinger invokes.
                protocolView.setEnabled(false);
                NetworkPinger.getInstance().ping(1, 1, new ThreeStepCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress() {
                        WebViewUtils2.openUrl(getActivity(), "https://routerfile.vendor.example/apph5/embed/kUsragree.html",
                                "白金奖励计划用户协议");
                        protocolView.setEnabled(true);
                    }

                    @Override
                    public void onFinish() {
                        WebViewUtils2.openUrl(getActivity(), WebViewUtils2.PLATINUM_AGREEMENT_URL, "白金奖励计划用户协议");
                        protocolView.setEnabled(true);
                    }
                });
                break;
            case R.id.iv_right:
                // Reached only on the intro page, the only page that shows the menu button and
                // builds optionPopup.
                optionPopup.show(rightImageView);
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
        }
    }

    @Override
    public void onSwitchStatus(int status) {
        // Status 0 (switch off) shows the page for the current type. Any other status shows the
        // protocol and device-code pages directly. For intro or unknown types it hides the content
        // and continues with loadXingYunStatus.
        if (status == 0) {
            hideLoading();
            introLayout.setVisibility(View.VISIBLE);
            switch (pageType) {
                case PAGE_TYPE_INTRO:
                    showIntroPage();
                    break;
                case PAGE_TYPE_PROTOCOL:
                    showJoinPage();
                    break;
                case PAGE_TYPE_DEVICE_CODE:
                    showDeviceInfoPage();
                    break;
                default:
                    break;
            }
        } else {
            // On the intro page the loading dialog stays open because the chain continues.
            if (pageType != PAGE_TYPE_INTRO) {
                hideLoading();
            }
            switch (pageType) {
                case PAGE_TYPE_PROTOCOL:
                    showJoinPage();
                    introLayout.setVisibility(View.VISIBLE);
                    break;
                case PAGE_TYPE_DEVICE_CODE:
                    introLayout.setVisibility(View.VISIBLE);
                    showDeviceInfoPage();
                    break;
                default:
                    introLayout.setVisibility(View.GONE);
                    gainPresenter.loadXingYunStatus();
                    break;
            }
        }
    }

    @Override
    public void onSwitchFail() {
        hideLoading();
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取日日赢开关状态失败！");
        } else {
            DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_load_fail_and_try_later));
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onXingYunStatus(int status) {
        // Only status 1 continues to checkBindState, whose result returns through the
        // RouterSettingCallback methods below; any other value closes the activity.
        if (1 == status) {
            formatPresenter.checkBindState();
        } else {
            hideLoading();
            getActivity().finish();
            if (RouterSession.isDebugMode()) {
                DeviceUtils.showToast(getActivity(), "路由器未连接服务器！");
            }
        }
    }

    @Override
    public void onXingYunFail() {
        hideLoading();
        DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_load_fail_and_try_later));
        // Hides the full-screen QR if it is open; otherwise leaves this fragment.
        closeFullScreenQrCode();
    }

    @Override
    public void onDiskInfoLoaded(int scanResult, List<DiskInformation> list) {
        hideLoading();
        if (0 == scanResult) {
            List<DiskInformation> noCodeList = new ArrayList<>();
            int availableSize = 0;
            boolean hasDisk = false;
            boolean hasCode = false;
            // A disk with getDiskFormatted() == 1 sets hasDisk. hasCode is set by the first other
            // disk whose three firmware/serial fields are all non-empty, after which those checks
            // are skipped.
            for (DiskInformation disk : list) {
                if (1 == disk.getDiskFormatted()) {
                    hasDisk = true;
                    noCodeList.add(disk);
                } else if (!hasCode) {
                    if (!TextUtils.isEmpty(disk.getHDD_FW()) && !TextUtils.isEmpty(disk.getSATA_USB_FW())
                            && !TextUtils.isEmpty(disk.getSATA_USB_SN())) {
                        hasCode = true;
                    }
                }
                // Free space is summed over all disks
                availableSize += StringUtils2.parseIntSafe(disk.getDiskAvailable());
            }
            // Free space decides between the disk page and the format guide, using integer
            // division. For example, disks reporting 150000 and 60000 give 210000 / 1024 = 205 ≥
            // 200, which opens DailyGainDiskFragment; a total of 204000 gives 199, which opens
            // DailyGainGuideFormatFragment.
            if (hasDisk && !hasCode) {
                if (availableSize / 1024 >= 200) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionType", 0);
                    // resetToFragment replaces the stack rather than pushing, so back does not
                    // return here.
                    FragmentStackUtils.resetToFragment(getActivity(), R.id.rootView, new DailyGainDiskFragment(),
                            bundle);
                } else {
                    FragmentStackUtils.resetToFragment(getActivity(), R.id.rootView, new DailyGainGuideFormatFragment(),
                            null);
                }
            } else if (hasCode) {
                FragmentStackUtils.resetToFragment(getActivity(), R.id.rootView, new DailyGainCertifyFragment(), null);
            } else if (list.size() == 0) {
                DeviceUtils.showToast(getActivity(), R.string.tip_not_find_h1);
                closeFullScreenQrCode();
            } else {
                DialogManager.getInstance().showMessageDialogById(getActivity(), R.string.tip_current_only_support_h1_disk,
                        new TipDialog2.ClickListener() {
                            @Override
                            public void onClick() {
                                closeFullScreenQrCode();
                            }
                        });
            }
        } else if (1 == scanResult) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionType", 1);
            FragmentStackUtils.resetToFragment(getActivity(), R.id.rootView, new DailyGainDiskFragment(), bundle);
        } else {
            DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_wrong_disk_status));
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onDiskInfoFail() {
        hideLoading();
        DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_wrong_disk_status));
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onSwitchSetOk() {
        gainPresenter.loadXingYunStatus();
    }

    @Override
    public void onSwitchSetFail() {
        hideLoading();
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "打开日日赢功能失败！");
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onSnValid(String deviceSn) {
        // Caching the code under the MAC lets later visits draw it in bindViews and skip the
        // request; the QR is drawn even when router info is absent.
        if (RouterSession.getInstance().getRouterInfo() != null) {
            AppPreferences.getInstance().saveDeviceCode(
                    RouterSession.getInstance().getRouterInfo().getMAC(), deviceSn);
        }
        showQrCode(deviceSn);
    }

    @Override
    public void onSnCheckFail() {
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取路由器二维码失败！");
        } else {
            DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_load_fail_and_try_later));
        }
    }

    @Override
    public void onLevelChanged(int level) {
        // Only level 12 proceeds to the disk check; every other level hides loading, asks the user
        // to bind the router first and closes the activity.
        switch (level) {
            case 12:
                gainPresenter.loadDiskStatus();
                break;
            default:
                hideLoading();
                DeviceUtils.showToast(getActivity(), getResources().getString(R.string.tip_bind_router_first));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onSaved() {
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), "获取绑定状态失败！");
        }
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onModeChanged(int resultCode) {
        if (RouterSession.isDebugMode()) {
            DeviceUtils.showToast(getActivity(), resultCode);
        }
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Snapshot of the storages being ejected, read by index in onStorageMode.
     */
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();

    @Override
    public void showUsbStorages(List<UsbStorageGetModel.StorageList> list) {
        // Copies the list and starts at index 0; each removal is answered in onStorageMode, which
        // starts the next one.
        storageList.clear();
        storageList.addAll(list);
        diskIndex = 0;
        diskPresenter.removeUsbStorage(storageList.get(0).getDev());
    }

    @Override
    public void onUsbEmpty() {
        hideLoading();
        diskIndex = 0;
        storageList.clear();
        DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
    }

    @Override
    public void onStorageMode(boolean success) {
        if (success) {
            // Pre-increment moves to the next storage. With two storages, the first success makes
            // diskIndex 1 < 2 and removes the second; the second success makes it 2 ≥ 2, so the
            // success toast shows and the activity finishes. A failure stops the run, leaving
            // later storages in place.
            if (++diskIndex >= storageList.size()) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_ok);
                getActivity().finish();
            } else {
                diskPresenter.removeUsbStorage(storageList.get(diskIndex).getDev());
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
        }
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int tipRes) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fullscreen_qrcode:
                showSaveQrDialog();
                break;
            default:
                break;
        }
        // The long press is reported as not consumed.
        return false;
    }

    /**
     * Used by the error paths and the message dialog: the first call closes an open full-screen
     * QR, and a call with it closed leaves the fragment.
     */
    public void closeFullScreenQrCode() {
        if (fullScreenLayout.getVisibility() == View.VISIBLE) {
            fullScreenLayout.setVisibility(View.GONE);
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

}
