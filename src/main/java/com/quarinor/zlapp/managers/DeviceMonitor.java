/*
 * Runs three separate polling loops on one main-looper Handler. Each start stores a target, drops
 * any queued run of that loop and posts it again. Each run then calls its target and reposts
 * itself. A stop clears the target and removes the queued run, and the three loops never touch
 * each other's state.
 */
package com.quarinor.zlapp.managers;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.presenters.ClientPresenter;
import com.quarinor.zlapp.presenters.MainPresenter;

/**
 * 定时轮询：首页的路由器状态（重新发现绑定的路由器）和实时网速，设备列表页的终端列表。
 * Each poll runs on the main thread at its own period until stopped; starting one again only
 * replaces its target.
 */
public class DeviceMonitor {
    private static final long ROUTER_PERIOD_MS = 30 * 1000;
    private static final long SPEED_PERIOD_MS = 3 * 1000;
    private static final long CLIENT_PERIOD_MS = 10 * 1000;

    private static DeviceMonitor instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RouterDiscoveryManager.Callback routerTarget;
    private MainPresenter speedTarget;
    private ClientPresenter clientTarget;

    private final Runnable routerPoll = new Runnable() {
        @Override
        public void run() {
            // This null check is what ends a loop if a run still fires after stopRouterPolling:
            // with no target it neither discovers nor reposts.
            if (routerTarget != null) {
                // force is false, so while an earlier discovery is still pending this only swaps
                // in the current target as its callback.
                RouterDiscoveryManager.getInstance().discover(false, routerTarget);
                handler.postDelayed(this, ROUTER_PERIOD_MS);
            }
        }
    };

    private final Runnable speedPoll = new Runnable() {
        @Override
        public void run() {
            if (speedTarget != null) {
                speedTarget.refreshSpeed();
                handler.postDelayed(this, SPEED_PERIOD_MS);
            }
        }
    };

    private final Runnable clientPoll = new Runnable() {
        @Override
        public void run() {
            if (clientTarget != null) {
                clientTarget.loadClients(true);
                handler.postDelayed(this, CLIENT_PERIOD_MS);
            }
        }
    };

    private DeviceMonitor() {
    }

    public static synchronized DeviceMonitor getInstance() {
        if (instance == null) {
            instance = new DeviceMonitor();
        }
        return instance;
    }

    public void startRouterPolling(RouterDiscoveryManager.Callback target) {
        routerTarget = target;
        // Removing before posting keeps at most one queued run, so calling start twice does not
        // double the polling rate.
        handler.removeCallbacks(routerPoll);
        // The first discovery comes a full 30 s after start, not at once.
        handler.postDelayed(routerPoll, ROUTER_PERIOD_MS);
    }

    public void stopRouterPolling() {
        routerTarget = null;
        handler.removeCallbacks(routerPoll);
    }

    public void startSpeedPolling(MainPresenter target) {
        speedTarget = target;
        handler.removeCallbacks(speedPoll);
        // Unlike the other two loops, speed is refreshed at once and then every 3 s.
        handler.post(speedPoll);
    }

    public void stopSpeedPolling() {
        speedTarget = null;
        handler.removeCallbacks(speedPoll);
    }

    /** Reloads the client list in the background at a fixed period. */
    public void start(ClientPresenter target) {
        clientTarget = target;
        handler.removeCallbacks(clientPoll);
        // The first reload comes 10 s after start, and each reload passes true to loadClients.
        handler.postDelayed(clientPoll, CLIENT_PERIOD_MS);
    }

    public void stop() {
        clientTarget = null;
        handler.removeCallbacks(clientPoll);
    }
}
