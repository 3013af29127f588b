/*
 * Lazily created singleton that owns one FinalHttp client and sends multipart uploads and JSON
 * posts through it. Each request wraps the caller's ToastCallback in a new DelegatingHttpCallback,
 * so the client's events reach that listener's onResponse, onError and onFinish.
 */
package com.torretro.core.net;

import android.content.Context;
import android.util.Log;

import com.torretro.afinal.FinalHttp;
import com.torretro.afinal.http.RequestParams;
import com.torretro.wskcss.ServerUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestManager {

    private FinalHttp client;

    private RequestManager() {
        client = new FinalHttp();
    }

    private <T> DelegatingHttpCallback createCallback(ToastCallback<T> listener) {
        DelegatingHttpCallback callback = new DelegatingHttpCallback();
        callback.setListener(listener);
        return callback;
    }

    private static RequestManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    private String getUploadUrl(Context context) {
        return ServerUrls.getUploadUrl(context);
    }

    /**
     * Files get the part names file0, file1 and so on in argument order. A missing file is skipped
     * but still uses up its index, so three paths with the second missing send file0 and file2.
     */
    private <T> void uploadFilesToUrl(String url, ToastCallback<T> listener, String... fullPathOfFiles) {
        RequestParams params = new RequestParams();
        int i = 0;
        for (String path : fullPathOfFiles) {
            try {
                params.put("file" + (i++), new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        upload(url, params, listener);
    }

    /**
     * Returns null for a null body; otherwise the entity holds the body encoded as UTF-8.
     */
    public HttpEntity createStringEntity(String body) {
        HttpEntity entity = null;
        try {
            if (body != null) {
                entity = new StringEntity(body, "UTF-8");
            }
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public <T> void uploadFiles(Context context, ToastCallback<T> listener, String... fullPathOfFiles) {
        uploadFilesToUrl(getUploadUrl(context), listener, fullPathOfFiles);
    }

    public <T> void upload(String url, RequestParams params, ToastCallback<T> listener) {
        // Spaces become underscores before sending, so a path ending in "a b.jpg" is requested as
        // "a_b.jpg".
        url = url.replace(" ", "_");//一些异常的
        Log.i("wsk", "upload:" + url);
        client.upload(url, params, createCallback(listener));
    }

    public <T> void postJson(String url, JSONObject json, ToastCallback<T> listener) {
        // json must not be null, since its toString is called for the log before the request is
        // built.
        Log.i("wsk", "post:" + url + ";param:" + json.toString());
        client.post(url, createStringEntity(json.toString()), "application/json", createCallback(listener));

    }

}
