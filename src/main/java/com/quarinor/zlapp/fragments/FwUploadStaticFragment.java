/*
 * Shows the stored current and new firmware versions with release notes, and lets the user start
 * an upgrade. bindViews fills the view fields, then initData reads the values from
 * FirmwareUpdatePrefs into them and wires the clicks. onClick sends the upload button to
 * startUpload, which checks the connection and the router session before opening the update
 * screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;

/**
 * @Description:固定升级页面
 */
public class FwUploadStaticFragment extends BaseFragment implements View.OnClickListener{

     Button uploadButton;
    TextView versionNumText, newVerNum, updateTitleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.firmware_update, container,false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        uploadButton = view.findViewById(R.id.upload);
        versionNumText = view.findViewById(R.id.version_num_text);
        newVerNum = view.findViewById(R.id.new_ver_num);
        updateTitleText = view.findViewById(R.id.update_title_text);
    }

    @Override
    protected void initData() {
        super.initData();
        String curRouterVer  = FirmwareUpdatePrefs.getInstance().getString("Cur_Router_Fw_Ver");
        String curCloudVer  = FirmwareUpdatePrefs.getInstance().getString("Cur_Cloud_Fw_Ver");
        if(curCloudVer.isEmpty()) {
            curCloudVer = FirmwareUpdatePrefs.getInstance().getString("Cur_Bin_Fw_Ver"); //云端版本为空时使用 Bin 版本
        }
        String fwContent =FirmwareUpdatePrefs.getInstance().getString("Fw_Content");
        // Single quotes are removed before HTML parsing, so "<b>'fix'</b>" becomes "<b>fix</b>".
        fwContent=fwContent.replaceAll("'","");
        versionNumText.setText(curRouterVer);
        newVerNum.setText(curCloudVer);
        // Html.fromHtml turns the notes' tags into styled text instead of showing them literally.
        updateTitleText.setText(Html.fromHtml(fwContent));


        uploadButton.setOnClickListener(this);
        // backButton and titleView are not declared here; they come from BaseFragment, so
        // bindViews must run before initData.
        backButton.setOnClickListener(this);
        titleView.setText(R.string.dialog_title_firmware_update);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload:
                startUpload();
                break;
            // This id is the back icon that initData attaches to this listener.
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    //开始升级
    private void startUpload() {
        SettingWifiInfoGetModel.ResponseBean info = RouterSession.getInstance().getWifiInfo();
        // Both checks must pass: a network connection without cached router WiFi info still counts
        // as not connected to the router.
        if (!NetworkHelper.getInstance(getContext()).isConnected() || info == null) {
            ToastUtils.show(getContext(), "请连接Acme路由器后重试");
            return;
        }
        // The session is marked as updating before the update fragment is pushed, so the flag is
        // already set when that screen opens.
        RouterSession.getInstance().setUpdating(true);
        // FirmwareUpdateFragment is placed in the rootView container, with this fragment passed as
        // the current one and no arguments.
        FragmentStackUtils.pushFragment(getActivity(),R.id.rootView,this,new FirmwareUpdateFragment(),null);

    }

}
