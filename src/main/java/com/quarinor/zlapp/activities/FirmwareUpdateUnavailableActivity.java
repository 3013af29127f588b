/*
 * Shows a static notice that firmware update isn't available in the app. It displays a logo, a
 * white action bar titled for firmware upgrade, and a tip formatted with the router's LAN IP. The
 * status bar mode is applied with true in onResume and with false in onDestroy, so the light
 * setting lasts only while this screen lives. The back arrow finishes the activity through
 * onClick.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.StatusBarUtils;

public class FirmwareUpdateUnavailableActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private ImageView logoView;
    private TextView tipsView;
    protected TextView titleView;
    protected ImageView backIcon;
    protected RelativeLayout actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update_unsupport_layout);
        initPage();
        setStatusBarStyle(false);
        setStatusBarColor2(R.color.white);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.applyStatusBarMode(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatusBarUtils.applyStatusBarMode(this, false);
    }


    @Override
    protected void initViews() {
        super.initViews();
        // backView and backIcon both come from iv_back, so the click listener and the orange back
        // icon set below land on the same view.
        backView = (ImageView) this.findViewById(R.id.iv_back);
        logoView = (ImageView) this.findViewById(R.id.iv_logo);
        backView.setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.fw_update_tips);
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        actionBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleView.setTextColor(getResources().getColor(R.color.black));
        backIcon.setImageResource(R.mipmap.icon_back_orange);
        titleView.setText("固件升级");
        titleView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void initData() {
        super.initData();
        ImageLoader2.loadResourceWithPlaceholder(this, R.mipmap.firmware_update_logo, logoView, -1);

        // With no router info the IP falls back to an empty string, so the format still gets an
        // argument and no null is dereferenced.
        String routerIp = RouterSession.getInstance().getRouterInfo() == null ? "" : RouterSession.getInstance().getRouterInfo().getLANIP();
        String html = String.format(getString(R.string.web_upgrade_unsupport), routerIp);
        tipsView.setText(html);
    }


    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; any other id reaches default and does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
