/*
 * Hosts game acceleration and picks its first fragment from the launching intent. The coupon flag
 * opens the game list; anything else opens game authorisation. On creation, except on first
 * launch, it clears the feature's new mark in preferences and posts a state event so subscribers
 * can update. It registers with the event bus and installs a crash callback in onCreate, and
 * undoes both in onDestroy before the base teardown.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FunctionStateEvent;
import com.quarinor.zlapp.fragments.GameAuthFragment;
import com.quarinor.zlapp.fragments.GameListFragment;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import org.greenrobot.eventbus.EventBus;

public class GameAccelerateActivity extends BaseActivity {

    private static final String TAG = "GameAccelerateActivity";

    public static final String GAME_COUPON = "GAME_COUPON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // opening the function clears its "new" mark
        if (!RouterSession.getInstance().isFirstLaunch() && AppPreferences.getInstance().isGameAccelerateNew()) {
            // The event is posted before the preference is cleared. On first launch neither
            // happens, so the mark stays set even if the feature is new.
            EventBus.getDefault().post(new FunctionStateEvent(FunctionModule.FunctionType.GameAccelerate, false));
            AppPreferences.getInstance().setGameAccelerateNew(false);
        }

        setContentView(R.layout.activity_base);
        EventBus.getDefault().register(this);
        String fromPageFlag = getIntent().getStringExtra("fromWhichPage");
        // A missing extra is null, which fails both checks, so it opens the auth page just like
        // any other value.
        if (!TextUtils.isEmpty(fromPageFlag) && GAME_COUPON.equals(fromPageFlag)) {// from coupon exchange go to game list fragment
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new GameListFragment(), null);
        } else {// otherwise go to game auth page
            FragmentStackUtils.replaceFragment(this, R.id.rootView, new GameAuthFragment(), null);
        }
        setStatusBarStyle(false);
        installCrashHandler();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate before the base class tears the activity
        // down.
        EventBus.getDefault().unregister(this);
        CrashManager.uninstall();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentStackUtils.goBack(this);
    }

    private void installCrashHandler() {
        CrashManager.install(new CrashManager.CrashCallback() {

            @Override
            public void onCrash(final Thread thread, final Throwable throwable) {
                // Posted to the main looper because the crash may be reported on a background
                // thread and a toast needs the UI thread. The try block keeps a failing report
                // from throwing again inside the crash handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", throwable);
                            DeviceUtils.showToast(GameAccelerateActivity.this, "网络异常，请稍后重试");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
