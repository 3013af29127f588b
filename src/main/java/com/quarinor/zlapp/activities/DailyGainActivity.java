/*
 * Entry screen for the daily gain feature. It logs a page-enter event, registers with the event
 * bus, and picks the first fragment by whether the session already knows the router's serial
 * number. A known serial opens the introduction with showPageType 0. Missing router info or an
 * empty serial opens serial-code verification with showPageType 1. Back presses go to the top
 * fragment's own handler, and fall back to popping the fragment stack.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.fragments.DailyGainCertifyFragment;
import com.quarinor.zlapp.fragments.DailyGainDiskFragment;
import com.quarinor.zlapp.fragments.DailyGainIntroductionFragment;
import com.quarinor.zlapp.fragments.VerifySnCodeFragment;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;

import org.greenrobot.eventbus.EventBus;

public class DailyGainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_gain);
        UMengUtils.logEvent(this, "DDW_PAGE_ENTER");
        initPage();
        EventBus.getDefault().register(this);

        Bundle bundle = new Bundle();
        SettingRouterInfoGetModel.ResponseBean responseBean = RouterSession.getInstance().getRouterInfo();
        // Null router info is treated the same as an empty serial number; both lead to the
        // verification fragment.
        if (responseBean != null && !TextUtils.isEmpty(responseBean.getSerialNumber())) {
            bundle.putInt("showPageType", 0);
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new DailyGainIntroductionFragment(), bundle);
        } else {
            bundle.putInt("showPageType", 1);
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new VerifySnCodeFragment(), bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Each listed fragment type decides for itself what back means, such as closing a
        // full-screen QR code, finishing the page or stepping back. Only other fragments use the
        // generic stack pop.
        Fragment fragment = FragmentStackUtils.getTopFragment(this);
        if (fragment instanceof VerifySnCodeFragment) {
            ((VerifySnCodeFragment) fragment).goBack();
        } else if (fragment instanceof DailyGainIntroductionFragment) {
            ((DailyGainIntroductionFragment) fragment).closeFullScreenQrCode();
        } else if (fragment instanceof DailyGainCertifyFragment) {
            ((DailyGainCertifyFragment) fragment).finishPage();
        } else if (fragment instanceof DailyGainDiskFragment) {
            ((DailyGainDiskFragment) fragment).handleBack();
        } else {
            FragmentStackUtils.goBack(this);
        }
    }
}
