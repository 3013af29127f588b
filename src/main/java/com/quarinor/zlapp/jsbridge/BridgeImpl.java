/*
 * Static handlers that web pages invoke through the bridge; each takes the page's WebView, the
 * request's data object, its port and a Callback. A handler either answers at once or posts an
 * EventBus event for a subscriber to act on. A direct answer is a JSON reply shaped {port,
 * status{code,msg}, data} passed to Callback.apply. Some events carry the Callback so the
 * subscriber can answer later. Token handling reads and writes the shared AppPreferences
 * singleton, and the token reply also adds reward and user fields from it.
 */
package com.quarinor.zlapp.jsbridge;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.OpenMyRightsEvent;
import com.quarinor.zlapp.events.OpenKcodeEvent;
import com.quarinor.zlapp.events.WebViewChangedEvent;
import com.quarinor.zlapp.events.WebViewPublishEvent;
import com.quarinor.zlapp.events.ShareInfoEvent;
import com.quarinor.zlapp.events.ScoreNotEnoughEvent;
import com.quarinor.zlapp.events.WebViewReadyEvent;
import com.quarinor.zlapp.events.WebCallbackEvent;
import com.quarinor.zlapp.events.WebViewCallbackEvent;
import com.quarinor.zlapp.manager.CloudApiClient;
import com.quarinor.zlapp.models.cloudv1.CloudV1RefreshToken;
import com.quarinor.zlapp.models.share.ShareInfo;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.PackageUtils2;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsbridge 方法接口实现
 */

public class BridgeImpl {
    private static final String TAG = "BridgeImpl";
    /**
     * Empty until isNativeFuncConfiged replaces it with the registry map returned by FXJSBridge,
     * after which both names refer to the same map.
     */
    public static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    // 用于 native 是否支持jsbridge解析，值=1,支持,其他不支持
    public static void isNativeConfig(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        int isSupport = 0;
        // A js_ver of 1 or more counts as supported; a missing js_ver key makes getInt throw, so
        // no reply is sent.
        if (data.getInt("js_ver") >= 1) {
            isSupport = 1;
        }
        if (cb != null) {
            JSONObject json;
            try {
                JSONObject status = new JSONObject();
                status.put("code", 0);
                status.put("msg", "成功");
                JSONObject result = new JSONObject();
                result.put("isSupport", isSupport);
                // The status code is 0 whatever the version, and the answer travels in
                // data.isSupport; for example js_ver 2 gives
                // {"port":p,"status":{"code":0,...},"data":{"isSupport":1}}.
                json = getJsonObject(port, status, result);
                cb.apply(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers whether a class/func pair is registered with FXJSBridge. The answer is in
     * status.code: 1 when both the namespace and the method name are found, 0 otherwise. The reply
     * has no msg and no data key.
     */
    public static void isNativeFuncConfiged(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        String className = data.getString("class");
        String funcName = data.getString("func");
        exposedMethods = FXJSBridge.getExposedMethods();
        Map<String, HashMap<String, Method>> methods = new HashMap<>();
        HashMap<String, Method> m = exposedMethods.get(className);
        if (m == null) {
            //没有注册类
            call(0, null, cb);
        } else {
            Method method = m.get(funcName);
            if (method != null) {
                //有功能
                call(1, null, cb);
            } else {
                //没有方法
                call(0, null, cb);
            }
        }

    }

    /**
     * @throws JSONException
     */
    public static void goOtherApp(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "goOtherApp:" + data.toString());
        // The packagename field takes either a URI, recognised by "://", or a plain package name;
        // status code 0 means the app was opened and 1 means it was not, and an empty value gives
        // 1.
        String protocol = data.getString("packagename");
        if (TextUtils.isEmpty(protocol)) {
            call(1, "未安装该应用", cb);
        } else if (protocol.contains("://")) {
            //协议启动，不判断安装
            try {
                // A URI is opened with an ACTION_VIEW intent without any install check; when no
                // activity handles it, startActivity throws and the catch below reports code 1.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(protocol));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(intent);
                call(0, "已安装该应用", cb);
            } catch (Exception e) {
                e.printStackTrace();
                call(1, "未安装该应用", cb);
            }
        } else if (PackageUtils2.isAppInstalled(ZLApplication.getInstance(), protocol)) {
            //包名启动，判断安装
            //打开app
            PackageUtils2.launchApp(ZLApplication.getInstance(), protocol);
            // Code 0 is sent once the package is found installed, whatever launchApp then does.
            call(0, "已安装该应用", cb);
        } else {
            call(1, "未安装该应用", cb);
        }
    }

    /**
     * Sends no reply through cb; any action is left to subscribers of WebViewPublishEvent for this
     * WebView.
     */
    public static void hideShareImg(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "hideShareImg");
        EventBus.getDefault().post(new WebViewPublishEvent(webView));
    }

    /**
     * Sends no reply through cb; subscribers of WebViewReadyEvent receive the WebView.
     */
    public static void showShareImg(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "showShareImg");
        EventBus.getDefault().post(new WebViewReadyEvent(webView));
    }

    /**
     * Sends no reply through cb; the event carries nothing from the request.
     */
    public static void toVerifyKcode(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "toVerifyKcode");
        EventBus.getDefault().post(new OpenKcodeEvent());
    }

