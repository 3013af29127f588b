/*
 * Turns each string reply from OkHttpUtils into calls on an ApiCallback. The body is parsed into a
 * ResultBean; on success, onSuccess gets the raw responseData JSON, the metadata and the message,
 * and every other outcome goes to onFailure. A 402 code also sends a local broadcast, and
 * SessionHelper.loggedIn picks its action. While the listener is null, each callback here does
 * nothing.
 */
package com.quarinor.phicloud.api;

import android.content.Intent;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.SessionHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class JsonCallback extends StringCallback {
    private final String tag = "JsonCallback";

    public void setListener(ApiCallback listener) {
        this.listener = listener;
    }

    public ApiCallback listener;

    public JsonCallback(ApiCallback listener) {
        this.listener = listener;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return super.parseNetworkResponse(response, id);
    }

    @Override
    public void onBefore(Request request, int id) {
        if (listener != null) {
            listener.onRequestStart(request, id);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(tag, "error: " + e.toString());
        if (listener != null) {
            // Exception text containing 'java', such as 'java.net.SocketTimeoutException:
            // timeout', is replaced by a fixed message; any other text is passed on as is.
            if (e.toString().toLowerCase().contains("java")) {
                listener.onFailure("", null, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            } else {
                listener.onFailure("", null, "" + e.toString());
            }
        }
    }

    @Override
    public void onResponse(String response, int id) {
        handleResponse(response, id);
    }

    public void handleResponse(String response, int id) {
        if (listener != null) {
            ResultBean result = JsonUtils2.fromJson(ResultBean.class, response);
            if (result != null) {
                if (result.isResponseSuccess()) {
                    // responseData is cut from the raw reply as a JSON string rather than taken
                    // from the bean.
                    listener.onSuccess(JsonUtils2.getJsonString("responseData", response), result.getResponseMetadata(), result.getResponseMsg());
                } else {
                    if (result.getResponseCode() == 402) {
                        // 402: the token failed, tell the app by a local broadcast
                        listener.onFailure("" + result.getResponseCode(), result.getResponseMetadata(), result.getResponseError());
                        final boolean isLogin = SessionHelper.loggedIn;
                        // When not logged in, onFailure fires twice: first with the code, then
                        // with the raw reply.
                        if (isLogin) {
                            BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("com_quarinor_phibox_token_failed"));
                        } else {
                            BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("com_quarinor_phibox_self_token_failed"));
                            listener.onFailure(response, null, "\u8fd4\u56de\u6570\u636e\u9519\u8bef");
                        }
                    } else {
                        // Here the error argument is the whole raw reply, not the code.
                        listener.onFailure(response, result.getResponseMetadata(), result.getResponseError());
                    }
                }
            } else {
                listener.onFailure(response, null, "\u8fd4\u56de\u6570\u636e\u9519\u8bef");
            }
        }
    }
}
