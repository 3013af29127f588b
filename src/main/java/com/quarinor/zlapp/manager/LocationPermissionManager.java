/*
 * Guards the entry into router first setup. It checks that Wi-Fi is on, that fine location
 * permission is granted and that a location provider is enabled, offering a dialog to fix each
 * missing step, and only then opens RouterFirstConfigActivity. It also keeps two independent 500
 * ms debounce clocks and a single replaceable 3.5 second timeout whose callback runs on the main
 * thread. All this state lives in the one shared instance.
 */
package com.quarinor.zlapp.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.RouterFirstConfigActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.umeng.socialize.utils.ContextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LocationPermissionManager {

    private static final long LOCATION_TIMEOUT_MS = 3500;

    private static LocationPermissionManager instance;

    /**
     * Starting at -1 makes the first call of each check measure against a time far in the past, so
     * it returns false.
     */
    private long lastActionTime = -1;
    private long lastCheckTime = -1;
    private Timer timer;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationPermissionManager() {

    }

    public static LocationPermissionManager getInstance() {
        if (instance == null) {
            synchronized (LocationPermissionManager.class) {
                if (instance == null) {
                    instance = new LocationPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when called within 500 ms of the previous call, and the time is updated either
     * way. Calls every 400 ms therefore keep returning true until a pause of at least 500 ms.
     */
    public boolean isRapidAction() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastActionTime < 500) {
            lastActionTime = curTime;
            return true;
        } else {
            lastActionTime = curTime;
            return false;
        }
    }

    public boolean isRapidCheck() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastCheckTime < 500) {
            lastCheckTime = curTime;
            return true;
        } else {
            lastCheckTime = curTime;
            return false;
        }
    }

    /**
     * Only one timeout is pending at a time, because each call cancels the previous timer first.
     * The Timer thread fires after LOCATION_TIMEOUT_MS and posts to the main looper, so onTimeout
     * can touch views.
     */
    public void startTimeout(final LocationTimeoutCallback callback) {
        cancelTimeout();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != callback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimeout();
                        }
                    });
                }
            }
        }, LOCATION_TIMEOUT_MS);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared and startTimeout creates a
     * new one.
     */
    public void cancelTimeout() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * With Wi-Fi off, confirming only tries to enable it and stores true under needLocationKey;
     * the permission check is not reached from this path. Loading is hidden right away only if
     * enabling fails, and otherwise stays shown for other code to hide.
     */
    public void checkWifiThenProceed(final Context context, final BaseFragment fragment,
        final LoadingView loadingView, final String needLocationKey, final String fromPage) {
        if (!WifiNetworkManager.getInstance().isWifiEnabled(context)) {
            DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(context, false,
                R.string.is_need_open_wifi, R.string.open_wifi, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        loadingView.showLoading(R.string.starting);
                        boolean isSetSuccess = WifiNetworkManager.getInstance().setWifiEnabled(context,
                            true);
                        WifiPrefs.getInstance().setBoolean(needLocationKey, true);
                        if(!isSetSuccess) {
                            loadingView.hideLoading();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        } else {
            checkLocationPermission(context, fragment, fromPage);
        }
    }

    /**
     * Permission is checked before provider state, and the setup activity starts only when both
     * pass, with fromPage under the extra key fromWhichPage.
     */
    public void checkLocationPermission(final Context context, final BaseFragment fragment,
        final String fromPage) {
        int locationPermission = android.support.v4.content.ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(context, false,
                R.string.open_location_permissiom_and_jump_setting, R.string.to_open, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        openAppSettings(context);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        } else {
            if (isLocationEnabled(context)) {
                Intent it = new Intent(context, RouterFirstConfigActivity.class);
                it.putExtra("fromWhichPage", fromPage);
                context.startActivity(it);
            } else {
                openLocationSettings(context, fragment);
            }
        }
    }

    private void openAppSettings(final Context context) {
        Intent intent=new Intent();
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", ContextUtil.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Returns true when either the network provider or the GPS provider is on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
            Context.LOCATION_SERVICE);
        assert locationManager != null;
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isNetworkEnabled || isGPSEnabled;
    }

    /**
     * Launches through the fragment so that its onActivityResult receives the result under request
     * code 1022.
     */
    private void openLocationSettings(final Context context, final BaseFragment fragment) {
        DialogManager.getInstance().showFlaggedConfirmDialogDefaultTitle(context, false,
            R.string.open_location_service_and_jump_setting, R.string.to_open, R.string.cancel,
            new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    fragment.startActivityForResult(intent,
                        1022);
                }

                @Override
                public void onCancel() {
                }
            });
    }

    public interface LocationTimeoutCallback {
        void onTimeout();
    }
}
