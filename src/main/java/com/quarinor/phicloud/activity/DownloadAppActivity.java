/*
 * Shows the release notes of a newer app version and, on request, downloads its APK with a round
 * progress bar, then hands the file to the system installer. The version bean comes from the
 * launching intent and supplies the label, the notes, the download URL, the file name and the
 * expected size. downloadCall is non-null only while a download runs, so the back arrow, the back
 * key and the confirm dialog use it to decide between asking first and leaving at once.
 * cancelRequested is set before a cancel so that onError can report a cancellation instead of a
 * failure.
 */
package com.quarinor.phicloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.backup.ProgressFileCallBack;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileProviderHelper;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.RoundProgressBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

public class DownloadAppActivity extends BaseActivity{

    private final String tag = "DownloadAppActivity";
    private TextView infoView;
    private TextView messageView;
    private TextView downloadButton;
    private TextView releaseNotesView;
    private RoundProgressBar progressBar;
    private AppVsersionBean versionBean;
    /**
     * Set in startDownload and cleared to null in both onError and onFileSaved, so a non-null
     * value means a download is still in flight.
     */
    RequestCall downloadCall;
    /**
     * Reset to false at each start and set only when the user cancels, because cancelling a call
     * also ends in onError.
     */
    private boolean cancelRequested;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app);
        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        // initViews reads this bean right away, so the launching intent must carry it under
        // "extra_info_bean".
        versionBean = (AppVsersionBean) getIntent().getSerializableExtra("extra_info_bean");
    }


    private void initViews() {
        customTitle.setCenterText(getString(R.string.update_version));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(DownloadAppActivity.this);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        messageView = (TextView) findViewById(R.id.tv_msg);
        releaseNotesView = (TextView) findViewById(R.id.tv_dis);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // The button label is the update text followed by the version number from the bean.
        downloadButton.setText("更新版本" + versionBean.getVersionno());

        releaseNotesView.setText(versionBean.getReleasenotes());
        downloadButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            // While a download runs, leaving needs the user's confirmation because it cancels the
            // transfer.
            if(downloadCall!=null) {
                showCancelDialog();
            }else {
                finish();
            }
        } else if (id == R.id.tv_download) {
            // The download starts only when a network is available; otherwise a short toast asks
            // the user to check the network.
            if (NetworkUtils2.isNetworkAvailable(this)) {
                startDownload(versionBean.getUrl());
            } else {
                ToastUtils.showShortToast("请检查网络");
            }
        }else if(id == R.id.tv_cancel){
            if(downloadCall!=null) {
                downloadCall.cancel();
                // The flag is set after cancel() so that onError shows the cancel toast rather
                // than the error message.
                cancelRequested = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(downloadCall != null){
            showCancelDialog();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * 下载安装文件
     */
    private void startDownload(String url) {
        // The button is disabled so that a second download cannot start while this one runs, and
        // any earlier error message is hidden.
        setDownloadButtonState(false);
        messageView.setVisibility(View.GONE);
        cancelRequested = false;
        String targetFolder = AppSettings.getDownloadPath();

        // With a version name of 2.1 the file is PhiBox-2.1.apk inside the download folder; an
        // existing file of that name is deleted before the new one is written.
        final String target = targetFolder + "PhiBox-" + versionBean.getVersionname() + ".apk";
        FileUtils.deleteFile(target);

        progressBar.setVisibility(View.VISIBLE);
        downloadCall = OkHttpUtils.get().url(url).build();
        // Both read and write timeouts are 20 * 1000 ms, that is 20 seconds.
        downloadCall.readTimeOut(20 * 1000);
        downloadCall.writeTimeOut(20 * 1000);
        downloadCall.execute(new ProgressFileCallBack(targetFolder, "PhiBox-" + versionBean.getVersionname() + ".apk") {
            @Override
            public void onResponse(File response, int id) {
                // Success is routed to onFileSaved, which also receives the saved file.
                onFileSaved(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(tag, "downloadFile  onError e----" + e.toString());
                setDownloadButtonState(true);
                // Both branches re-enable the button and hide the progress bar; only a real
                // failure shows the message asking the user to download again.
                if(!cancelRequested) {
                    ToastUtils.showShortToast("下载出错");
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("请重新下载安装");
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }else {
                    ToastUtils.showShortToast("下载取消");
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
                downloadCall = null;
            }

            @Override
            public void onFileSaved(File file, int id) {
                setDownloadButtonState(true);
                progressBar.setProgress(100);
                downloadCall = null;
                ToastUtils.showShortToast("下载完成");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProviderHelper.getUriForFile(DownloadAppActivity.this.context, file),
                            "application/vnd.android.package-archive");
                }else {
                    intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
                }
                startActivity(intent);
                // After the installer is launched, this app's own process is ended.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onProgress(long current, long total, int id) {
                super.onProgress(current, total, id);
                Log.i(tag, "offset:" + current);
                // Progress is measured against the size in the version bean, not against total:
                // 5,000,000 bytes of a 20,000,000-byte file gives 0.25 * 100 = 25.
                int progress = (int) (current * 1.0f / versionBean.getFilesize() * 100);
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * 设置下载按钮状态
     */
    private void setDownloadButtonState(boolean downloadButtonState) {
        // true restores the active colours and enables the button; false greys it out and disables
        // it.
        if (downloadButtonState) {
            downloadButton.setBackgroundColor(this.getResources().getColor(R.color.blue_light));
            downloadButton.setTextColor(this.getResources().getColor(R.color.white));
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setBackgroundColor(this.getResources().getColor(R.color.gary_4));
            downloadButton.setTextColor(this.getResources().getColor(R.color.font_gray));
            downloadButton.setEnabled(false);
        }
    }


    private void showCancelDialog() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(inflate).show();
        TextView dialog_title = (TextView) inflate.findViewById(R.id.dialog_title);
        dialog_title.setText("返回会取消当前下载，确认取消吗？");
        TextView btn_cancel = (TextView) inflate.findViewById(R.id.dialog_cancel_tv);
        TextView btn_confirm = (TextView) inflate.findViewById(R.id.dialog_ok_tv);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming cancels any running call, marks it as a user cancel and closes the
                // screen; the other button only closes the dialog.
                if(downloadCall != null){
                    downloadCall.cancel();
                    cancelRequested = true;
                }
                finish();
                alertDialog.dismiss();
            }
        });
    }

}
