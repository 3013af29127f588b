/*
 * Binds five switches to stored WeChat backup settings. Each switch starts from its AppSettings
 * value and writes any change straight back. For the photo, video and file switches, a change also
 * sends a local broadcast naming a start or stop action for that kind. The other two switches only
 * store their value.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.AppSettings;

/**
 * WeChat backup settings: back up WeChat pictures, videos and files by themselves, over Wi-Fi only or
 * not, and pausing on low battery. Turning a kind on starts its backup in the backup service.
 */
public class WXBackupSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_backup_setting);
        customTitle.setCenterText(getString(R.string.wx_backup_setting_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        bind(R.id.sw_wx_photo, AppSettings.isAutoWxPhoto());
        bind(R.id.sw_wx_video, AppSettings.isAutoWxVideo());
        bind(R.id.sw_wx_file, AppSettings.isAutoWxFile());
        bind(R.id.sw_wx_wifi_only, AppSettings.isWxBackupOnlyInWifi());
        bind(R.id.sw_wx_by_charge, AppSettings.isWxBackupByCharge());
    }

    /**
     * Shared by all five switches; the same activity is the change listener for every one of them.
     */
    private void bind(int id, boolean checked) {
        Switch sw = (Switch) findViewById(id);
        // The state is set before the listener is attached, so loading the saved values neither
        // writes them back nor sends a start or stop broadcast.
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        if (id == R.id.sw_wx_photo) {
            AppSettings.setAutoWxPhoto(checked);
            // The setting is saved first, then the broadcast is sent. For example, turning photos
            // on stores true and sends "start_wx_image_backup_action", and turning them off sends
            // the stop action.
            sendLocalBroadcast(checked ? "start_wx_image_backup_action" : "stop_wx_image_backup_action");
        } else if (id == R.id.sw_wx_video) {
            AppSettings.setAutoWxVideo(checked);
            sendLocalBroadcast(checked ? "start_wx_video_backup_action" : "stop_wx_video_backup_action");
        } else if (id == R.id.sw_wx_file) {
            AppSettings.setAutoWxFile(checked);
            sendLocalBroadcast(checked ? "start_wx_file_backup_action" : "stop_wx_file_backup_action");
        } else if (id == R.id.sw_wx_wifi_only) {
            // The Wi-Fi-only and charging switches send no broadcast; they take effect only where
            // AppSettings is read.
            AppSettings.setWxBackupOnlyInWifi(checked);
        } else if (id == R.id.sw_wx_by_charge) {
            AppSettings.setWxBackupByCharge(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        }
    }
}
