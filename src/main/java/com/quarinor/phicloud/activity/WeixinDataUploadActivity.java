/*
 * Reads a shared WeChat record from the launching intent, made up of a title, some text and a
 * parcelable list of chat-log entries, and displays it. The entry list, or an empty list when the
 * extra is absent, backs the list adapter and decides whether the upload button is enabled.
 * Tapping upload queues one upload task per entry, starts the queue, sets the transfer mark and
 * closes the screen.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.WeixinChatLogAdapter;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;

/**
 * Shows a WeChat chat record shared into the app (extras "weixindata", "weixindata_title",
 * "weixindata_content"): its text and attached files, which "upload" queues into the cloud's WeChat
 * file folder.
 */
public class WeixinDataUploadActivity extends BaseActivity {
    private ArrayList<WeixinChatLogBean> chatLogs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_data_upload);
        String title = getIntent().getStringExtra(AppConstants.WEIXIN_DATA_TITLE_KEY);
        // An empty or missing title falls back to the default chat title.
        customTitle.setCenterText(TextUtils.isEmpty(title) ? getString(R.string.wx_chat_title) : title);
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_weixin_content)).setText(getIntent().getStringExtra(AppConstants.WEIXIN_DATA_CONTENT_KEY));
        chatLogs = getIntent().getParcelableArrayListExtra(AppConstants.WEIXIN_DATA_NAME);
        // A missing list extra becomes an empty list, so the adapter and the loop in onClick never
        // see null.
        if (chatLogs == null) {
            chatLogs = new ArrayList<>();
        }
        ((ListView) findViewById(R.id.lv_weixin_data)).setAdapter(new WeixinChatLogAdapter(this, chatLogs));
        TextView uploadText = (TextView) findViewById(R.id.tv_weixin_upload);
        // With no entries the upload button is disabled, so its click branch does not run on an
        // empty list.
        uploadText.setEnabled(!chatLogs.isEmpty());
        uploadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_weixin_upload) {
            FileOperateAction uploader = FileOperateAction.getInstance(getApplicationContext());
            // Each entry's local path is queued with the cloud WeChat file folder as its target.
            // Queuing only adds tasks; startUploadTasks below sets them running after all are
            // added.
            for (WeixinChatLogBean log : chatLogs) {
                uploader.addUploadTask(CloudPaths.getWechatFilePath(), log.getPath(), AppConstants.WECHAT_FILE_PATH);
            }
            uploader.startUploadTasks();
            // Sets the transfer mark that TransferListActivity clears when it opens.
            AppSettings.setTransferImg(true);
            ToastUtils.showShortToast(getString(R.string.added_to_upload_list));
            finish();
        }
    }
}
