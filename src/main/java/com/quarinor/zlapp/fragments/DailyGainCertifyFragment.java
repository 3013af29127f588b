/*
 * Drives a disk certification screen and a disk eject action against a router. Tapping the certify
 * button asks RouterBindPresenter for the bind state, and onLevelChanged then asks
 * DiskInfoPresenter for the attached disks. onDisksLoaded sends their serial numbers for checking,
 * and onSnCheckResult opens DailyGainFormatFragment with the disks that passed. The popup menu's
 * first option starts a separate chain through UsbStoragePresenter that removes the USB storages
 * one at a time, with formatIndex and storageList as shared progress state. Most failures hide the
 * loading dialog, show a toast and close the hosting activity.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.models.dailyGain.DiskSnCheckModel;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.presenter.DiskInfoPresenter;
import com.quarinor.zlapp.presenter.RouterBindPresenter;
import com.quarinor.zlapp.presenter.UsbStoragePresenter;
import com.quarinor.zlapp.presenter.view.DiskSnView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.RouterSettingCallback;
import com.quarinor.zlapp.presenter.view.UsbStorageView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.OptionPopupView;
import com.quarinor.zlapp.views.TipDialog2;

import java.util.ArrayList;
import java.util.List;

public class DailyGainCertifyFragment extends BaseFragment implements DiskSnView, UsbStorageView, LoadingView,
        RouterSettingCallback {
    private Button certifyButton;
    private OptionPopupView popupView;
    private DiskInfoPresenter diskSnPresenter;
    private RouterBindPresenter certifyPresenter;
    private UsbStoragePresenter formatPresenter;

    /**
     * Disks from the last onDisksLoaded call with a zero count; onSnCheckResult matches check
     * results back to these entries by serial number, so it must still hold the disks whose
     * serials were sent.
     */
    private ArrayList<DiskInformation> diskList = new ArrayList<>();

    /**
     * Position in storageList of the storage being removed during an eject. onUsbEmpty and
     * showUsbStorages reset it to 0.
     */
    private int formatIndex = 0;
    /**
     * Snapshot of the storages reported by showUsbStorages; onStorageMode walks it using
     * formatIndex.
     */
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();

    public DailyGainCertifyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_gain_certify, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The button and the more icon both route through this fragment's onClick; titleView and
        // rightImageView are set up by super.bindViews.
        certifyButton = view.findViewById(R.id.btn_disk_certify);
        titleView.setText(R.string.disk_certify);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_actionbar_more);

        certifyButton.setOnClickListener(this);
        setupPopupMenu();
    }

    @Override
    protected void initData() {
        super.initData();

        // Each presenter gets this fragment for both constructor arguments, and its results come
        // back through the interface methods below.
        diskSnPresenter = new DiskInfoPresenter(this, this);
        certifyPresenter = new RouterBindPresenter(this, this);
        formatPresenter = new UsbStoragePresenter(this, this);
    }

    private void setupPopupMenu() {
        popupView = new OptionPopupView(getActivity());
        List<OptionItem> list = new ArrayList<>();
        list.add(new OptionItem(getResources().getString(R.string.popup_security)));
        list.add(new OptionItem(getResources().getString(R.string.more)));
        popupView.setOptions(list);
        popupView.setOnOptionItemClickListener(new OptionPopupView.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                switch (position) {
                    case 0://弹盘
                        // The eject starts only after the user confirms; cancelling does nothing,
                        // and confirming loads the storage list, whose result arrives in
                        // showUsbStorages or onUsbEmpty.
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(), R.string
                                        .tip_make_sure_popup_disk, com.quarinor.communitynative.R.string
                                        .sure, R.string
                                        .cancel,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        formatPresenter.loadStorageList();
                                    }
                                });
                        break;
                    case 1://跳转到套餐详情
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                                DailyGainCertifyFragment.this, new DailyGainMoreFragment(), null);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_disk_certify://验证认证
                UMengUtils.logEvent(getActivity(), "DDW_DISK_IDENTI");
                // Starts the certify chain; the bind level comes back in onLevelChanged.
                certifyPresenter.checkBindState();
                break;
            case R.id.iv_back:
                finishPage();
                break;
            case R.id.iv_right:
                popupView.show(rightImageView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisksLoaded(int count, List<DiskInformation> list) {
        // Only a count of 0 goes on to the serial check; any other count reports a wrong disk
        // status and closes the activity. Even with a count of 0, an empty list means no disk was
        // found.
        if (count == 0) {
            diskList.clear();
            diskList.addAll(list);
            if (diskList.size() == 0) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_not_find_h1);
                finishPage();
            } else {
                List<String> snList = new ArrayList<>();
                for (DiskInformation diskInformation : diskList) {
                    snList.add(diskInformation.getSATA_USB_SN());
                }
                // The loading dialog stays up here; onSnCheckResult hides it when the check
                // returns.
                diskSnPresenter.checkDiskSn(snList);
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_wrong_disk_status_and_check);
            finishPage();
        }
    }

    @Override
    public void onEmpty() {
        hideLoading();
        DeviceUtils.showToast(getActivity(), getResources().getString(R.string
                .tip_load_fail_and_try_later));
    }

    @Override
    public void onSnCheckResult(List<DiskSnCheckModel.DiskSnCheckResult> list) {
        hideLoading();
        ArrayList<DiskInformation> certDisks = new ArrayList<>();
        // A disk is certified when some result has the same serial and a result code of 0; the
        // inner break stops at the first match, so duplicate results never add a disk twice.
        // Example: disks A and B with results (A, 0) and (B, 1) yield only A.
        for (DiskInformation diskInformation : diskList) {
            for (DiskSnCheckModel.DiskSnCheckResult diskSnCheckResult : list) {
                if (diskInformation.getSATA_USB_SN().equals(diskSnCheckResult.getSn()) &&
                        diskSnCheckResult.getResult() == 0) {
                    certDisks.add(diskInformation);
                    break;
                }
            }
        }
        if (certDisks.size() > 0) {
            UMengUtils.logEvent(getActivity(), "DDW_DISK_IDENTI_SUCCESS");
            Bundle bundle = new Bundle();
            // The format page gets page type 2 and only the certified disks; disks that failed the
            // check are left out.
            bundle.putInt("showPageType", 2);
            bundle.putSerializable("diskList", certDisks);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView,
                    DailyGainCertifyFragment.this, new DailyGainFormatFragment(), bundle);
        } else {
            // With no certified disk, the dialog's button closes the whole activity rather than
            // just this fragment.
            DialogManager.getInstance().showMessageDialogById(getActivity(),
                    R.string.tip_current_only_support_h1_disk, new TipDialog2.ClickListener() {
                        @Override
                        public void onClick() {
                            getActivity().finish();
                        }
                    });
        }
    }

    @Override
    public void onDiskCount(int count) {
        hideLoading();
        DeviceUtils.showToast(getActivity(), count);
    }

    @Override
    public void onSaved() {

    }

    @Override
    public void onLevelChanged(int level) {
        switch (level) {
            // Only level 12 continues to the disk lookup; every other level tells the user to bind
            // the router first and closes the activity.
            case 12:
                diskSnPresenter.loadDiskInfo();
                break;
            default:
                hideLoading();
                DeviceUtils.showToast(getActivity(), getResources().getString(R.string
                        .tip_bind_router_first));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void showUsbStorages(List<UsbStorageGetModel.StorageList> storages) {
        // Resets progress and removes the first storage; each later one is removed only after the
        // previous removal reports success in onStorageMode. storages must hold at least one
        // entry, since get(0) is read directly.
        storageList.clear();
        storageList.addAll(storages);
        formatIndex = 0;
        formatPresenter.removeUsbStorage(storageList.get(0).getDev());
    }

    @Override
    public void onUsbEmpty() {
        hideLoading();
        formatIndex = 0;
        storageList.clear();
        DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
    }

    @Override
    public void onStorageMode(boolean isSuccess) {
        // Advances only after a success. Example with three storages: removals at indexes 0, 1 and
        // 2 succeed, formatIndex reaches 3, which equals the size, so the success toast shows and
        // the activity closes. A failure stops the chain and leaves formatIndex where it was.
        if (isSuccess) {
            formatIndex++;
            if (formatIndex >= storageList.size()) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_ok);
                getActivity().finish();
            } else {
                formatPresenter.removeUsbStorage(storageList.get(formatIndex).getDev());
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
        }
    }

    @Override
    public void showLoading(int tipType) {
        showDialog(tipType);
    }

    @Override
    public void updateLoadingTip(int tipType) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    public void finishPage() {
        getActivity().finish();
    }
}
