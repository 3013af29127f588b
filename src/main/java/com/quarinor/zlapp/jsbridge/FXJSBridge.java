package com.quarinor.zlapp.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.quarinor.zlapp.events.CallbackEvent2;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FXJSBridge {

    private static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<String, HashMap<String, Method>>();

    public static Map<String, HashMap<String, Method>> getExposedMethods() {
        return exposedMethods;
    }

    public static void register(String javaScriptNamespace, Class<?> injectClass) {
        // The first class registered under a namespace stays; later calls with the same name are
        // ignored, and if scanning throws, the namespace is not registered at all.
        if (!exposedMethods.containsKey(javaScriptNamespace)) {
            try {
                exposedMethods.put(javaScriptNamespace, getAllMethod(injectClass));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static HashMap<String, Method> getAllMethod(Class<?> injectedCls) throws Exception {
        HashMap<String, Method> methodsMap = new HashMap<String, Method>();
        Method[] methods = injectedCls.getDeclaredMethods();
        for (Method method : methods) {
            // The modifiers must equal exactly public static, so a public static final or
            // synchronized method is skipped.
            if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) {
                continue;
            }
            String methodName = method.getName();
            if (methodName == null) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters == null) {
                continue;
            }

            // Only handlers shaped (WebView, JSONObject, int, Callback) are kept; BridgeImpl's
            // call helpers take an int first and are left out.
            if (parameters.length != 4 || parameters[0] != WebView.class || parameters[1] != JSONObject.class
                || parameters[2] != int.class || parameters[3] != Callback.class) {
                continue;
            }

            methodsMap.put(methodName, method);
        }
        return methodsMap;
    }

    public static String callJava(final WebView webView, String url) {
        String methodName = "";
        String className = "";
        //按规定,当URL schema 为 FXJSBridge 的拦截的url，进行分析处理
        final String CONST_OC_JS_BRIDGE_HEAD = "FXJSBridge";
        JSONObject data = new JSONObject();
        int port = 0;
        if (!TextUtils.isEmpty(url) && url.startsWith(CONST_OC_JS_BRIDGE_HEAD)) {

            Uri uri = Uri.parse(url);
            className = uri.getHost();
            String query = uri.getQuery();
            try {
                // If the data key is missing or the query is not valid JSON, the handler still
                // runs with an empty data object and port 0. If only port is missing, data is kept
                // and port stays 0.
                JSONObject jsonObject = new JSONObject(query);
                data = jsonObject.getJSONObject("data");
                port = jsonObject.getInt("port");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Every slash is removed, so path /copyCode gives copyCode and /a/b gives ab.
                methodName = path.replace("/", "");
            }
        }
        if (exposedMethods.containsKey(className)) {
            HashMap<String, Method> classMethodMap = exposedMethods.get(className);
            if (classMethodMap != null && classMethodMap.size() != 0 && classMethodMap.containsKey(methodName)) {
                Method method = classMethodMap.get(methodName);
                if (methodName != null) {
                    try {
                        // Exceptions thrown inside the handler arrive wrapped in
                        // InvocationTargetException and are printed, and the delayed event below
                        // is then not posted.
                        method.invoke(null, webView, data, port, new Callback(webView, port));
                        final int finalPort = port;
                        // Handler() binds to the calling thread's Looper; one second after a
                        // successful call it posts a CallbackEvent2 with a fresh Callback for the
                        // same page and port.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new CallbackEvent2(new Callback(webView, finalPort)));
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The result is always null.
        return null;

    }
}
