/*
 * Hosts the extender first-time setup flow in the base layout, and sends the back key through the
 * fragment stack helper. A crash callback is installed in onCreate and removed in onDestroy before
 * super runs, so the two calls are always paired. While installed, it logs any reported throwable
 * and shows a network-error toast instead of letting the activity go down silently.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class ExtenderFirstConfigActivity extends BaseActivity {

    public static final String ACCOUNT_LOGIN = "AccountLogin";

    public static final String HOME_BANNER = "HomeBanner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setStatusBarStyle(false);
        installCrashHandler();
    }

    @Override
    protected void onDestroy() {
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
                // The callback carries the thread it was reported on and may run off the main
                // thread, so logging and the toast are posted to the main looper, where Android
                // requires UI work such as a toast.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Any failure while reporting is caught and printed, so the crash handler
                        // itself does not throw again.
                        try {
                            Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", throwable);
                            DeviceUtils.showToast(ExtenderFirstConfigActivity.this, "网络异常，请稍后重试");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
