package com.quarinor.communitynative.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.quarinor.communitynative.events.CallbackEvent;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FXJSBridge {
    /**
     * Maps registered name to method name to Method. Shared statically by all callers and read
     * directly by BridgeImpl.
     */
    private static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    public static Map<String, HashMap<String, Method>> getExposedMethods() {
        return exposedMethods;
    }

    /**
     * 注册函数
     */
    public static void register(String object_name, final Class cls) {
        // The first registration of a name wins; later calls with the same name are ignored, even
        // for a different class.
        if (!exposedMethods.containsKey(object_name)) {
            try {
                exposedMethods.put(object_name, getAllMethod(cls));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有函数 (public static, 参数为 WebView, JSONObject, int, Callback)
     */
    private static HashMap<String, Method> getAllMethod(final Class cls) throws Exception {
        HashMap<String, Method> methodHashMap = new HashMap<String, Method>();
        // getDeclaredMethods covers only methods declared in cls itself, not inherited ones.
        Method[] methods = cls.getDeclaredMethods();
        for (Method method : methods) {
            // 9 is Modifier.PUBLIC plus Modifier.STATIC exactly, so a method that is also final,
            // synchronized or similar is skipped.
            if (method.getModifiers() != 9) continue;
            String name = method.getName();
            if (name == null) continue;
            Class[] params = method.getParameterTypes();
            if (params == null) continue;
            if (params.length == 4 && params[0] == WebView.class && params[1] == JSONObject.class && params[2] == int.class && params[3] == Callback.class) {
                methodHashMap.put(name, method);
            }
        }
        return methodHashMap;
    }

    /**
     * JS调用Java
     */
    public static String callJava(final WebView webView, String url) {
        String className = "";
        String funcName = "";
        JSONObject jsonObject = new JSONObject();
        int port = 0;
        // Any other URL leaves className empty, so the lookup below matches only a class
        // registered under "".
        if (!TextUtils.isEmpty(url) && url.startsWith("FXJSBridge")) {
            Uri uri = Uri.parse(url);
            className = uri.getHost();
            String query = uri.getQuery();
            try {
                // The query text must be a whole JSON object. If parsing fails, data stays empty
                // and port stays 0, but the call still goes ahead.
                JSONObject request = new JSONObject(query == null ? "" : query);
                jsonObject = request.getJSONObject("data");
                port = request.getInt("port");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Strips every slash, so "/browseImage" becomes "browseImage".
                funcName = path.replace("/", "");
            }

        }
        if (exposedMethods.containsKey(className)) {
            HashMap<String, Method> methodHashMap = exposedMethods.get(className);
            if (methodHashMap == null || methodHashMap.size() == 0) {
                return null;
            }
            if (methodHashMap.containsKey(funcName)) {
                Method method = methodHashMap.get(funcName);
                try {
                    if (funcName != null) {
                        // The target is static, hence the null receiver. Exceptions thrown inside
                        // it arrive wrapped and are caught below.
                        method.invoke(null, webView, jsonObject, port, new Callback(webView, port));
                        final int inner_port = port;
                        // new Handler() binds to the calling thread's Looper. On a thread without
                        // one it throws, and the catch below skips the delayed event.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new CallbackEvent(new Callback(webView, inner_port)));
                            }
                        }, 1000);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always returns null; results reach the page only through Callback.
        return null;
    }
}
