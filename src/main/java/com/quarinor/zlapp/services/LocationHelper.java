package com.quarinor.zlapp.services;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装百度定位 LocationClient，由 ZLApplication 创建一份（locationService）。
 * Listeners are registered on the client; start and stop are guarded so that several callers
 * can share the one client.
 */
public class LocationHelper {
    private final Object lock = new Object();
    private LocationClient client;
    private LocationClientOption defaultOption;

    public LocationHelper(Context context) {
        synchronized (lock) {
            client = new LocationClient(context);
            client.setLocOption(getDefaultOption());
        }
    }

    public boolean addListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void removeListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /** Applies the option; a running client is restarted so that it takes effect. */
    public boolean setRequestOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        synchronized (lock) {
            boolean running = client.isStarted();
            if (running) {
                client.stop();
            }
            client.setLocOption(option);
            if (running) {
                client.start();
            }
        }
        return true;
    }

    /** High accuracy, bd09ll coordinates, a single fix with its address. */
    public LocationClientOption getDefaultOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setScanSpan(0);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setOpenGps(true);
        }
        return defaultOption;
    }

    public void start() {
        synchronized (lock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
