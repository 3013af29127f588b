/*
 * Storage settings page. It shows the current upload and download paths, lets the user pick an
 * upload folder on one of the disks named in the arguments, and ejects a disk through
 * UsbStorageSettingsLoader. Picking an option computes selectedPath, and the save button writes it
 * to AppPreferences. The eject result either shows an error toast and stays, or posts
 * RefreshStorageEvent and returns to the previous page.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.RefreshStorageEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageResultCallback;
import com.quarinor.zlapp.presenter.UsbStorageSettingsLoader;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.OptionsView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StorageSettingFragment extends BaseFragment  implements LoadingView, UsbStorageResultCallback,
        OptionsView.OnOptionItemClickListener {
    private TextView downloadPathView;
    private TextView uploadPathView;
    private List<String> options = new ArrayList<String>();
    private OptionsView optionsView;
    private Button removeButton;
    private Button saveButton;
    private String selectedOption;
    private UsbStorageSettingsLoader ejectPresenter;
    /**
     * Evaluated once when the class loads, from the gateway address at that moment.
     */
    private static String mediaRoot = DeviceUtils.getGatewayIp() + "/media/";
    private int screenHeight;
    private boolean isOld;
    /**
     * Replaced in initData by the disklist argument.
     */
    private ArrayList<String> diskNames = new ArrayList<String>();
    /**
     * Full URL of the last picked folder; only the save button writes it to preferences.
     */
    private String selectedPath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_setting, container, false);
        return initView(view);
    }

    @Override
    protected View initView(View view) {
        removeButton = (Button) view.findViewById(R.id.remove_storage);
        saveButton = (Button) view.findViewById(R.id.save_setting);
        uploadPathView = (TextView) view.findViewById(R.id.edit_upload_path);
        downloadPathView = (TextView) view.findViewById(R.id.edit_download_path);
        optionsView = (OptionsView) view.findViewById(R.id.optionsview);
        // Makes the action bar consume clicks itself.
        view.findViewById(R.id.actionbar).setClickable(true);
        removeButton.setOnClickListener(this);
        uploadPathView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        return super.initView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Both values come from the bundle built by StorageAndPhoneManageFragment's settings
        // click.
        isOld = getArguments().getBoolean("isold");
        diskNames = getArguments().getStringArrayList("disklist");
        if (isOld) {
            // The stored URL is shown without its gateway prefix. In the old layout,
            // <gateway>/media/sda1/my quarinor/ shows as sda1/my quarinor/; the other layout
            // strips only <gateway>/.
            uploadPathView.setText(AppPreferences.getInstance().getUploadPath()
                    .replace(DeviceUtils.getGatewayIp() + "/media/", ""));
        } else {
            uploadPathView.setText(AppPreferences.getInstance().getUploadPath().replace(
                    DeviceUtils.getGatewayIp() + "/", ""));
        }
        downloadPathView.setText(AppPreferences.getInstance().getDownloadPath());
        uploadPathView.setEnabled(true);
        // Only the upload path reacts to taps; the download path is display-only.
        downloadPathView.setEnabled(false);
        titleView.setText(R.string.setting);
        saveButton.setVisibility(View.GONE);
        ejectPresenter = new UsbStorageSettingsLoader(this, this);
        buildOptions();
    }

    private void buildOptions() {
        // Option i is disk i plus the folder suffix, and a final cancel entry is appended.
        // Positions below diskNames.size() therefore line up with diskNames.
        for (String temp : diskNames) {
            options.add(temp + "/my quarinor/");
        }
        options.add(getResources().getString(R.string.cancel));
        optionsView.setItems(options);
        optionsView.setOnOptionItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.remove_storage:
                UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_DEVICE_EJECT");
                // Ejects by the first three characters of the first disk name, so sda1 becomes
                // sda. The list must hold at least one name of three or more characters.
                ejectPresenter.removeStorage(diskNames.get(0).substring(0, 3));
                break;
            case R.id.save_setting:
                // Null means nothing was picked since the last save. Clearing it after saving
                // makes a repeated save only show a toast.
                if (selectedOption == null) {
                    DeviceUtils.showToast(ZLApplication.getInstance(), "上传路径未作修改");
                    return;
                } else if (!selectedOption.equals("取消")) {
                    AppPreferences.getInstance().setUploadPath(selectedPath);
                    DeviceUtils.showShortToast(ZLApplication.getInstance(), "保存成功！");
                    selectedOption = null;
                } else {
                    DeviceUtils.showToast(ZLApplication.getInstance(), "上传路径未作修改");
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onOptionItemClick(int position) {
        // The picked text is kept for the save button. For a disk entry, the field shows the
        // relative folder and selectedPath gets the full URL.
        selectedOption = options.get(position);
        if (!selectedOption.equals("取消")) {
            uploadPathView.setText(diskNames.get(position) + "/my quarinor/");
            if (isOld) {
                selectedPath = DeviceUtils.getGatewayIp() + "/media/" + diskNames.get(position) + "/my quarinor/";
            } else {
                // Other layout: <gateway>/sda1/my quarinor/ for disk sda1, with no /media/ segment.
                selectedPath = DeviceUtils.getGatewayIp() + "/" + diskNames.get(position) + "/my quarinor/";
            }
        }
    }

    @Override
    public void onStorageList(List<UsbStorageGetModel.StorageList> list, String path, boolean isOld) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onQuit() {

    }

    @Override
    public void onOpenResult(UsbStorageGetModel.OpenResult result) {

    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {

    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onResult(UsbStorageGetModel.Result result) {
        hideLoading();
        if (result.getErrorcode() == 2) {
            UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_DEVICE_EJECT_USEING");
            DeviceUtils.showToast(ZLApplication.getInstance(), "设备正忙，过会再试");
        } else if (result.getErrorcode() == 1) {
            UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_DEVICE_EJECT_NOCALL");
            DeviceUtils.showToast(ZLApplication.getInstance(), "参数错误");
        } else {
            DeviceUtils.showShortToast(ZLApplication.getInstance(), "成功移除存储设备");
            UMengUtils.logEvent(getContext(), "STORAGE_MANAGE_DEVICE_EJECT_SUCCESS");
            EventBus.getDefault().post(new RefreshStorageEvent());
            FragmentStackUtils.goBack(getActivity());
        }
    }
}
