/*
 * Shows account security options: a row that opens the password change screen, a fixed
 * bound-mobile label, and a logout action. Logout sends the server request but does not wait for
 * its result. It then clears the in-memory and saved user and broadcasts stop actions for backups.
 * After that it releases each database manager, closes the app connection, broadcasts
 * "logout_action" and replaces this screen with LoginActivity. The second row is hidden at start
 * and its click branch is empty.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.db.FileItemManager;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.db.WxCacheManager;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import okhttp3.Request;

/**
 * 设置--账户安全。
 */
public class AccountSecurityActivity extends BaseActivity {
    private TextView bindText;
    private TextView logoutText;
    private RelativeLayout logoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.account_security));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        bindText = (TextView) findViewById(R.id.tv_bind);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);

        logoutLayout = (RelativeLayout) findViewById(R.id.rl_lay2);
        logoutLayout.setVisibility(View.GONE);

        findViewById(R.id.rl_lay1).setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        // 绑定手机号
        String text = getString(R.string.binded_mobile);
        // The label text comes only from a string resource, not from the saved user.
        bindText.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.rl_lay1) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (id == R.id.rl_lay2) {
        } else if (id == R.id.tv_logout) {
            logout();
        }
    }

    /**
     * 注销用户
     */
    private void logout() {
        // All three callbacks are empty, so the server's answer to the logout has no effect on the
        // local steps below.
        ApiManager.getInstance().logout(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String info, MetadataBean metaData, String message) {
            }

            @Override
            public void onFailure(String info, MetadataBean metaData, String message) {
            }
        }));

        // These steps run right after the request is queued, so the success toast and all cleanup
        // happen whatever the request later returns.
        ToastUtils.showShortToast("注销成功");
        BasePhiboxApp.setPhiboxUser(null);
        UserSession.clearUser();
        stopBackupServices();
        TransferItemManager.releaseInstance();
        FileItemManager.release();
        WxCacheManager.release();
        MediaItemManager.release();
        WXFileItemManager.releaseInstance();
        BasePhiboxApp.getApplication().closePhiboxConnection();
        sendLocalBroadcast(new Intent().setAction("logout_action"));
        // The login screen starts before finish is called, so the user lands on it instead of the
        // previous settings screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 停止备份
     */
    private void stopBackupServices() {
        // Sends five local broadcasts: three wx_ backup stop actions (image, video, file) and two
        // plain image and video stop actions. This method does nothing else to stop backups.
        sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
        sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
    }
}