    /**
     * 复制code到剪贴板
     */
    public static void copyCode(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "copyCode");
        // A missing code key throws JSONException before anything is copied; an empty value shows
        // the failure toast, whose string comes from another module's R class.
        String copyCode = data.getString("code");
        if (!TextUtils.isEmpty(copyCode)) {
            // The clipboard service comes from the application context, while both toasts use the
            // WebView's context.
            ClipboardManager cm = (ClipboardManager) ZLApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(copyCode);
            DeviceUtils.showShortToast(webView.getContext(), R.string.copy_success);
        } else {
            DeviceUtils.showToast(webView.getContext(), com.quarinor.communitynative.R.string.copy_fail);
        }
    }

    public static void getShareInfo(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "getShareInfo:" + data.toString());
        Gson gson = new Gson();
        //json 解析
        ShareInfo shareInfo = gson.fromJson(data.toString(), ShareInfo.class);
        // The event carries the parsed info together with the asking WebView; no reply is sent
        // from here.
        ShareInfoEvent event = new ShareInfoEvent(shareInfo, webView);
        EventBus.getDefault().post(event);
    }

    public static void showScoreNotEnough(WebView webView, JSONObject data, int port, Callback cb) {
        Log.d(TAG, "showScoreNotEnough");
        EventBus.getDefault().post(new ScoreNotEnoughEvent());
    }

    /**
     * 从html 界面请求跳转到 原生页面。
     */
    public static void goNativePage(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        // Only type 1 has an effect, posting WebViewChangedEvent; other types are just logged, and
        // a missing type key throws JSONException.
        int jumpType = data.getInt("type");
        Log.d(TAG, "goNativePage：" + jumpType + " param:" + data.toString());
        switch (jumpType) {
            case 1:
                EventBus.getDefault().post(new WebViewChangedEvent(webView));
                break;
            default:
                break;
        }
    }

    public static void callMyRightFromNative(WebView webView, JSONObject data, int port, Callback cb) throws JSONException {
        Log.d(TAG, "callMyRightFromNative");
        EventBus.getDefault().post(new OpenMyRightsEvent());
        // Besides posting the event, this handler confirms to the page at once with code 0 rather
        // than waiting for any subscriber.
        call(0, "成功", cb);
    }

    /**
     * @throws JSONException
     */
    public static void requestTokenFromNative(final WebView webView, JSONObject data, int port, final Callback cb)
        throws JSONException {
        // Both flags are read with getInt, so a request missing either key throws before any
        // reply.
        final int isRefresh = data.getInt("isRefresh");
        final int hasOldToken = data.getInt("hasOldToken");
        // The token key must be present too, or getString throws.
        String token = data.getString("token");
        // Without a stored login, flag pairs other than (1,0), (1,1) and (0,0), such as isRefresh
        // 0 with hasOldToken 1, match no branch below and get no reply.
        Log.e(TAG, "requestTokenFromNative" + "  isRefresh:" + isRefresh + "  hasOldToken:" + hasOldToken);
        // A cloud login stored in AppPreferences overrides both flags: the stored access token is
        // returned with code 0, and an empty token becomes null and is left out of data.
        if (AppPreferences.getInstance().isCloudLoggedIn()) {//已经手动登录过
            if (cb != null) {
                call(0, null,AppPreferences.getInstance().getAccessToken().equals("") ? null : AppPreferences.getInstance().getAccessToken(), cb);
            }
        } else if (isRefresh == 1 && hasOldToken == 0) {
            if (cb != null) {
                // The Callback, port and WebView are handed to a WebCallbackEvent subscriber,
                // which can answer the page later.
                EventBus.getDefault().post(new WebCallbackEvent(cb, port, webView));
            }
        } else if (isRefresh == 1 && hasOldToken == 1) {// 主站有用户在登陆。
            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                //先判断一下refreshToken是否过期
                if (AppPreferences.getInstance().isRefreshTokenValid()) {
                    CloudApiClient.RequestCallback callback = new CloudApiClient.RequestCallback() {
                        @Override
                        public void onRequestOK(Object response) {
                            // On error "0", the new access token, its expiry and the local fetch
                            // time are stored, while error "6" posts EmptyEvent instead. Every
                            // response that reaches onRequestOK replies code 0 with whatever
                            // access token is stored afterwards, so any other error code returns
                            // the previous token.
                            CloudV1RefreshToken.Response data = (CloudV1RefreshToken.Response) response;
                            if ("6".equals(data.getError())) {
                                EventBus.getDefault().post(new EmptyEvent());
                            } else if ("0".equals(data.getError())) {
                                AppPreferences.getInstance().setAccessToken(data.getAccess_token());
                                AppPreferences.getInstance().setAccessTokenExpiredTime(data.getAccess_token_expire());
                                AppPreferences.getInstance().setAccessTokenGetTime(System.currentTimeMillis());
                            }
                            call(0, null, AppPreferences.getInstance().getAccessToken(), cb);
                        }

                        @Override
                        public void onRequestFail(boolean isNetWorkIssue) {
                            // A failed request, whether or not it is a network issue, replies code
                            // 1 with no token.
                            call(1, null, null, cb);
                        }
                    };

                    // The request body is built from the stored authorization code, and the stored
                    // refresh token is passed as a separate argument.
                    CloudApiClient.requestRefreshToken(JsonUtils2.toStringMap(new CloudV1RefreshToken.Request(AppPreferences.getInstance().getAuthorizationCode())),
                    AppPreferences.getInstance().getRefreshToken(), callback);
                } else {
                    call(0, null, AppPreferences.getInstance().getAccessToken(), cb);
                }
            } else if (cb != null) {
                call(1, null, null, cb);
            }
        } else if (isRefresh == 0 && hasOldToken == 0) {
            if (AppPreferences.getInstance().isCloudLoggedIn()) {
                // 主站有token，直接返回token，
                if (cb != null) {
                    call(0, null, AppPreferences.getInstance().getAccessToken().equals("") ? null: AppPreferences.getInstance().getAccessToken(), cb);
                }
            } else {
                // 主站没有token，直接返回错误。
                if (cb != null) {
                    call(1, null, null, cb);
                }
            }
        }
    }

    /**
     * Builds the token reply: status holds code and msg, and data holds the token plus the reward
     * type id, reward log id and cloud username from AppPreferences. JSONObject.put removes the
     * key for a null value, so a null msg or token simply does not appear. For example, call(0,
     * null, "t", cb) with port 7 gives {"port":7,"status":{"code":0},"data":{"token":"t",...}}.
     */
    public static void call(int code, String msg, String token, Callback cb) {
        JSONObject json;
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("id", AppPreferences.getInstance().getRewardTypeId());
            result.put("logId", AppPreferences.getInstance().getUserRewardLogId());
            result.put("userphone", AppPreferences.getInstance().getCloudUsername());
            FileLogger.debug("requestTokenFromNative", "id:" + AppPreferences.getInstance().getRewardTypeId()
                + " logId:" + AppPreferences.getInstance().getUserRewardLogId() + " userphone:" + AppPreferences.getInstance().getCloudUsername());
            // The port is read from cb, not from the request; a null cb throws here, and the
            // exception is printed so no reply is sent.
            json = getJsonObject(cb.getPort(), status, result);
            cb.apply(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status-only reply with no data key, for answers that fit in status.code; a failure while
     * building it, or a null cb, is printed and leaves the page without a reply.
     */
    public static void call(int code, String msg, Callback cb) {
        JSONObject json;
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);
            json = getJsonObject(cb.getPort(), status);
            cb.apply(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知H5 退出登录
     */
    public static void requestNativeLogOut(WebView webView, JSONObject data, int port, Callback cb)
        throws JSONException {

        // No reply is sent here; cb and the WebView go to a WebViewCallbackEvent subscriber.
        EventBus.getDefault().post(new WebViewCallbackEvent(cb, webView));
    }

    /**
     * On a JSONException the whole reply becomes null, which Callback.apply formats as the text
     * null, so the page's onComplete receives null.
     */
    private static JSONObject getJsonObject(int port, JSONObject status, JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("port", port);
            json.put("status", status);
            json.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Same envelope as above but without a data key.
     */
    private static JSONObject getJsonObject(int port, JSONObject status) {
        JSONObject json = new JSONObject();
        try {
            json.put("port", port);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Flat shape with code and msg at the top level; putOpt leaves result out when it is null.
     */
    private static JSONObject getJsonObject(int code, String msg, JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.putOpt("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Same envelope as the token reply, but data.token is always read from the stored access
     * token, and an empty one leaves no token key. No reward or user fields are added, and as an
     * instance method it needs a BridgeImpl object.
     */
    private void executeCallback(int code, String msg, String token, Callback cb) {
        JSONObject json;
        try {
            JSONObject status = new JSONObject();
            status.put("code", code);
            status.put("msg", msg);
            JSONObject result = new JSONObject();
            if (!AppPreferences.getInstance().getAccessToken().equals("")) {
                result.put("token", AppPreferences.getInstance().getAccessToken());
            } else {
                result.put("token", (Object) null);
            }
            json = getJsonObject(cb.getPort(), status, result);
            cb.apply(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
