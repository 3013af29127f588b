/*
 * Handles the router firmware update steps: asking the cloud service whether an update exists,
 * starting a background download, uploading an image from local storage to the router, and asking
 * the router to write it to flash. uploadFirmware reads images from BIN_DIR. The download service
 * gets its URL and auto flag through the two intent extra keys defined here. Each network method
 * parses a JSON reply with Gson into its model and reports through callbackOnMainThread.
 * requestWriteFlash reads FirmwareUpdatePrefs to choose between flashing the router named by
 * SON_ROUTER_MAC and a plain request.
 */
package com.quarinor.zlapp.net;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.cloud.CloudCheckFwUpdateModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.UploadFirmwareModel;
import com.quarinor.zlapp.models.router.WriteFlashModel;
import com.quarinor.zlapp.services.FirmwareDownloadService;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.FirmwareUpdatePrefs;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Firmware Net
 */
public class FirmwareNet extends NetHelper {
    /**
     * Computed once, at class load, from the external storage root. It ends in a separator, so a
     * bare file name can be appended, e.g. root + "/ZLApp/Bin/" + "fw.bin".
     */
    public static final String BIN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "ZLApp" + File.separator + "Bin" + File.separator;
    /**
     * Keys under which startFirmwareDownload puts the download URL and the auto flag on the
     * service intent.
     */
    public static final String URL_EXTRA = "urlString";
    public static final String IS_AUTO_EXTRA = "isAuto";

    private static String TAG = "FirmwareUpdateNetManger";

    /**
     * Uploads BIN_DIR plus binFileName to url. The two are joined with no separator added, so
     * binFileName must be a plain name with no leading separator. A reply counts as OK only if it
     * is non-null, passes isJsonLegal and parses to a non-null UploadFirmwareModel.Response, which
     * is then passed to the callback.
     */
    public static void uploadFirmware(String url, String binFileName, final ResultCallback callback) {
        HttpUtils.uploadRouterImage(url, String.format("%s%s", BIN_DIR, binFileName), new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String res) {
                // Logs the raw router reply before any parsing, including replies that are later
                // rejected.
                Log.d(TAG, "upLoadFirmware: " + res);
                if (res != null && isJsonLegal(res)) {
                    UploadFirmwareModel.Response response = GsonUtils.fromJson(res,
                            new TypeToken<UploadFirmwareModel.Response>() {
                            });
                    if (response != null) {
                        callbackOnMainThread(callback, NetCode_OK, response);
                    } else {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onFail(String jsonData) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // An upload timeout is kept distinct as NetCode_Timeout.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Asks the router to write the uploaded image to flash through WriteFlashModel's URL. Success
     * needs a non-null, legal JSON reply that parses to a WriteFlashModel.Response. The parsed
     * model is passed on with NetCode_OK.
     */
    public static void requestWriteFlash(final ResultCallback callback) {
        String url = WriteFlashModel.getUrl();
        // Both prefs must agree: the IS_UPGRADE_SON_ROUTER flag must be set and SON_ROUTER_MAC
        // must be non-empty. A set flag with an empty MAC falls through to the plain GET.
        // getString's result is dereferenced with isEmpty, so it must not be null for this key.
        if (FirmwareUpdatePrefs.getInstance().getBoolean("IS_UPGRADE_SON_ROUTER")
                && !FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC").isEmpty()) {
            Map<String, String> params = new HashMap<>();
            String param = FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC");
            params.put("mac", param);
            // The MAC goes as form field "mac" with the short-timeout POST. The reply handling
            // below matches the GET branch.
            HttpUtils.postFormShortTimeout(url, params, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    if (res != null && isJsonLegal(res)) {
                        WriteFlashModel.Response response = GsonUtils.fromJson(res,
                                new TypeToken<WriteFlashModel.Response>() {
                                });
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
                    } else {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                }

                @Override
                public void onFail(String jsonData) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        } else {
            // Without a son-router target, this is a parameterless GET to the same URL.
            HttpUtils.getUrl(url, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    if (res != null && isJsonLegal(res)) {
                        WriteFlashModel.Response response = GsonUtils.fromJson(res,
                                new TypeToken<WriteFlashModel.Response>() {
                                });
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
                    } else {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                }

                @Override
                public void onFail(String jsonData) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Posts the router's hardware, product and firmware identifiers as JSON, with the stored
     * access token. On success the parsed model is not passed on; null goes with NetCode_OK, so
     * callers learn only that a legal reply came back, not what it contains.
     */
    public static void checkCloudFirmwareUpdate(final ResultCallback callback) {
        HttpUtils.postJsonWithAuth(CloudCheckFwUpdateModel.getUrl(), JsonUtils2.toJson(buildFirmwareParams()),
                AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // Legality is checked here with the "retLogin" name, unlike the router
                        // calls in this class, which use the one-argument isJsonLegal.
                        if (res != null && isJsonLegal(res, "retLogin")) {
                            CloudCheckFwUpdateModel.Response response = GsonUtils.fromJson(res,
                                    new TypeToken<CloudCheckFwUpdateModel.Response>() {
                                    });
                            if (response != null) {
                                callbackOnMainThread(callback, NetCode_OK, null);
                            } else {
                                callbackOnMainThread(callback, NetCode_Fail, null);
                            }
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        }
                    }

                    @Override
                    public void onFail(String jsonData) {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout is reported as NetCode_Fail, not NetCode_Timeout, so callers
                        // of this method cannot tell the two apart.
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * Builds the three cloud fields from the router info held in RouterSession. That info must be
     * loaded first, since bean is dereferenced without a null check. The firmware version is read
     * from getSWVER and sent under FW_VER.
     */
    private static Map<String, String> buildFirmwareParams() {
        SettingRouterInfoGetModel.ResponseBean bean = RouterSession.getInstance().getRouterInfo();
        String HW_ID = bean.getHW_ID();
        String PRODUCT_ID = bean.getPRODUCT_ID();
        String FW_VER = bean.getSWVER();
        Map<String, String> params = new HashMap<>();
        params.put("HW_ID", HW_ID);
        params.put("PRODUCT_ID", PRODUCT_ID);
        params.put("FW_VER", FW_VER);
        return params;
    }

    /**
     * Records an analytics event that names an automatic or a manual start, then starts
     * FirmwareDownloadService with the URL and flag. The download runs in the service, and nothing
     * here reports its outcome.
     */
    public static void startFirmwareDownload(Context context, String urlString, boolean isAuto) {
        if (isAuto) {
            UMengUtils.logEvent(context, "AUTO_FIRMWARE_DOWNLOAD_START");
        } else {
            UMengUtils.logEvent(context, "FIRMWARE_DOWNLOAD_START");
        }
        Intent intent = new Intent(context, FirmwareDownloadService.class);
        intent.putExtra(FirmwareNet.URL_EXTRA, urlString);
        intent.putExtra(FirmwareNet.IS_AUTO_EXTRA, isAuto);
        context.startService(intent);
    }
}
