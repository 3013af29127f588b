/*
 * Shows the about screen and checks in the background for a newer app version. The layout's
 * version label gets the local serial appended. On creation a version request runs. If the
 * returned serial is higher than the local one, the callback stores the parsed bean, sets
 * hasNewVersion and shows the new-version icon. The first row's click handler reads that shared
 * state later: it either opens DownloadAppActivity with the bean or reports that the app is
 * already current.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.DownloadAppActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

import okhttp3.Request;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity {

    /**
     * 提示版本更新的控件
     */
    private ImageView newVersionIcon;
    /**
     * 标识是否有新版本
     */
    private boolean hasNewVersion = false;
    /**
     * 保存获取的版本更新信息的实体类
     */
    private AppVsersionBean latestVersion;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Views must be bound first, because the version callback writes to newVersionIcon.
        checkLatestVersion();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.about));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        findViewById(R.id.rl_lay1).setOnClickListener(this);
        findViewById(R.id.rl_lay2).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);

        newVersionIcon = (ImageView) findViewById(R.id.img_new_version);
        TextView textView = (TextView) findViewById(R.id.tv_app_version);
        // Appends the numeric serial to whatever version text the layout holds; for example "1.2"
        // with serial 35 becomes "1.2.35".
        textView.setText(textView.getText() + "." + AppSettings.getSerial());
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.rl_lay1) {
            // The network check runs before the stored result is read, so a tap while offline only
            // shows a toast, even if an update was already found.
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                ToastUtils.showShortToast("请检查网络");
                return;
            }
            // This stays false until a successful check finds a higher serial, so a tap made
            // before the response arrives reports the app as current.
            if (hasNewVersion) {
                Intent intent = new Intent(this, DownloadAppActivity.class);
                // The bean goes to the next screen as an extra under "extra_info_bean". This
                // branch runs only when hasNewVersion is true, which happens only after the bean
                // was parsed.
                intent.putExtra("extra_info_bean", latestVersion);
                startActivity(intent);
            } else {
                ToastUtils.showShortToast("当前已经是最新版本！");
            }
        } else if (id == R.id.rl_lay2) {
            Intent intent = new Intent(this, FunctionIntroActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_feedback) {
        }
    }

    /**
     * 检查是否有最新版本
     */
    private void checkLatestVersion() {

        ApiManager.getInstance().getAppVersion(new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(final String response,
                                  MetadataBean metaData, String message) {
                // An empty response leaves the earlier flag, bean and icon unchanged; onFailure
                // ignores errors as well.
                if (!TextUtils.isEmpty(response)) {
                    latestVersion = JsonUtils2.fromJson(AppVsersionBean.class, response);
                    int currentSerial = AppSettings.getSerial();
                    // Example: a server serial of 36 against a local 35 marks an update and shows
                    // the icon; 35 against 35 clears the flag and hides the icon.
                    if (latestVersion.getSerial() > currentSerial) {
                        hasNewVersion = true;
                        // Whenever a newer serial is seen, true is also stored under the
                        // "isFirstRun" preference key.
                        PrefsHelper.putBoolean("isFirstRun", true);
                        newVersionIcon.setVisibility(View.VISIBLE);
                    } else {
                        hasNewVersion = false;
                        newVersionIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String info, MetadataBean metaData, String message) {
            }
        }));
    }
}
