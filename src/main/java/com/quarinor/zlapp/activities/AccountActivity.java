/*
 * Hosts the account screens in one container: onCreate reads the optional "byWebview" extra and
 * puts either a web-view login fragment or the regular login fragment into R.id.rootView, passing
 * the launch extras on to it. The activity is subscribed to the default EventBus from onCreate
 * until onDestroy, so any posted FinishEvent closes it. Back presses pop the fragment stack,
 * except while the phone-binding fragment is on top, and every resume starts a silent update
 * check.
 */
package com.quarinor.zlapp.activities;

import android.content.Intent;
import android.os.Bundle;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.events.AppUpdateManager;
import com.quarinor.zlapp.events.FinishEvent;
import com.quarinor.zlapp.events.AccountLoginOpenedEvent;
import com.quarinor.zlapp.fragments.AccountLoginFragment;
import com.quarinor.zlapp.fragments.BindPhoneFrament;
import com.quarinor.zlapp.fragments.WebViewLoginFragment;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户页面
 */

public class AccountActivity extends BaseActivity {

    /**
     * Stays false when the intent, its extras or the key are absent.
     */
    private boolean fromWebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        fromWebview = false;

        Intent intent = this.getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();

            if (bundle != null) {
                fromWebview = bundle.getBoolean("byWebview", false);
            }
        }

        // Registered before the fragment is placed, so a FinishEvent posted while that fragment is
        // being set up already reaches this activity.
        EventBus.getDefault().register(this);
        if (fromWebview) {
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new WebViewLoginFragment(), bundle);
        } else {
            // AccountLoginOpenedEvent is posted only on the normal login path.
            EventBus.getDefault().post(new AccountLoginOpenedEvent());
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new AccountLoginFragment(), bundle);
        }
        setStatusBarStyle(false);
    }

    @Override
    public void onBackPressed() {
        // While BindPhoneFrament is the top fragment, the back press is consumed and has no
        // effect.
        if (!(FragmentStackUtils.getTopFragment(this) instanceof BindPhoneFrament)) {
            FragmentStackUtils.goBack(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUpdateManager.getInstance().checkUpdateSilently(AccountActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent finishEvent) {
        finish();
    }
}
