/*
 * Hosts the first-time router setup flow. It opens a scan fragment in the root container and
 * installs a crash callback that turns uncaught errors into a log line and a toast. It also
 * watches Wi-Fi connection changes while setup runs. A disconnect posts an event and arms a
 * timeout in LocationPermissionManager. A later reconnect cancels that timeout and compares the
 * new access point with the stored one: a related one posts SameWifiEvent, and any other shows a
 * dialog that ends setup. The timeout, the crash handler and the network listener are all released
 * in onDestroy.
 */
package com.quarinor.zlapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.NetStatusChangeReceiver;
import com.quarinor.zlapp.WifiStatusChangeReceiver;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.FirstConfigWifiDisconnectedEvent;
import com.quarinor.zlapp.events.SameWifiEvent;
import com.quarinor.zlapp.fragments.ExtenderWirelessExtendFragment;
import com.quarinor.zlapp.fragments.RouterScanFragment;
import com.quarinor.zlapp.manager.CrashManager;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.manager.LocationPermissionManager;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.TipDialog2;

import org.greenrobot.eventbus.EventBus;

public class RouterFirstConfigActivity extends BaseActivity implements NetStatusChangeReceiver.WifiConnectionListener, WifiStatusChangeReceiver.WifiStateListener {
    private static final String LOG_TAG = "RouterFirstConfigActivi";
    public static final String HOME_BANNER = "HomeBanner";
    public static final String ACCOUNT_LOGIN = "AccountLogin";
    public static final String HOME_AUTO_CONFIG = "HomeAutoConfig";
    /**
     * Holds the frequency band from WifiUtils, not a network id. Together with lastWifiSsid it is
     * the reference a reconnect is compared against; it is set in initData and refreshed on every
     * handled reconnect.
     */
    private int lastWifiNetId;
    private String lastWifiSsid;
    /**
     * Copied from the launching intent's "fromWhichPage" extra in enterRouterScanPage. After that
     * call it is null if the extra is absent.
     */
    private String fromWhichPage ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setStatusBarStyle(false);
        installCrashHandler();
        enterRouterScanPage();
    }

    public void enterRouterScanPage() {
        Bundle bundle = new Bundle();
        // Forwards the caller's entry source so RouterScanFragment receives the same value; a
        // missing extra puts null into the bundle.
        bundle.putString("fromWhichPage",getIntent().getStringExtra("fromWhichPage"));
        fromWhichPage = getIntent().getStringExtra("fromWhichPage");
        // Makes the scan fragment the top of the stack, which onBackPressed and
        // showWifiChangeDialog both check.
        FragmentStackUtils.replaceFragment(this, R.id.rootView, new RouterScanFragment(), bundle);
        installCrashHandler();
        initPage();
        setStatusBarStyle(false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Takes a snapshot of the current access point value and band before registering, so the
        // first onWifiConnected has a reference to compare against.
        lastWifiSsid = WifiUtils.getCurrentBssid(this);
        lastWifiNetId = WifiUtils.getFrequencyBand(this);
        // Paired with removeListener in onDestroy.
        NetStatusChangeReceiver.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        CrashManager.uninstall();
        NetStatusChangeReceiver.getInstance().removeListener(this);
        // Cancelling here stops a pending disconnect timeout from showing the change dialog after
        // this activity is gone.
        LocationPermissionManager.getInstance().cancelTimeout();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = FragmentStackUtils.getTopFragment(this);
        // While scanning, back cancels the scan, and the extender fragment handles its own step
        // back; any other fragment is simply popped.
        if (fragment instanceof RouterScanFragment) {
            ((RouterScanFragment) fragment).cancelScan();
        } else if (fragment instanceof ExtenderWirelessExtendFragment) {
            ((ExtenderWirelessExtendFragment) fragment).backToPrevious();
        } else {
            FragmentStackUtils.goBack(this);
        }
    }

    private void installCrashHandler() {
        CrashManager.install(new CrashManager.CrashCallback() {
            @Override
            public void onCrash(final Thread t, final Throwable e) {
                // The crash may be reported on any thread, so logging and the toast are posted to
                // the main looper, where toasts must be shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures while reporting are swallowed, so handling a crash cannot throw
                        // again.
                        try {
                            Log.e("AndroidRuntime", "--->CockroachException:" + t + "<---", e);
                            DeviceUtils.showToast(RouterFirstConfigActivity.this, "网络异常，请稍后重试");
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onWifiConnected(String bsSId, String preBssid) {
        // During a rapid action a reconnect is ignored entirely, including the reference update
        // below.
        if (!LocationPermissionManager.getInstance().isRapidAction()) {
            LocationPermissionManager.getInstance().cancelTimeout();
            // Compares the stored reference with the previous BSSID passed by the receiver and the
            // current band. The pending disconnect timeout is cancelled first, so this comparison,
            // not the timer, decides the outcome.
            boolean connected = WifiUtils.isRelatedBssid(lastWifiSsid, lastWifiNetId, preBssid, WifiUtils.getFrequencyBand(this));
            // The reference is updated before branching, so the next reconnect is compared against
            // this one whatever the result.
            lastWifiSsid = preBssid;
            lastWifiNetId = WifiUtils.getFrequencyBand(this);

            if (connected) {
                LocationPermissionManager.getInstance().cancelTimeout();
                EventBus.getDefault().post(new SameWifiEvent());
            } else {
                showWifiChangeDialog();
            }
        }
    }

    @Override
    public void onWifiChanged(String preSsId, String curSsId) {
    }

    @Override
    public void onWifiDisconnected() {
        // Mirrors the rapid-action guard in onWifiConnected, using the rapid-check flag instead.
        if (!LocationPermissionManager.getInstance().isRapidCheck()) {
            EventBus.getDefault().post(new FirstConfigWifiDisconnectedEvent());
            // If no handled reconnect cancels this timeout first, the change dialog appears when
            // it fires.
            LocationPermissionManager.getInstance().startTimeout(new LocationPermissionManager.LocationTimeoutCallback() {
                @Override
                public void onTimeout() {
                    showWifiChangeDialog();
                }
            });
        }
    }

    public void showWifiChangeDialog() {
        FileLogger.verbose(LOG_TAG, "showWifiChangeDialog === " + FragmentStackUtils.getFragmentList(this).get(FragmentStackUtils.getFragmentList(this).size() - 1).toString());
        // No dialog is shown while the scan fragment is on top, and in that case any pending
        // timeout is left as it is.
        if (FragmentStackUtils.getFragmentList(this).get(FragmentStackUtils.getFragmentList(this).size() - 1) instanceof RouterScanFragment) {
            return;
        }
        LocationPermissionManager.getInstance().cancelTimeout();
        // The dialog is placed on the foreground activity tracked by RouterSession, falling back
        // to this one, so it shows even when another screen sits above setup.
        Activity topActivity = RouterSession.getInstance().getCurrentActivity();
        final Activity target;
        if (topActivity == null) {
            target = this;
        } else {
            target = topActivity;
        }
        DialogManager.getInstance().showConfirmDialogReplacing(target, R.string.environment_change, new TipDialog2.ClickListener() {
            @Override
            public void onClick() {
                // Confirming unlocks DialogManager, hides this activity's loading dialog and
                // finishes the activity that showed the dialog. That activity is this one only
                // when RouterSession had none.
                DialogManager.setLocked(false);
                RouterFirstConfigActivity.this.hideLoadingDialog();
                target.finish();
            }
        });
    }
}
