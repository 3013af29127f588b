/*
 * Collects one location fix from the app-wide Baidu location helper and posts its coordinates and
 * address, with the user identity, to a device geo-info endpoint. start() attaches the listener
 * and starts the helper. The first callback fills the shared geoInfoMap, starts a background
 * thread for uploadGeoInfo, and then detaches and stops the helper. If the identity is not yet
 * available, the upload is retried every five seconds through the handler.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDAbstractLocationListener;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.services.LocationHelper;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.HttpUtils;
import com.wbtech.ums.UniqueIdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度位置管理
 */
public class BaiduLocationManager {
    public static final String TAG = "BaiduLocationManager";
    private LocationHelper locationService;
    /**
     * Written by the location callback and read by the upload thread and by handler retries; holds
     * deviceWiFiLat, deviceWiFiLong and deviceGeoGraph, plus deviceId once it is known.
     */
    private Map<String, String> geoInfoMap = new HashMap<>();
    /**
     * Created with no explicit looper, so it binds to the looper of the thread that first calls
     * getInstance; delayed retries of uploadGeoInfo run on that thread, not on the upload thread.
     */
    private Handler handler = new Handler();

    public static BaiduLocationManager instance;

    public static BaiduLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BaiduLocationManager.class) {
                if (instance == null) {
                    instance = new BaiduLocationManager(context);
                }
            }
        }
        return instance;
    }

    private BaiduLocationManager(Context context) {

    }

    /**
     * Each call registers the listener again, so another fix can be requested after the previous
     * callback has stopped the helper.
     */
    public void start() {
        locationService = ZLApplication.getInstance().locationService;
        locationService = ZLApplication.getInstance().locationService;
        locationService.start();//定位SDK
        locationService.addListener(locationListener);
        locationService.setRequestOption(locationService.getDefaultOption());
    }

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 167 is the location type reported on a server error
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                geoInfoMap.put("deviceWiFiLat", String.valueOf(location.getLatitude()));
                geoInfoMap.put("deviceWiFiLong", String.valueOf(location.getLongitude()));
                if (location.getAddrStr() != null) {
                    geoInfoMap.put("deviceGeoGraph", location.getAddrStr());
                } else {
                    geoInfoMap.put("deviceGeoGraph", "unknown");
                }
                FileLogger.verbose(TAG, "geoInfoMap" + geoInfoMap);
                new GeoInfoUploadThread().start();
            }
            // This runs on every callback, including null or rejected ones, so at most one result
            // is handled per start call.
            locationService.removeListener(locationListener);
            locationService.stop();
        }
    };

    /**
     * The "unknown" address placeholder set by the listener skips the upload entirely. When
     * getUserIdentity returns null, the method reschedules itself 5 * 1000 = 5000 ms later and
     * keeps doing so until an identity appears. The success, failure and timeout callbacks are all
     * empty, so the outcome of the post is not acted on.
     */
    private void uploadGeoInfo() {
        if (!"unknown".equals(geoInfoMap.get("deviceGeoGraph"))) {
            String deviceId = UniqueIdManager.getInstance(ZLApplication.getInstance()).getUserIdentity();
            if (deviceId != null) {
                if (!"unknown".equals(geoInfoMap.get("deviceGeoGraph"))) {
                    geoInfoMap.put("deviceId", deviceId);
                    FileLogger.verbose(TAG, "deviceId" + deviceId);
                    HttpUtils.postFormShortTimeout(" https://routerapp.example/Service/DeviceInfo/postDeviceGeoInfo",
                        geoInfoMap,
                        new HttpUtils.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {

                        }

                        @Override
                        public void onFail(String error) {

                        }

                        @Override
                        public void onTimeout() {
                        }
                    });
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadGeoInfo();
                    }
                }, 5 * 1000);
            }
        }
    }

    /**
     * Runs the identity lookup and network post off the thread that delivered the location
     * callback.
     */
    private class GeoInfoUploadThread extends Thread {
        @Override
        public void run() {
            uploadGeoInfo();
        }
    }
}
