/*
 * Guides the user when there is too little free space: the main button asks for confirmation, then
 * pushes DailyGainFormatFragment in MODE_UNFORMATTED_DISKS with an empty disk list, which makes
 * that screen load the disks itself. The overflow popup offers the same two actions as the format
 * screen: eject all USB storages one after another, or open DailyGainMoreFragment. Ejection shares
 * state between showUsbStorages, which stores the list and ejects the first device, and
 * onStorageMode, which advances formatIndex until every device is done and then finishes the
 * activity.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.UsbStoragePresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.custom.OptionItem;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.views.OptionPopupView;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 空间不足时,执行的格式化操作引导.
 *
 */
public class DailyGainGuideFormatFragment extends BaseFragment implements UsbStorageView, LoadingView {

    private ImageView emptyImageView;
    private Button formatButton;
    private OptionPopupView optionPopup;
    private UsbStoragePresenter usbPresenter;
    /**
     * Position in storageList of the device being ejected; it is reset to 0 whenever a new list
     * arrives or the list is empty.
     */
    private int formatIndex = 0;
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_daily_gain_guide_format, container, false);
        return initView(parent);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        emptyImageView = (ImageView) view.findViewById(R.id.iv_daily_gain_lack_size);
        formatButton = (Button) view.findViewById(R.id.btn_format_immediately);

        titleView.setText(R.string.platinum_plan);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_actionbar_more);
        formatButton.setOnClickListener(this);
        ImageLoader2.loadResourceWithPlaceholder(ZLApplication.getInstance(), R.mipmap.tools_load_failed,
                emptyImageView, -1);
        // The popup is built once here and only shown when the right action bar icon is clicked.
        showFormatOptions();
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter is created here and used only from popup and eject callbacks.
        usbPresenter = new UsbStoragePresenter(this, this);
    }

    private void showFormatOptions() {
        optionPopup = new OptionPopupView(this.getActivity());
        List<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(getResources().getString(R.string.popup_security)));
        items.add(new OptionItem(getResources().getString(R.string.more)));
        optionPopup.setOptions(items);
        optionPopup.setOnOptionItemClickListener(new OptionPopupView.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int pos) {
                switch (pos) {
                    case 0:
                        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                                R.string.tip_make_sure_popup_disk, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // 获取当前存储列表
                                        usbPresenter.loadStorageList();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    case 1:
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, DailyGainGuideFormatFragment.this,
                                new DailyGainMoreFragment(), null);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.iv_right:
                optionPopup.show(rightImageView);
                break;
            case R.id.btn_format_immediately:
                // Formatting starts only after confirmation, and it always leads to the format
                // screen rather than formatting directly.
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(), R.string.tip_format_and_backup,
                        R.string.format, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle = new Bundle();
                                // MODE_UNFORMATTED_DISKS together with an empty list makes
                                // DailyGainFormatFragment skip classifying the arguments and
                                // request disks at level 2 instead.
                                bundle.putInt("showPageType", DailyGainFormatFragment.MODE_UNFORMATTED_DISKS);
                                List<DiskInformation> disks = new ArrayList<>();
                                // The ArrayList is cast to Serializable so it can be stored under
                                // "diskList", the key the format screen reads.
                                bundle.putSerializable("diskList", (Serializable) disks);
                                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, DailyGainGuideFormatFragment.this,
                                        new DailyGainFormatFragment(), bundle);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                break;
        }
    }


    @Override
    public void showUsbStorages(List<UsbStorageGetModel.StorageList> storageList) {
        this.storageList.clear();
        this.storageList.addAll(storageList);
        formatIndex = 0;
        // 弹出第一个设备
        usbPresenter.removeUsbStorage(this.storageList.get(0).getDev());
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
        if (isSuccess) {
            // 是否还有待弹出的设备，有，则继续弹出，直到全部完成
            formatIndex = formatIndex + 1;
            if (formatIndex >= storageList.size()) {
                hideLoading();
                DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_ok);
                getActivity().finish();
            } else {
                usbPresenter.removeUsbStorage(storageList.get(formatIndex).getDev());
            }
        } else {
            hideLoading();
            DeviceUtils.showToast(getActivity(), R.string.tip_popup_disk_fail);
        }
    }

    @Override
    public void showLoading(int type) {
        showDialog(type);
    }

    @Override
    public void updateLoadingTip(int type) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
