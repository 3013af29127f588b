/*
 * Turns a device-command or HTTP reply into a typed model and hands it, with a status code, to a
 * ResultCallback on the Android main thread. executePostCommand splits a task string into two
 * parameters and sends them through CloudApiClient with the stored access token. When the reply's
 * error field is "0", it Base64-decodes the data and passes it to doSuccessInfo. doSuccessInfo can
 * decrypt the text, checks its JSON shape with the matching isJsonLegal overload, and parses it
 * with JsonUtils2 and a Gson TypeToken. Results reach the caller through callbackOnMainThread,
 * which lazily creates one shared main-looper Handler.
 */
package com.quarinor.zlapp.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.CryptoUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.Base64Codec;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 接口的助手基类，提供通用方法
 */
public class NetHelper {
    /**
     * Network request failed and was disconnect
     */
    public static final int NetCode_Fail_DISCONNECTED = 13;

    /**
     * Network request failed and was timeout
     */
    public static final int NetCode_Timeout = 12;

    /**
     * The network request was successful
     */
    public static final int NetCode_OK = 10;

    /**
     * Network request failed
     */
    public static final int NetCode_Fail = 11;
    /**
     * 在主线程回调使用的handler
     */
    private static Handler mHandler = null;

    /**
     * 返回结果的回调函数
     */
    public interface ResultCallback {
        /**
         * 返回后的回调
         *
         * @param code 状态码
         * @param data 数据部分，成功时为解析后的对象
         */
        void onResult(int code, Object data);
    }

    /**
     * 执行在主线程上回调
     *
     * @param callback 回调
     * @param code     状态码
     * @param data     结果
     */
    public static void callbackOnMainThread(final ResultCallback callback, final int code, final Object data) {
        // Double-checked lazy creation: the outer test skips the lock once the Handler exists, and
        // the inner test stops a thread that waited on the lock from replacing a Handler another
        // thread just built.
        if (mHandler == null) {
            synchronized (NetHelper.class) {
                if (mHandler == null) {
                    // Bound to the main Looper, so posted runnables run on the UI thread whichever
                    // thread calls this, including network callback threads.
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // A null callback drops the result without error, though the Handler is still created
        // first.
        if (callback != null) {
            // post always queues, so a caller already on the main thread still gets onResult
            // later, after its current message, never synchronously.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(code, data);
                }
            });
        }
    }

