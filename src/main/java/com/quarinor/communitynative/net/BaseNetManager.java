package com.quarinor.communitynative.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.utils.AES128Utils;
import com.quarinor.communitynative.utils.HttpDataUtils;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *      编写网络请求通用参数和操作
 */

public class BaseNetManager {

    /**
     * 通知界面，网络请求成功
     */
    public static final int NetCode_OK = 10;
    /**
     * 通知界面，网络请求失败
     */
    public static final int NetCode_Fail = 11;

    /**
     * 通知界面，网络请求超时
     */
    public static final int NetCode_Timeout = 12;
    /**
     * 通知界面，网络连接失败
     */
    public static final int NetCode_Fail_DISCONNECTED = 13;
    /**
     * AES128解密用的key值
     */
    public static final String AES128_SECRET_KEY = "<AES128_SECRET_KEY>";

    /**
     *  网络请求回调接口
     */
    public interface OnNetResultCallback {
        void onNetResult(int code, Object object);
    }

    private static Handler mHandler = null;

    /**
     * 结果回调 在主线程中
     *
     * @param callback 回调用的listener
     * @param netCode  回调编号 如 成功 失败
     * @param object   成功时传递一个实体类  失败时传递错误信息或null
     */
    public static void callbackOnMainThread(final OnNetResultCallback callback, final int netCode, final Object object) {

        // Created on first use and bound to the main looper, so every posted result runs on the UI
        // thread, whichever thread delivered it.
        if (null == mHandler) {
            synchronized (BaseNetManager.class) {
                if (null == mHandler) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        // A null callback drops the result silently, but the Handler is still created.
        if (null != callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNetResult(netCode, object);
                }
            });
        }
    }

    /**
     * True only when key maps to a JSONObject value. A missing key, a value of another type, or
     * unparseable text gives false, and empty or null str returns before any parsing.
     */
    public static boolean isJsonLegal(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            Object object = new JSONObject(str).opt(key);
            return null != object && object instanceof JSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断数据格式正确与否  不适用 {"list":{"":{},"":{},"":{}}}
     *
     * @param str 要解析的json串
     * @return 该json串格式正确与否
     */
    public static boolean isJsonLegal(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        boolean result = false;
        // The parser is chosen by the first character alone. Text not starting with "[" is tried
        // as a JSONObject, so leading whitespace before "[" also goes down that branch.
        if (str.startsWith("[")) {
            try {
                new JSONArray(str);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                new JSONObject(str);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 判断数据格式正确与否  适用 {"list":{"":{},"":{},"":{}}}
     *
     * @param str 要解析的json串
     * @return 该json串格式正确与否
     */
    public static boolean isJsonLegal(String str, String key, String childKey) {
        // The top level must start with "{". key must map to a JSONObject value, and inside it childKey
        // must be absent or map to a JSONArray value.
        if (TextUtils.isEmpty(str) || !str.startsWith("{")) {
            return false;
        }
        boolean result = false;
        try {
            Object object = new JSONObject(str).opt(key);
            if (null != object && object instanceof JSONObject) {
                object = ((JSONObject) object).opt(childKey);
                // A missing childKey still counts as legal, so callers must handle an absent list.
                result = null == object || object instanceof JSONArray ? true : false;
            } else {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 成功了，要额外解析的数据
     *
     * @param result        要解析的结果
     * @param isEncode      解析的数据是否加密的
     * @param key           解析需要的key 比如 {"list":{"":{},"":{},"":{}}}
     * @param typeToken     TypeToken
     * @param callback      成功时通知给界面执行的操作
     */
    protected static void doSuccessInfo(String result, boolean isEncode, String key,
                                        TypeToken typeToken,
                                        OnNetResultCallback callback) {
        // A null result goes straight to NetCode_Fail. This overload passes the result text,
        // decrypted when isEncode, as the failure object; the other two overloads pass null.
        if (null != result) {
            Log.e("要解密的内容" + key, result);
            if (isEncode) {
                // Newlines are stripped before decrypting, so a body wrapped as "abc\ndef" is
                // decrypted as "abcdef".
                String tmp = result.replaceAll("\\n", "");//清除换行符，然后再解密
                result = AES128Utils.decrypt(tmp, AES128_SECRET_KEY);
                Log.e("解密后的内容" + key, (null == result ? 0 : result.length()) + "--");
            }
            // Parsing runs only after the key check, and a parse that returns null is also
            // reported as NetCode_Fail.
            if (isJsonLegal(result, key)) {
                Object listInfo = HttpDataUtils.parse(result, typeToken);
                if (null != listInfo) {
                    callbackOnMainThread(callback, NetCode_OK, listInfo);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, result);
    }

    /**
     * 成功了，要额外解析的数据
     *
     * @param result        要解析的结果集
     * @param isEncode      解析的数据是否加密的
     * @param key           解析需要的key 比如 {"list":{"":{},"":{},"":{}}}
     * @param childKey      解析需要的子key
     * @param typeToken     TypeToken
     * @param callback      成功时通知给界面执行的操作
     */
    protected static void doSuccessInfo(String result, boolean isEncode,
                                        String key, String childKey, TypeToken typeToken,
                                        OnNetResultCallback callback) {
        if (null != result) {
            if (isEncode) {
                String tmp = result.replaceAll("\\n", "");//清除换行符，然后再解密
                result = AES128Utils.decrypt(tmp, AES128_SECRET_KEY);
            }
            // Uses the key and childKey check, so a reply without childKey still reaches parsing.
            if (isJsonLegal(result, key, childKey)) {
                Object listInfo = HttpDataUtils.parse(result, typeToken);
                if (null != listInfo) {
                    callbackOnMainThread(callback, NetCode_OK, listInfo);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, null);
    }

    /**
     * 成功了，要额外解析的数据
     *
     * @param result        要解析的结果集
     * @param isEncode      解析的数据是否加密的
     * @param typeToken     TypeToken
     * @param callback      成功时通知给界面执行的操作
     */
    protected static void doSuccessInfo(String result, boolean isEncode,
                                        TypeToken typeToken,
                                        OnNetResultCallback callback) {
        Log.e("解密前的数据", String.valueOf(result));
        if (null != result) {
            if (isEncode) {
                String tmp = result.replaceAll("\\n", "");//清除换行符，然后再解密
                result = AES128Utils.decrypt(tmp, AES128_SECRET_KEY);
            }
            // Only checks that the whole text parses; no key is required.
            if (isJsonLegal(result)) {
                Object listInfo = HttpDataUtils.parse(result, typeToken);
                if (null != listInfo) {
                    callbackOnMainThread(callback, NetCode_OK, listInfo);
                    return;
                }
            }
        }
        callbackOnMainThread(callback, NetCode_Fail, null);
    }
}
