/*
 * Wraps a Retrofit interface for listing, adding, updating and deleting family devices on a remote
 * HTTP service. The singleton builds Retrofit once with a Gson converter and an RxJava call
 * adapter. Every write method serialises its model with Gson into a JSON request body. Each call
 * runs on the RxJava IO scheduler and delivers on the Android main thread, where the Callback
 * receives the response object, or null if the request failed. The two add methods also record
 * module usage points through PointUploader after a response.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.manager.order.FamilyDeviceApi;
import com.quarinor.zlapp.models.family.FamilyDevice;
import com.quarinor.zlapp.models.family.FamilyDeviceAddBody;
import com.quarinor.zlapp.models.family.FamilyDeviceDeleteBody;
import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.family.FamilyDeviceOperateResult;
import com.quarinor.zlapp.models.family.FamilyDeviceUpdateBody;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.PointUploader;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import retrofit.Retrofit;
import retrofit.GsonConverterFactory;
import retrofit.RxJavaCallAdapterFactory;

/**
 *  家庭设备管理
 */

public class FamilyDeviceManager {

    private static final String BASE_URL = "https://routerapp.vendor.example/Service/App/";
    /**
     * Content type given to every JSON request body, so the service reads it as UTF-8 JSON.
     */
    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";

    private static FamilyDeviceManager instance = null;
    /**
     * Kept only to create api; all requests go through api.
     */
    private retrofit.Retrofit retrofit = null;

    private FamilyDeviceApi api = null;

    /**
     * Gson turns responses into the model types, and the RxJava adapter lets api methods return
     * Observables that the methods below subscribe to.
     */
    private FamilyDeviceManager() {
        retrofit = new retrofit.Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        api = retrofit.create(FamilyDeviceApi.class);
    }

    /**
     * Creates the instance, and with it the Retrofit client, on the first call only.
     */
    public static FamilyDeviceManager getInstance() {
        if (instance == null) {
            instance = new FamilyDeviceManager();
        }
        return instance;
    }

    /**
     * Fetches the device list for the given sn and token; the callback gets a FamilyDeviceList on
     * success or null on any error.
     */
    public void getFamilyDevices(String sn, String token, final Callback callback) {
        api.getDevicesList(sn, token)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FamilyDeviceList>() {
                    // Completion needs no action because the result was already handed over in
                    // onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null callback is allowed: the request is still sent and its result is
                        // dropped.
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(FamilyDeviceList value) {
                        deliver(value);
                    }

                    private void deliver(FamilyDeviceList list) {
                        if(callback != null) {
                            callback.onResult(list);
                        }
                    }
                });
    }

    /**
     * Wraps the single device in a one-element list because FamilyDeviceAddBody takes a list, so
     * this shares the request format of addDevices.
     */
    public void addDevice(final FamilyDevice device, final Callback callback) {
        List<FamilyDevice> devices = new ArrayList<>();
        devices.add(device);

        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                (new com.google.gson.Gson()).toJson(new FamilyDeviceAddBody(devices)));

        api.addDevices(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FamilyDeviceOperateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(FamilyDeviceOperateResult value) {
                        deliver(value);
                    }

                    private void deliver(FamilyDeviceOperateResult result) {
                        if(callback != null) {
                            callback.onResult(result);
                            // Records one usage point with the current time after the callback
                            // returns, and only when a callback was given.
                            PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_009"));
                        }
                    }
                });
    }

    /**
     * Sends all the devices in one request instead of one request per device.
     */
    public void addDevices(final List<FamilyDevice> devices, final Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                (new com.google.gson.Gson()).toJson(new FamilyDeviceAddBody(devices)));

        api.addDevices(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FamilyDeviceOperateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(FamilyDeviceOperateResult value) {
                        deliver(value);
                    }

                    private void deliver(FamilyDeviceOperateResult result) {
                        if(callback != null) {
                            // Records one point per device sent, so adding three devices records
                            // three points. All are recorded before the callback runs, and none
                            // are recorded without a callback.
                            for (int i = 0; i < devices.size(); i++) {
                                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_009"));
                            }
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * Same flow as addDevice, but with FamilyDeviceUpdateBody and the modify endpoint; the device
     * is again sent as a one-element list.
     */
    public void updateDevice(final FamilyDevice device, final Callback callback) {
        List<FamilyDevice> devices = new ArrayList<>();
        devices.add(device);

        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                (new com.google.gson.Gson()).toJson(new FamilyDeviceUpdateBody(devices)));

        api.modifyDevices(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FamilyDeviceOperateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(FamilyDeviceOperateResult value) {
                        deliver(value);
                    }

                    private void deliver(FamilyDeviceOperateResult result) {
                        if(callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * Deletes by MAC address alone; the body is built from the mac string, not from a
     * FamilyDevice.
     */
    public void deleteDevice(final String mac, final Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                (new com.google.gson.Gson()).toJson(new FamilyDeviceDeleteBody(mac)));

        api.deleteDevices(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<FamilyDeviceOperateResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(FamilyDeviceOperateResult value) {
                        deliver(value);
                    }

                    private void deliver(FamilyDeviceOperateResult result) {
                        if(callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * One callback type for every request. Callers cast value to FamilyDeviceList after
     * getFamilyDevices, or to FamilyDeviceOperateResult after the write calls, and must handle
     * null for failures.
     */
    public interface Callback {
        void onResult(Object value);
    }

}
