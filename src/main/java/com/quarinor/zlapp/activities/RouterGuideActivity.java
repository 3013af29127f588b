/*
 * Shows the network-setting guide in the shared base layout and can stop the user leaving it with
 * the back key. The "notcanback" extra is forwarded to SettingNetworkFragment and also blocks back
 * while that fragment is on top. The activity is subscribed to EventBus from onCreate to
 * onDestroy. A GuideSkippedEvent triggers a delayed cloud bind check when the user is logged in.
 */
package com.quarinor.zlapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.events.GuideSkippedEvent;
import com.quarinor.zlapp.fragments.SettingNetworkFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouterGuideActivity extends BaseActivity {

    private boolean notCanBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false, so back works normally unless the launcher asks otherwise.
            notCanBack = intent.getBooleanExtra("notcanback", false);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("notcanback", notCanBack);
        FragmentStackUtils.replaceFragment(this, R.id.rootView, new SettingNetworkFragment(), bundle);
        setFullScreenStatusBar();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only when both conditions hold. For example, with notCanBack true and
        // a later fragment on top, the stack is still popped.
        if (!notCanBack || !(FragmentStackUtils.getTopFragment(this) instanceof SettingNetworkFragment)) {
            FragmentStackUtils.goBack(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuideSkippedEvent event) {
        if (AppPreferences.getInstance().isCloudLoggedIn()) {
            // The subscription runs on the main thread, so this handler posts there too and the
            // bind check runs 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloudBindManager.getInstance().checkBindStatus(false);
                }
            }, 500);
        }
    }
}
