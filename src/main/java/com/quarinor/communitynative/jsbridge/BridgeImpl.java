/*
 * Request handlers shaped to match FXJSBridge's registry (public static, taking WebView,
 * JSONObject, int and Callback), so once a class like this is registered, page JavaScript can call
 * them by name. Some handlers answer through the Callback with a reply built by getJsonObject as
 * {"port":p,"status":{"code":..,"msg":..},"data":{..}}, where the port lets the page match the
 * reply to its request. Others send nothing back and only post an EventBus event for native code
 * to act on.
 */
package com.quarinor.communitynative.jsbridge;

import com.quarinor.communitynative.events.BrowseImageEvent;
import com.quarinor.communitynative.events.UpdateWebViewHeightEvent;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeImpl {
    /**
     * Starts as an empty map and is replaced by FXJSBridge's own registry map each time
     * isNativeFuncConfiged runs.
     */
    public static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    /**
     * Reports whether the page's bridge version is supported: js_ver below 1 gives isSupport 0,
     * anything else gives 1. For js_ver 2 and port 5 the page gets
     * {"port":5,"status":{"code":0,"msg":"成功"},"data":{"isSupport":1}}. A missing js_ver throws
     * JSONException before any reply is sent.
     */
    public static void isNativeConfig(WebView webView, JSONObject jsonObject, int port, Callback callback) throws JSONException {
        int jsVer = jsonObject.getInt("js_ver");
        boolean isSupport;
        if (jsVer < 1) {
            isSupport = false;
        } else {
            isSupport = true;
        }
        if (callback != null) {

            try {
                JSONObject status = new JSONObject();
                status.put("code", 0);
                status.put("msg", "成功");


                JSONObject data = new JSONObject();
                data.put("isSupport", isSupport ? 1 : 0);


                // Uses the port argument rather than callback.getPort(). The two agree when
                // FXJSBridge builds the Callback from the same port.
                callback.apply(getJsonObject(port, status, data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the page whether a class/function pair is registered. It replies with code 1 if found
     * and code 0 otherwise, both with a null msg. org.json drops a key whose value is null, so the
     * status holds only "code".
     */
    public static void isNativeFuncConfiged(WebView webView, JSONObject jsonObject, int port, Callback callback) throws JSONException {
        String className = jsonObject.getString("class");
        String funcName = jsonObject.getString("func");
        // Reads the live registry, so only classes already registered through FXJSBridge.register
        // are found.
        exposedMethods = FXJSBridge.getExposedMethods();

        HashMap<String, Method> methodHashMap = new HashMap<>();
        methodHashMap = exposedMethods.get(className);
        if (methodHashMap == null) {
            call(0, null, callback);
            return;
        }
        Method method = methodHashMap.get(funcName);
        if (method != null) {
            call(1, null, callback);
        } else {
            call(0, null, callback);
        }
    }

    /**
     * Opens the image viewer with every path in "paths", starting at the index whose entry equals
     * "path". With paths [a,b,a] and path a, position ends at 2 because a later match overwrites
     * an earlier one. With no match it stays 0. No reply is sent to the page.
     */
    public static void browseImage(WebView webView, JSONObject jsonObject, int port, Callback callback) throws JSONException {
        String path = jsonObject.getString("path");
        JSONArray paths = jsonObject.getJSONArray("paths");
        ArrayList<String> list = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < paths.length(); i++) {
            list.add(paths.getString(i));
            if (paths.getString(i).equals(path)) {
                position = i;
            }
        }
        EventBus.getDefault().post(new BrowseImageEvent(webView, position, list));
    }

    public static void browseVideo(WebView webView, JSONObject jsonObject, int port, Callback callback) throws JSONException {
        String path = jsonObject.getString("path");
        JSONArray paths = jsonObject.getJSONArray("paths");
        ArrayList<String> list = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < paths.length(); i++) {
            list.add(paths.getString(i));
            if (paths.getString(i).equals(path)) {
                position = i;
            }
        }

    }

    /**
     * Js return webview height
     */
    public static void getWebViewHeight(WebView webView, JSONObject jsonObject, int port, Callback callback) throws JSONException {
        // Passes the page's reported content height to native code by event. No reply is sent to
        // the page.
        int height = jsonObject.getInt("height");
        EventBus.getDefault().post(new UpdateWebViewHeightEvent(webView, height));
    }

    /**
     * Sends a reply whose data carries only "token". A null token or msg leaves that key out. The
     * reply goes to callback.getPort().
     */
    public static void call(int code, String msg, String token, Callback callback) {
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);


            JSONObject data = new JSONObject();
            data.put("token", token);


            callback.apply(getJsonObject(callback.getPort(), status, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the token variant but with no "data" object in the reply.
     */
    public static void call(int code, String msg, Callback callback) {
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);

            callback.apply(getJsonObject(callback.getPort(), status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps status and data under the request's port. If a put fails it returns null, and
     * Callback.apply then sends the literal "null" to the page.
     */
    private static JSONObject getJsonObject(int port, JSONObject status, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("port", port);
            jsonObject.put("status", status);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private static JSONObject getJsonObject(int port, JSONObject status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("port", port);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private static JSONObject getJsonObject(int code, String msg, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.putOpt("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private void executeCallback(final int code, final String message, String result, final Callback callback) {
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", message);


            JSONObject data = new JSONObject();

            JSONObject jsonObject;
            jsonObject = getJsonObject(callback.getPort(), status, data);
            callback.apply(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
