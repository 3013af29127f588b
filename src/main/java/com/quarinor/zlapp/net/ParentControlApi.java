/*
 * Static wrappers for access-policy requests: list, add, update, delete and switch toggle. Each
 * compares url with ServiceUrls.deviceCommandUrl, sending through executePostCommand on a match
 * and through HttpUtils.getUrlWithQuery otherwise, where a received body goes to doSuccessInfo
 * with the encryption flag, an expected response key and a TypeToken for the model. Failure and
 * timeout reach the caller as NetCode_Fail or NetCode_Timeout with a null payload. No state is
 * kept between calls.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ServiceUrls;
import com.quarinor.zlapp.models.router.ParentControlItemAddModel;
import com.quarinor.zlapp.models.router.ParentControlItemDeleteModel;
import com.quarinor.zlapp.models.router.ParentControlItemUpdateModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.models.router.ParentControlSwitchSetModel;
import com.quarinor.zlapp.utils.HttpUtils;

/**
 * Inherits NetHelper's static helpers and NetCode constants; used only through its static methods.
 */
public class ParentControlApi extends NetHelper {

    /**
     * Unlike the other methods here, this passes a second string, AccessPolicylist, after the
     * response key, selecting the two-string overloads of executePostCommand and doSuccessInfo;
     * both branches must pass the same pair.
     */
    public static void getAccessPolicyList(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        // url must be non-null; url.equals on null throws NullPointerException.
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retAccessPolicyinfo", "AccessPolicylist", new TypeToken<ParentControlListGetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retAccessPolicyinfo", "AccessPolicylist", new TypeToken<ParentControlListGetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    // The error text is not forwarded; only NetCode_Fail and a null payload reach
                    // the caller.
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout is reported apart from failure so callers can retry or message
                    // differently.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }

    /**
     * Expects key retAccessPolicyAddresult and parses into ParentControlItemAddModel.Response.
     */
    public static void addAccessPolicy(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retAccessPolicyAddresult", new TypeToken<ParentControlItemAddModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retAccessPolicyAddresult", new TypeToken<ParentControlItemAddModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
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
     * Uses key retAccessPolicySetresult, the same key as setAccessPolicySwitch; the two differ
     * only in the model type, so a body that passes the key check for one also passes it for the
     * other.
     */
    public static void updateAccessPolicy(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retAccessPolicySetresult", new TypeToken<ParentControlItemUpdateModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retAccessPolicySetresult", new TypeToken<ParentControlItemUpdateModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    // Same failure mapping as the other access-policy calls: code only, payload
                    // null.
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
     * Expects key retAccessPolicyDelresult and parses into ParentControlItemDeleteModel.Response.
     */
    public static void deleteAccessPolicy(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retAccessPolicyDelresult", new TypeToken<ParentControlItemDeleteModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retAccessPolicyDelresult", new TypeToken<ParentControlItemDeleteModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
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
     * Shares key retAccessPolicySetresult with updateAccessPolicy but deserializes into
     * ParentControlSwitchSetModel.Response.
     */
    public static void setAccessPolicySwitch(boolean isJsonBase64Encrypt, String url, String query, ResultCallback callback) {
        if (url.equals(ServiceUrls.deviceCommandUrl)) {
            executePostCommand(url, query, isJsonBase64Encrypt, "retAccessPolicySetresult", new TypeToken<ParentControlSwitchSetModel.Response>() {
            }, callback);
        } else {
            HttpUtils.getUrlWithQuery(url, query, new HttpUtils.ResultCallback() {
                @Override
                public void onSuccess(String resultString) {
                    doSuccessInfo(resultString, isJsonBase64Encrypt, "retAccessPolicySetresult", new TypeToken<ParentControlSwitchSetModel.Response>() {
                    }, callback);
                }

                @Override
                public void onFail(String errorString) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }

                @Override
                public void onTimeout() {
                    // Timeout maps to NetCode_Timeout with a null payload, matching the other
                    // methods in this class.
                    callbackOnMainThread(callback, NetCode_Timeout, null);
                }
            });
        }
    }
}