    /**
     * 判断是否是合法的Json对象
     *
     * @param originStr 原始字符串
     * @param desName   目标Json名字
     * @return 结果
     */
    public static boolean isJsonLegal(String originStr, String desName) {
        // Only text whose first character is '{' is parsed, so leading whitespace or a top-level
        // array fails without parsing; TextUtils.isEmpty already turns null into false.
        if (!TextUtils.isEmpty(originStr)
                && originStr.startsWith("{")
                && originStr != null) {
            try {
                org.json.JSONObject rootJson = new org.json.JSONObject(originStr);
                // opt gives null for a missing key, and the check below also rejects
                // JSONObject.NULL, arrays and primitives; for desName "retX", {"retX":{}} passes
                // but {"retX":[]} does not.
                Object object = rootJson.opt(desName);
                if (object != null && object instanceof org.json.JSONObject) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 判断是否是合法的Json对象
     *
     * @param originStr 原始字符串
     * @return 结果
     */
    public static boolean isJsonLegal(String originStr) {
        // Only checks that the whole text parses as an object; no key is required, so "{}" is
        // legal.
        if (!TextUtils.isEmpty(originStr) && originStr.startsWith("{")) {
            try {
                new org.json.JSONObject(originStr);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 判断两层的Json对象是否合法
     *
     * @param originStr 原始字符串
     * @param desName   目标Json对象的名字
     * @param secName   第二层名字
     * @return 结果
     */
    public static boolean isJsonLegal(String originStr, String desName, String secName) {
        if (!TextUtils.isEmpty(originStr) && originStr.startsWith("{")) {
            try {
                org.json.JSONObject rootJson = new org.json.JSONObject(originStr);
                // The first level must be an object, as in the two-argument form; a missing or
                // non-object desName value falls through to false.
                Object object = rootJson.opt(desName);
                if (object != null && object instanceof org.json.JSONObject) {
                    org.json.JSONObject data = (org.json.JSONObject) object;
                    Object secObject = data.opt(secName);
                    // A missing second-level key is accepted, so {"d":{}} passes for desName "d"
                    // with any secName.
                    if (secObject == null) {
                        return true;
                    }
                    // A second-level value that is present must be an org.json.JSONArray; any other type
                    // rejects the response.
                    if (secObject instanceof org.json.JSONArray) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * 判断两层的Json对象是否合法
     *
     * @param originStr 原始字符串
     * @param desName   目标Json对象的名字
     * @param desFloors 第二层名字列表
     * @return 结果
     */
    public static boolean isJsonLegal(String originStr, String desName, String[] desFloors) {
        if (!TextUtils.isEmpty(originStr) && originStr.startsWith("{")) {
            try {
                org.json.JSONObject rootJson = new org.json.JSONObject(originStr);
                Object object = rootJson.opt(desName);
                if (object == null || !(object instanceof org.json.JSONObject)) {
                    return false;
                }
                org.json.JSONObject currentJson = (org.json.JSONObject) object;
                Object currentObj;
                // Every listed key follows the same rule: absent or org.json.JSONArray. An empty array
                // requires only the desName object. desFloors must not be null.
                for (String currentStr : desFloors) {
                    // With desFloors {"a","b"} and data {"a":[1]}, "a" is an array and "b" is
                    // absent, so the loop ends and returns true; {"a":5} returns false at the
                    // first key.
                    currentObj = currentJson.opt(currentStr);
                    if (currentObj == null) {
                        continue;
                    }
                    if (currentObj instanceof org.json.JSONArray) {
                        continue;
                    }
                    return false;
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 解析出请求字符串中的两个参数
     *
     * @param strRequest 请求的字符串数据
     * @return 请求参数
     */
    protected static Map<String, String> getParams(String strRequest) {
        // Example: "pos=a&cmd=p?x=1&y=2" splits at its first "&" into "pos=a" and "cmd=p?x=1&y=2",
        // giving pos "a" and cmd "p?x=1&y=2"; parameter names are ignored and only order matters.
        String[] requestArray = strRequest.split("&", 2);
        Map<String, String> params;
        // A string without "&" gives an empty map rather than an exception. strRequest must not
        // be null.
        if (requestArray != null && requestArray.length == 2) {
            // Keeps everything after the first '='; without '=' indexOf gives -1, so the whole
            // segment is kept, e.g. "abc&x=1" gives pos "abc".
            String pos = requestArray[0].substring((requestArray[0].indexOf("=") + 1));
            String cmd = requestArray[1].substring((requestArray[1].indexOf("=") + 1));
            // Both values go into a CloudV1CommandRemoteDevice.Request, which JsonUtils2 flattens
            // into the string map handed to CloudApiClient.
            params = JsonUtils2.toStringMap(new CloudV1CommandRemoteDevice.Request(pos, cmd));
        } else {
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * Single-level form: the reply must be an object whose desName value is itself an object. On
     * any failure, including null input, the callback gets NetCode_Fail with the response text as
     * it stands after decryption, whereas the other overloads send null.
     */
    protected static void doSuccessInfo(String response, boolean isNeedDecrypt, String desName, TypeToken typeToken, ResultCallback callback) {
        if (response != null) {
            FileLogger.log("要解密的内容" + desName, response);
            if (isNeedDecrypt) {
                // Newline characters are removed before CryptoUtils.decrypt sees the text, and the
                // result replaces response, so the shape check, parsing and failure payload all
                // use the decrypted text.
                response = CryptoUtils.decrypt(response.replaceAll("\\n", ""), "YOUR_DECRYPT_KEY");
                FileLogger.log("解密后的内容" + desName, response + "--");
            }

            if (isJsonLegal(response, desName)) {
                // A null parse result counts as failure even after the shape check passed, so
                // NetCode_OK never arrives with null data.
                Object result = JsonUtils2.fromJson(response, typeToken);
                if (result != null) {
                    callbackOnMainThread(callback, NetCode_OK, result);
                    // Returning here keeps the failure callback below from also firing, so one
                    // call yields one callback.
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, response);
    }

    protected static void doSuccessInfo(String response, boolean isNeedDecrypt, String desName, String secName, TypeToken typeToken, ResultCallback callback) {
        if (response != null) {
            if (isNeedDecrypt) {
                response = CryptoUtils.decrypt(response.replaceAll("\\n", ""), "YOUR_DECRYPT_KEY");
            }

            if (isJsonLegal(response, desName, secName)) {
                Object result = JsonUtils2.fromJson(response, typeToken);
                if (result != null) {
                    callbackOnMainThread(callback, NetCode_OK, result);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, null);
    }

    /**
     * Same flow with a list of second-level keys; desFloors goes straight to isJsonLegal, so a
     * null array throws once the desName object is found.
     */
    protected static void doSuccessInfo(String response, boolean isNeedDecrypt, String desName, String[] desFloors, TypeToken typeToken, ResultCallback callback) {
        if (response != null) {
            if (isNeedDecrypt) {
                response = CryptoUtils.decrypt(response.replaceAll("\\n", ""), "YOUR_DECRYPT_KEY");
            }

            if (isJsonLegal(response, desName, desFloors)) {
                Object result = JsonUtils2.fromJson(response, typeToken);
                if (result != null) {
                    callbackOnMainThread(callback, NetCode_OK, result);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, null);
    }

    /**
     * For replies with no fixed wrapper key: only a parsable JSON object is required. The first
     * log runs before the null check, so it may record null.
     */
    protected static void doSuccessInfo(String response, boolean isNeedDecrypt, TypeToken typeToken, ResultCallback callback) {
        FileLogger.log("解密前的数据", response);
        if (response != null) {
            if (isNeedDecrypt) {
                response = CryptoUtils.decrypt(response.replaceAll("\\n", ""), "YOUR_DECRYPT_KEY");
            }
            FileLogger.log("解密后的数据", response);
            if (isJsonLegal(response)) {
                Object result = JsonUtils2.fromJson(response, typeToken);
                if (result != null) {
                    callbackOnMainThread(callback, NetCode_OK, result);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, null);
    }

    /**
     * Builds a callback that turns the cloud reply into a result, then sends the parameters from
     * getParams(task) with the stored access token.
     */
    protected static void executePostCommand(String serviceUrl, final String task, final boolean isNeedDecrypt, final String desName, final TypeToken typeToken,
                                             final ResultCallback callback) {
        CloudApiClient.RequestCallback requestCallback = new CloudApiClient.RequestCallback() {

            @Override
            public void onRequestOK(Object response) {
                // The cast expects CloudApiClient to deliver a
                // CloudV1CommandRemoteDevice.Response; any other type throws ClassCastException
                // here.
                CloudV1CommandRemoteDevice.Response rsp = (CloudV1CommandRemoteDevice.Response) response;
                // Only the string "0" counts as success; any other error value, or null, reports
                // NetCode_Fail without reading the data.
                if ("0".equals(rsp.getError())) {
                    String data = rsp.getData();
                    // Decoded bytes become a String in the platform default charset; null or empty
                    // data is passed on unchanged, and doSuccessInfo then reports NetCode_Fail for
                    // it.
                    if (!TextUtils.isEmpty(data)) {
                        data = new String(Base64Codec.decode(data));
                    }
                    FileLogger.log("remoteData", "result:::" + data);
                    doSuccessInfo(data, isNeedDecrypt, desName, typeToken, callback);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
                // Runs after either branch, so "ok" is logged even when NetCode_Fail was sent.
                FileLogger.log("remoteData", "result:::ok");
            }

            @Override
            public void onRequestFail(boolean isTimeOut) {
                FileLogger.log("remoteData", "result:::" + isTimeOut);
                // A timeout maps to NetCode_Timeout and every other failure to NetCode_Fail.
                callbackOnMainThread(callback, isTimeOut ? NetCode_Timeout : NetCode_Fail, null);
            }
        };

        // The access token is read when the request is sent, not when the reply arrives.
        CloudApiClient.requestCommandRemoteDevice(getParams(task), AppPreferences.getInstance().getAccessToken(), requestCallback);
    }

    /**
     * Two-level variant: the decoded reply must also pass the secName check; nothing is logged
     * here.
     */
    protected static void executePostCommand(String serviceUrl, String task, final boolean isNeedDecrypt, final String desName, final String secName, final TypeToken typeToken,
                                             final ResultCallback callback) {
        CloudApiClient.RequestCallback requestCallback = new CloudApiClient.RequestCallback() {

            @Override
            public void onRequestOK(Object response) {
                CloudV1CommandRemoteDevice.Response rsp = (CloudV1CommandRemoteDevice.Response) response;

                if ("0".equals(rsp.getError())) {
                    String data = rsp.getData();
                    if (!TextUtils.isEmpty(data)) {
                        data = new String(Base64Codec.decode(data));
                    }
                    doSuccessInfo(data, isNeedDecrypt, desName, secName, typeToken, callback);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onRequestFail(boolean isTimeOut) {
                callbackOnMainThread(callback, isTimeOut ? NetCode_Timeout : NetCode_Fail, null);
            }
        };

        CloudApiClient.requestCommandRemoteDevice(getParams(task), AppPreferences.getInstance().getAccessToken(), requestCallback);
    }

    /**
     * Variant that checks a list of second-level keys, passed on as secName to the array form of
     * doSuccessInfo.
     */
    protected static void executePostCommand(String serviceUrl, String task, final boolean isNeedDecrypt, final String desName, final String[] secName, final TypeToken typeToken,
                                             final ResultCallback callback) {
        CloudApiClient.RequestCallback requestCallback = new CloudApiClient.RequestCallback() {

            @Override
            public void onRequestOK(Object response) {
                CloudV1CommandRemoteDevice.Response rsp = (CloudV1CommandRemoteDevice.Response) response;

                if ("0".equals(rsp.getError())) {
                    String data = rsp.getData();
                    if (!TextUtils.isEmpty(data)) {
                        data = new String(Base64Codec.decode(data));
                    }
                    doSuccessInfo(data, isNeedDecrypt, desName, secName, typeToken, callback);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onRequestFail(boolean isTimeOut) {
                callbackOnMainThread(callback, isTimeOut ? NetCode_Timeout : NetCode_Fail, null);
            }
        };

        CloudApiClient.requestCommandRemoteDevice(getParams(task), AppPreferences.getInstance().getAccessToken(), requestCallback);
    }


    /**
     * Variant for replies checked only as a JSON object, with no wrapper key.
     */
    protected static void executePostCommand(String serviceUrl, String task, final boolean isNeedDecrypt, final TypeToken typeToken, final ResultCallback callback) {
        CloudApiClient.RequestCallback requestCallback = new CloudApiClient.RequestCallback() {

            @Override
            public void onRequestOK(Object response) {
                CloudV1CommandRemoteDevice.Response rsp = (CloudV1CommandRemoteDevice.Response) response;

                if ("0".equals(rsp.getError())) {
                    String data = rsp.getData();
                    if (!TextUtils.isEmpty(data)) {
                        data = new String(Base64Codec.decode(data));
                    }
                    doSuccessInfo(data, isNeedDecrypt, typeToken, callback);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onRequestFail(boolean isTimeOut) {
                callbackOnMainThread(callback, isTimeOut ? NetCode_Timeout : NetCode_Fail, null);
            }
        };

        CloudApiClient.requestCommandRemoteDevice(getParams(task), AppPreferences.getInstance().getAccessToken(), requestCallback);
    }
}
