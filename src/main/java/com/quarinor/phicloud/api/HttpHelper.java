/*
 * Builds and starts HTTP requests through OkHttpUtils for the API layer. Most relative paths are
 * joined to UploadConfig.PHIBOX_BASE_URL, the banner helpers use UploadConfig.apiBaseUrl, and
 * downloadFile, buildGetCall and postJsonWithBase take their base or full address from the caller.
 * Query parameters are added by appendQueryParams, and form, string and JSON bodies by the
 * matching builders. Most methods execute at once with a JsonCallback, so results come back
 * through its onBefore, onResponse and onError, while downloads use a FileCallBack.
 */
package com.quarinor.phicloud.api;

import android.util.Log;

import com.quarinor.phicloud.util.UploadConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpHelper {

    public static void getWithParams(String relativePath, Map<String, String> params, JsonCallback callback) {
        String url = appendQueryParams(UploadConfig.PHIBOX_BASE_URL + relativePath, params);
        // The id 100 reaches the listener's onRequestStart through JsonCallback.onBefore;
        // getWithTag uses 1000.
        OkHttpUtils.get().url(url).id(100).build().execute(callback);
    }

    public static void getWithTag(String relativeUrl, Object tag, Map<String, String> params, JsonCallback callback) {
        String url = appendQueryParams(UploadConfig.apiBaseUrl + relativeUrl, params);
        // The tag lets cancelBanner or cancelByTag stop this request while it is pending.
        OkHttpUtils.get().url(url).id(1000).tag(tag).build().execute(callback);
    }

    public static void cancelBanner(Object tag) {
        Log.i("fcr", "cancelBanner:::");
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    public static void deleteWithParams(String relativePath, Map<String, String> params, JsonCallback callback) {
        String url = appendQueryParams(UploadConfig.PHIBOX_BASE_URL + relativePath, params);
        // Unlike the GET helpers, no id is set here.
        OkHttpUtils.delete().url(url).build().execute(callback);
    }

    public static void postForm(String relativeUrl, Map<String, String> params, JsonCallback callback) {
        PostFormBuilder builder = OkHttpUtils.post().url(UploadConfig.PHIBOX_BASE_URL + relativeUrl);
        // Params are sent as form fields in the body, not appended to the URL.
        builder.params(params).build().execute(callback);
    }

    public static void postBannerUrl(String relativeUrl, JsonCallback callback) {
        Log.i("777", "banner url:::" + UploadConfig.apiBaseUrl + relativeUrl);
        OkHttpUtils.post().url(UploadConfig.apiBaseUrl + relativeUrl).build().execute(callback);

    }

    public static void uploadFile(String relativeUrl, File file, JsonCallback callback) {
        OkHttpUtils.postFile().url(UploadConfig.PHIBOX_BASE_URL + relativeUrl).file(file).build().execute(callback);
    }

    /**
     * url is absolute here, and the tag lets cancelByTag stop the download; the FileCallBack
     * receives the file rather than a parsed reply.
     */
    public static void downloadFile(Object tag, String url, Map<String, String> headers, FileCallBack callBack) {
        GetBuilder builder = OkHttpUtils.get().tag(tag).url(url);
        builder.headers(headers).build().execute(callBack);
    }


    /**
     * Returns the built call without executing it, so the caller decides when to run it.
     */
    public static RequestCall buildGetCall(Object tag, String url, Map<String, String> headers) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        return builder.headers(headers).build();
    }

    public static void cancelByTag(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    public static void postJson(String relativeUrl, String json, JsonCallback callback) {
        OkHttpUtils.postString().url(UploadConfig.PHIBOX_BASE_URL + relativeUrl).mediaType(MediaType.parse("application/json; charset=utf-8")).content(json).build().execute(callback);

    }

    /**
     * Same as postJson, but the caller supplies the base address.
     */
    public static void postJsonWithBase(String baseUrl, String relativeUrl, String json, JsonCallback callback) {
        OkHttpUtils.postString().url(baseUrl + relativeUrl).mediaType(MediaType.parse("application/json; charset=utf-8")).content(json).build().execute(callback);
    }

    // Appends the entries as "?key=value&..." without encoding them
    private static String appendQueryParams(String requestUrl, Map<String, String> param) {
        // A null or empty map leaves the URL unchanged, with no '?' added.
        if (param != null && !param.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder(requestUrl);
            stringBuilder.append("?");
            Set<Map.Entry<String, String>> paramSet = param.entrySet();
            for (Map.Entry<String, String> entry : paramSet) {
                String key = entry.getKey();
                String value = entry.getValue();
                stringBuilder.append(key).append("=").append(value).append("&");
            }
            // Drops the trailing '&'. With {page=2, key=a} on '/list', the builder holds
            // '/list?page=2&key=a&' and this returns '/list?page=2&key=a', with entries in the
            // map's iteration order.
            return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
        } else {
            return requestUrl;
        }
    }

    public static void putJson(String relativeUrl, String json, JsonCallback callback) {
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        // Unlike postJson, the JSON body is built here as a RequestBody and given to the PUT
        // builder.
        RequestBody body = RequestBody.create(mediaType, json);
        OkHttpUtils.put().url(UploadConfig.PHIBOX_BASE_URL + relativeUrl).requestBody(body).build().execute(callback);
    }
}
