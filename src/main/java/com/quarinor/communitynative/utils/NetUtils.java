package com.quarinor.communitynative.utils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the community server. The access token goes with every call as the parameter
 * "access_token". Results come on a worker thread: the NetManagers post them to the main thread.
 */
public class NetUtils {

    /** runForCommunity method: GET with the params in the query. */
    public static final int GET = 10;
    /** runForCommunity method: POST with the params as a form. */
    public static final int POST = 11;

    private static final MediaType IMAGE = MediaType.parse("image/*");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * onSuccess gets the body of a 2xx answer, onFail the body of any other answer ("" when the
     * server could not be reached), and onTimeout a call that timed out.
     */
    public interface NetCallback {
        void onSuccess(String response);

        void onFail(String response);

        void onTimeout();
    }

    public static void runForCommunity(int method, String url, Map<String, String> params, String token,
                                       NetCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFail("");
            return;
        }
        Request.Builder builder = new Request.Builder();
        if (method == POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            if (token != null) {
                form.add("access_token", token);
            }
            builder.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    query.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            if (token != null) {
                query.addQueryParameter("access_token", token);
            }
            builder.url(query.build()).get();
        }
        enqueue(builder.build(), callback);
    }

    /** Sends the images as parts named "file[]"; the answer lists their URLs. */
    public static void uploadPhotos(String url, List<String> paths, String token, NetCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (token != null) {
            body.addFormDataPart("access_token", token);
        }
        for (String path : paths) {
            File file = new File(path);
            body.addFormDataPart("file[]", file.getName(), RequestBody.create(IMAGE, file));
        }
        post(url, body, callback);
    }

    /** Sends the avatar image as part "file" with the access token and the type (AvatarUpload.Request). */
    public static void uploadAvatar(String url, File file, String accessToken, NetCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", String.valueOf(accessToken))
                .addFormDataPart("type", "avatar")
                .addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file));
        post(url, body, callback);
    }

    private static void post(String url, MultipartBody.Builder body, NetCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFail("");
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).post(body.build()).build(), callback);
    }

    private static void enqueue(Request request, final NetCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException
                        || (e instanceof InterruptedIOException && "timeout".equals(e.getMessage()))) {
                    callback.onTimeout();
                } else {
                    callback.onFail("");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFail(body);
                }
            }
        });
    }
}
