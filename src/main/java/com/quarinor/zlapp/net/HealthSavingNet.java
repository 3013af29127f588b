/*
 * Lists, adds, updates and deletes the router's power saving schedule items. Each method sends
 * args through executePostCommand when the URL is ServiceUrls.deviceCommandUrl, and as a GET query
 * otherwise. Both paths receive the same response key and model type. Failure and timeout reach
 * the callback as NetCode_Fail and NetCode_Timeout with null data. Only the list call passes a
 * second name, "Powersavelist", alongside its key.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.HealthSavingItemAddModel;
import com.quarinor.zlapp.models.router.HealthSavingItemDeleteModel;
import com.quarinor.zlapp.models.router.HealthSavingItemUpdateModel;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * HealthSaving Net
 */
public class HealthSavingNet extends NetHelper {

    /**
     * The list call gives both helpers the key "retPowersave" plus "Powersavelist". Keep both
     * branches passing the pair, so each uses the same helper overload and parses alike.
     */
    public static void getPowerSaveList(final boolean encrypted, String url, String args,
                                        final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retPowersave", "Powersavelist",
                    new TypeToken<HealthSavingListGetModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    // The GET body is parsed with the same pair and the same
                    // HealthSavingListGetModel.Response type as the POST path.
                    doSuccessInfo(res, encrypted, "retPowersave", "Powersavelist",
                            new TypeToken<HealthSavingListGetModel.Response>() {
                            }, callback);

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
     * Adding an item expects "retPowerSaveAddresult". The add, set and delete keys differ only in
     * their middle word, so check each one when copying a method.
     */
    public static void addPowerSaveItem(final boolean encrypted, String url, String args,
                                        final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retPowerSaveAddresult",
                    new TypeToken<HealthSavingItemAddModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retPowerSaveAddresult",
                            new TypeToken<HealthSavingItemAddModel.Response>() {
                            }, callback);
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
     * The update maps to the Set-named key "retPowerSaveSetresult", not an Update-named key.
     */
    public static void updatePowerSaveItem(final boolean encrypted, String url, String args,
                                           final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retPowerSaveSetresult",
                    new TypeToken<HealthSavingItemUpdateModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retPowerSaveSetresult",
                            new TypeToken<HealthSavingItemUpdateModel.Response>() {
                            }, callback);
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
     * Delete uses "retPowerSaveDelresult" with the delete model, in both branches.
     */
    public static void deletePowerSaveItem(final boolean encrypted, String url, String args,
                                           final NetHelper.ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, args, encrypted, "retPowerSaveDelresult",
                    new TypeToken<HealthSavingItemDeleteModel.Response>() {
                    }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, args, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String res) {
                    doSuccessInfo(res, encrypted, "retPowerSaveDelresult",
                            new TypeToken<HealthSavingItemDeleteModel.Response>() {
                            }, callback);
                }

                @Override
                public void onFail(String jsonData) {
                    // As in every method here, the failure body is ignored and data is null.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
