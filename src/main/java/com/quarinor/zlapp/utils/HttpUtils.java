/*
 * Wraps one shared OkHttp client to send the app's HTTP calls and hand back their results
 * asynchronously. Request methods turn a string map into a query string for GET and PUT (PUT also
 * carries an empty form body), or into a form, JSON or keyed-JSON body for POST, and add optional
 * headers. They then queue the call through executeAsync, enqueueResponseString or an inline
 * Callback, which reads and trims the response text and reports onSuccess, onFail or onTimeout on
 * a client worker thread. Other methods upload multipart files, stream downloads to disk, and
 * report speed-test timings and byte counts to listeners. The client is the only shared state:
 * most entry points call applyTimeouts before queueing, which rewrites its connect, read and write
 * timeouts, and cancelTag and setMaxRequestsPerHost act on it too.
 */
package com.quarinor.zlapp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quarinor.zlapp.ZLApplication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Body-type selectors read by the POST branches and by postBodyByType. The comparisons test
     * BODY_FORM, then BODY_JSON, and send every other value to the keyed builder, so an unexpected
     * value such as 7 behaves like BODY_JSON_KEY.
     */
    public static final int BODY_FORM = 0;
    public static final int BODY_JSON = 1;
    public static final int BODY_JSON_KEY = 2;

    /**
     * Method selectors for the switch-based request builders. Each switch has METHOD_POST share
     * the default branch, so any value other than METHOD_GET or METHOD_PUT, for example 0 or 99,
     * builds a POST.
     */
    public static final int METHOD_GET = 10;
    public static final int METHOD_POST = 11;
    public static final int METHOD_PUT = 12;

    /**
     * The single client behind every call in this class. Its timeouts, dispatcher limit and tag
     * cancellation are all shared, so a change made for one request applies to the client as a
     * whole.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    static {
        // Starting timeouts of 30 seconds. applyTimeouts overwrites these before most requests, so
        // they only hold until the first such call.
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Value sent in the X-Client-Key header by requestWithRequestToken, both
     * requestWithUnifiedToken overloads and requestPlain.
     */
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

    /**
     * Result sink for the string-returning requests. Callers receive exactly one of the three
     * methods per queued request, on the client's background thread rather than the Android main
     * thread, so UI work must be posted back.
     */
    public interface ResultCallback {
        /**
         * result is the response body with outer whitespace trimmed and every CR LF pair removed.
         * downloadFile passes null here because the content goes to a file instead.
         */
        void onSuccess(String result);

        /**
         * errorMsg may be null, an exception message, the text "Network unavailable" or
         * "IOException", or, from enqueueResponseString, the body of a non-2xx response. Callers
         * must handle each of these.
         */
        void onFail(String errorMsg);

        /**
         * Called only when the failure or read error is a SocketTimeoutException. Other I/O errors
         * go to onFail.
         */
        void onTimeout();
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded 带Authorization
     * @param method
     * @param url
     * @param params
     * @param authorization
     * @param callback
     */
    public static void requestWithAuth(int method, String url, Map<String, String> params,
            String authorization, final ResultCallback callback) {
        // Sends a form body on POST. The Authorization header is added only when authorization is
        // non-empty, and that check is made in requestWithHeaderAndBodyType.
        requestWithAuthType(method, url, params, authorization, BODY_FORM, callback);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded X-Request-Token: request token
     * @param method
     * @param url
     * @param params
     * @param requestToken
     * @param callback
     */
    public static void requestWithRequestToken(int method, String url, Map<String, String> params,
            String requestToken, final ResultCallback callback) {
        // Both headers go on the request only when requestToken is non-empty, because
        // requestWithHeaders checks just its second header value. With a token, a POST sends only
        // the map's "data" entry as a JSON body and drops every other entry; without one, it sends
        // all non-empty entries as a form.
        requestWithHeaders(method, url, params, "X-Client-Key", CLIENT_KEY,
                "X-Request-Token", requestToken, callback);
    }

    /**
     * No parameters, so a GET or PUT keeps the bare url. A POST with a non-empty token sends an
     * empty JSON body, and a POST without one sends an empty form body.
     */
    public static void requestWithUnifiedToken(int method, String url, String unifiedToken,
            final ResultCallback callback) {
        requestWithHeaders(method, url, null, "X-Client-Key", CLIENT_KEY,
                "X-Unified-Token", unifiedToken, callback);
    }

    /**
     * As above, with a JSON body: it goes as the "data" entry, so a POST with a token sends it raw
     * as JSON and a POST without one sends it as the form field "data".
     */
    public static void requestWithUnifiedToken(int method, String url, String json, String unifiedToken,
            final ResultCallback callback) {
        // Wrapping the JSON in a one-entry map lets requestWithHeaders pick it up by key. For a
        // GET the same entry becomes the query string, so url "u" and json "{}" give "u?data={}".
        Map<String, String> params = new HashMap<>();
        params.put("data", json);
        requestWithHeaders(method, url, params, "X-Client-Key", CLIENT_KEY,
                "X-Unified-Token", unifiedToken, callback);
    }

    /**
     * Always passes CLIENT_KEY as the header value, so that header is added whenever the constant
     * is non-empty. A POST with the null map yields an empty form body from buildFormBody, never a
     * null body.
     */
    public static void requestPlain(int method, String url, final ResultCallback callback) {
        requestWithHeaderAndBodyType(method, url, null, "X-Client-Key", CLIENT_KEY,
                BODY_FORM, callback);
    }

    /***
     * 自由设置两个头
     * @param method
     * @param url
     * @param params
     * @param headerKey1
     * @param headerValue1
     * @param headerKey2
     * @param headerValue2
     * @param callback
     */
    public static void requestWithHeaders(int method, String url, Map<String, String> params,
            String headerKey1, String headerValue1, String headerKey2, String headerValue2,
            final ResultCallback callback) {
        // Builds the request for one of three methods, then queues it through executeAsync. Header
        // pairs are all-or-nothing: both are added when headerValue2 is non-empty, and neither is
        // added otherwise, whatever headerValue1 holds.
        Request request = null;

        switch (method) {
            case METHOD_GET: {
                // A null or empty map gives a null query from buildQueryString, and the isEmpty
                // test then leaves url untouched, so no stray "?" is appended.
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue2)) {
                    request = new Request.Builder()
                            .url(url).build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader(headerKey1, headerValue1)
                            .addHeader(headerKey2, headerValue2)
                            .build();
                }
            }
            break;

            case METHOD_PUT: {
                // PUT sends its parameters in the URL, like GET. The body is an empty form because
                // OkHttp's put needs a non-null body.
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue2)) {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .addHeader(headerKey1, headerValue1)
                            .addHeader(headerKey2, headerValue2)
                            .build();
                }
            }
            break;

            case METHOD_POST:
            default:
                // Without the second header the whole map is form-encoded, skipping empty values.
                // With it, the body switches to raw JSON taken from the "data" entry, so the two
                // branches send different content types for the same map.
                if (TextUtils.isEmpty(headerValue2)) {
                    request = new Request.Builder()
                            .url(url)
                            .post(buildFormBody(params))
                            .build();
                } else {
                    // With a null map the JSON body is the empty string. Keys other than "data"
                    // are not sent in this branch.
                    request = new Request.Builder()
                            .url(url)
                            .addHeader(headerKey1, headerValue1)
                            .addHeader(headerKey2, headerValue2)
                            .post(RequestBody.create(
                                    MediaType.parse("application/json; charset=utf-8"),
                                    params == null ? "" : params.get("data")))
                            .build();
                }
                break;
        }

        // executeAsync resets the client timeouts to 30 seconds before queueing this call.
        executeAsync(request, callback);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded 带Authorization
     * @param method
     * @param url
     * @param params
     * @param authorization
     * @param bodyType BODY_FORM, BODY_JSON, BODY_JSON_KEY
     * @param callback
     */
    public static void requestWithAuthType(int method, String url, Map<String, String> params,
            String authorization, int bodyType, final ResultCallback callback) {
        // Uses the "Authorization" header name, so the header is added only when authorization is
        // non-empty. bodyType picks the POST body builder.
        requestWithHeaderAndBodyType(method, url, params, "Authorization", authorization, bodyType,
                callback);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded
     * @param method
     * @param url
     * @param params
     * @param authorization
     * @param headerKey
     * @param headerValue
     * @param callback
     */
    public static void requestWithAuthHeader(int method, String url, Map<String, String> params,
            String authorization, String headerKey, String headerValue,
            final ResultCallback callback) {
        // Fixes the body type to BODY_FORM and otherwise defers to requestWithBodyType, including
        // its header rules.
        requestWithBodyType(method, url, params, authorization, headerKey, headerValue, BODY_FORM,
                callback);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded
     * @param method
     * @param url
     * @param params
     * @param authorization
     * @param headerKey
     * @param headerValue
     * @param bodyType
     * @param callback
     */
    public static void requestWithBodyType(int method, String url, Map<String, String> params,
            String authorization, String headerKey, String headerValue, int bodyType,
            final ResultCallback callback) {
        // Variant that takes an Authorization value plus one extra header. The three branches
        // treat the extra header differently, so check each before changing callers: GET always
        // adds it, while PUT and POST add it only together with a non-empty authorization.
        Request request = null;

        switch (method) {
            case METHOD_GET: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                // Here headerKey and headerValue are added even when authorization is empty. Only
                // the Authorization header depends on that check.
                if (TextUtils.isEmpty(authorization)) {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader(headerKey, headerValue)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", authorization)
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_PUT: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                // Without authorization, the PUT carries no headers at all. The extra header pair
                // is dropped too.
                if (TextUtils.isEmpty(authorization)) {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .addHeader("Authorization", authorization)
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_POST:
            default:
                RequestBody body;
                // Maps bodyType onto the string-map builders. BODY_FORM always yields a body.
                // BODY_JSON yields null for a null or empty map. The keyed builder expects a
                // non-null map.
                if (bodyType == BODY_FORM) {
                    body = buildFormBody(params);
                } else if (bodyType == BODY_JSON) {
                    body = buildJsonBody(params);
                } else {
                    body = buildJsonBodyWithKey(params);
                }
                // A null body leaves request null. The check below then skips sending, so nothing
                // is sent and no callback method runs for this call.
                if (body != null) {
                    if (TextUtils.isEmpty(authorization)) {
                        request = new Request.Builder()
                                .url(url)
                                .post(body)
                                .build();
                    } else {
                        request = new Request.Builder()
                                .url(url)
                                .post(body)
                                .addHeader("Authorization", authorization)
                                .addHeader(headerKey, headerValue)
                                .build();
                    }
                }
                break;
        }

        if (request != null) {
            executeAsync(request, callback);
        }
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded
     * @param method
     * @param url
     * @param params
     * @param headerKey
     * @param headerValue
     * @param bodyType
     * @param callback
     */
    public static void requestWithHeaderAndBodyType(int method, String url,
            Map<String, String> params, String headerKey, String headerValue, int bodyType,
            final ResultCallback callback) {
        // Same method switch as above, but with one optional header that is added only when
        // headerValue is non-empty. A POST whose body cannot be built reports onFail(null)
        // straight away instead of sending.
        Request request = null;

        switch (method) {
            case METHOD_GET: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_PUT: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_POST:
            default:
                RequestBody body;
                if (bodyType == BODY_FORM) {
                    body = buildFormBody(params);
                } else if (bodyType == BODY_JSON) {
                    body = buildJsonBody(params);
                } else {
                    // Guards the keyed builder, which iterates the map without a null check.
                    body = params == null ? null : buildJsonBodyWithKey(params);
                }
                // Reached, for example, with BODY_JSON and an empty map, or BODY_JSON_KEY and a
                // null map. onFail(null) then runs synchronously on the caller's thread, not on a
                // client thread. BODY_FORM never gets here, because buildFormBody always returns a
                // body.
                if (body == null) {
                    if (callback != null) {
                        callback.onFail(null);
                    }
                    return;
                }
                if (TextUtils.isEmpty(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .addHeader(headerKey, headerValue)
                            .build();
                }
                break;
        }

        executeAsync(request, callback);
    }

    /**
     * Joins the map as key=value pairs separated by "&", in the map's iteration order. For
     * example, {a=1, b=2} in that order gives "a=1&b=2". Returns null for a null or empty map, and
     * "" when the only key is serialVersionUID. Values are appended with String.valueOf semantics,
     * so a null value becomes "null".
     */
    private static String buildQueryString(Map<String, String> params) {
        String queryStr = null;
        if (params != null && params.size() != 0) {
            Set<String> keys = params.keySet();
            StringBuffer queryPart = new StringBuffer();
            boolean isFirst = true;
            for (String key : keys) {
                // Skips a serialVersionUID entry, case-insensitively, so it never reaches the URL.
                // isFirst stays true past it, so no leading "&" appears.
                if (key.equalsIgnoreCase("serialVersionUID")) {
                    continue;
                }
                if (!isFirst) {
                    queryPart.append("&");
                }
                queryPart.append(key).append("=").append(params.get(key));
                isFirst = false;
            }
            queryStr = queryPart.toString();
        }
        return queryStr;
    }

    /**
     * Never returns null: a null map gives an empty form body. Entries whose value is null or ""
     * are left out, so {a=1, b=""} encodes as just a=1.
     */
    private static RequestBody buildFormBody(Map<String, String> params) {
        RequestBody body = null;
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (params == null) {
            body = formBuilder.build();
        } else {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(params.get(key))) {
                    formBuilder.add(key, params.get(key));
                }
            }
            body = formBuilder.build();
        }
        return body;
    }

    /**
     * Returns null for a null or empty map, which callers treat as "no body". Otherwise it builds
     * a flat JSON object of the non-empty values, all as strings, so {n=5} becomes {"n":"5"}.
     */
    private static RequestBody buildJsonBody(Map<String, String> params) {
        RequestBody body = null;

        if (params != null && params.size() != 0) {
            JSONObject jsonObj = new JSONObject();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(params.get(key))) {
                    try {
                        // A JSONException from put is only printed. The key is then missing from
                        // the body, and the request still goes out.
                        jsonObj.put(key, params.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObj.toString());
        }
        return body;
    }

    /**
     * Expects a non-null map. If a non-empty "jsonKey" entry exists, its value alone becomes the
     * body. Otherwise the body is the JSON object of all non-empty entries. Example:
     * {jsonKey="[1,2]", x="y"} posts [1,2], while {x="y"} posts {"x":"y"}.
     */
    private static RequestBody buildJsonBodyWithKey(Map<String, String> params) {
        JSONObject jsonObj = new JSONObject();
        Set<String> keys = params.keySet();

        String jsonKey = null;
        for (String key : keys) {
            if (TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            try {
                jsonObj.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // jsonKey is only captured for a non-empty value, because the empty check above skips
            // the entry first.
            if (key.equals("jsonKey")) {
                jsonKey = params.get("jsonKey");
            }
        }
        // Falls back to the full object, which for a map of only empty values is "{}".
        if (TextUtils.isEmpty(jsonKey)) {
            jsonKey = jsonObj.toString();
        }

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonKey);
    }

    /**
     * Despite the form content type, the body is Gson's JSON of the filtered map, for example
     * {"ids":["1","2"]}. A null map gives an empty form body. Null lists and a serialVersionUID
     * key are dropped.
     */
    private static RequestBody buildFormBodyLists(Map<String, List<String>> params) {
        RequestBody body = null;
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (params == null) {
            body = formBuilder.build();
        } else {
            Map<String, List<String>> filteredParams = new HashMap<String, List<String>>();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (params.get(key) == null || key.equalsIgnoreCase("serialVersionUID")) {
                    continue;
                }
                filteredParams.put(key, params.get(key));
            }
            Gson gson = new Gson();

            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                    gson.toJson(filteredParams));
        }
        return body;
    }

    /**
     * Returns null for a null or empty map, as buildJsonBody does. Otherwise it posts Gson's JSON
     * of the non-null lists, for example {"ids":["1","2"]}.
     */
    private static RequestBody buildJsonBodyLists(Map<String, List<String>> params) {
        RequestBody body = null;

        if (params != null && params.size() != 0) {

            Map<String, List<String>> filteredParams = new HashMap<String, List<String>>();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (params.get(key) == null || key.equalsIgnoreCase("serialVersionUID")) {
                    continue;
                }
                filteredParams.put(key, params.get(key));
            }
            Gson gson = new Gson();
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    gson.toJson(filteredParams));
        }
        return body;
    }

    /**
     * Expects a non-null map. Gson serializes the lists as JSON arrays.
     */
    private static RequestBody buildJsonBodyListsWithKey(Map<String, List<String>> params) {
        Map<String, List<String>> filteredParams = new HashMap<String, List<String>>();
        Set<String> keys = params.keySet();
        List<String> values = null;
        for (String key : keys) {
            if (params.get(key) == null || key.equalsIgnoreCase("serialVersionUID")) {
                continue;
            }
            filteredParams.put(key, params.get(key));
            if (key.equals("jsonKey")) {
                values = params.get("jsonKey");
            }
        }

        // When a non-null "jsonKey" list is present, every other entry is discarded. {jsonKey=[a],
        // x=[b]} therefore posts {"jsonKey":["a"]}.
        if (values != null) {
            filteredParams.clear();
            filteredParams.put("jsonKey", values);
        }
        Gson gson = new Gson();
        return RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"),
                        gson.toJson(filteredParams));
    }

    /**
     * Shared sender for the map-based builders, postJsonWithHeader and postBodyByType. It sets the
     * client to 30-second timeouts, queues the call, and logs each outcome under a tag made from
     * the request URL.
     */
    private static void executeAsync(final Request request, final ResultCallback callback) {
        applyTimeouts(30);
        // Captured before queueing so the callbacks can log with the same tag, which is "===="
        // followed by the full URL including any query.
        final String logTag = request.url().toString();
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("====" + logTag, "failOnResponse: " + e.toString());
                if (callback != null) {
                    // Transport failures are split three ways: a socket timeout goes to onTimeout,
                    // a null exception gives onFail(null), and anything else passes the
                    // exception's message to onFail.
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else if (e == null) {
                        callback.onFail(null);
                    } else {
                        callback.onFail(e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A 304 counts as success here, unlike in the other callbacks in this class,
                    // so onSuccess may receive the possibly empty body of a not-modified reply.
                    if (response.isSuccessful() || response.code() == 304) {
                        String result = response.body().string();

                        Log.e("====" + logTag, "onResponse: " + result);

                        if (null != result) {
                            // The regex removes only CR LF pairs, not a lone "\n". After trimming,
                            // "a\r\nb" becomes "ab", while "a\nb" stays as it is.
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }

                    } else {
                        // Any other status gives onFail(null). The status code and body text are
                        // not passed on, only logged.
                        Log.e("====" + logTag, "onResponse: " + response.body());
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    Log.e("====" + logTag, "successOnResponse: " + e.toString());
                    e.printStackTrace();
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Sets all three timeouts on the shared client to the same number of seconds. Every caller
     * here passes 5, 30 or 60.
     */
    private static void applyTimeouts(int timeout) {
        httpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);
        httpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(timeout, TimeUnit.SECONDS);
    }

    /**
     * post json with auth
     * @param url
     * @param json
     * @param authorization
     */
    public static void postJsonWithAuth(String url, String json, String authorization,
            ResultCallback callback) {
        // Always adds the Authorization header, even when authorization is empty, because
        // postJsonWithHeader does not check the value.
        postJsonWithHeader(url, json, "Authorization", authorization, callback);
    }

    /**
     * post json with header
     * @param url
     * @param json
     * @param key
     * @param value
     * @param callback
     */
    public static void postJsonWithHeader(String url, String json, String key, String value,
            ResultCallback callback) {
        // Sets 60-second timeouts, then executeAsync sets them back to 30 before the call is
        // queued.
        applyTimeouts(60);
        // The json string is sent unchanged as the body. This method adds no "data" wrapping and
        // does no key filtering.
        RequestBody body = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader(key, value)
                .build();

        if (request != null) {
            executeAsync(request, callback);
        }
    }

    /**
     * post form
     * @param url
     * @param params
     * @param callback
     */
    public static void postForm(String url, Map<String, String> params,
            final ResultCallback callback) {
        // Needs a non-null map. Unlike buildFormBody, every entry is added, empty values included,
        // so {a=""} posts "a=".
        applyTimeouts(60);

        FormEncodingBuilder builder = new FormEncodingBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.add(key, params.get(key));
        }
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url).post(body).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Only a 2xx status counts as success here, so a 304 reaches onFail(null).
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Log.e("post_", "" + result);
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    // Reached when reading the body, or the caller's onSuccess, throws.
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });

    }

    /**
     * post form
     * @param url
     * @param params
     * @param callback
     */
    public static void postFormShortTimeout(String url, Map<String, String> params,
            final ResultCallback callback) {
        // Same as postForm except for the 30-second timeouts. The name is the only other
        // difference.
        applyTimeouts(30);

        FormEncodingBuilder builder = new FormEncodingBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.add(key, params.get(key));
        }
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url).post(body).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Log.e("post_", "" + result);
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });

    }

    /**
     * post body
     * @param url
     * @param params
     * @param callback
     */
    public static void postBodyByType(String url, Map<String, List<String>> params,
            String authorization, String headerKey, String headerValue,
            int bodyType, final ResultCallback callback) {
        // List-valued counterpart of requestWithBodyType's POST branch. BODY_JSON with a null or
        // empty map yields no body, so nothing is sent and no callback runs. BODY_JSON_KEY needs a
        // non-null map.
        Request request = null;
        RequestBody body;
        if (bodyType == BODY_FORM) {
            body = buildFormBodyLists(params);
        } else if (bodyType == BODY_JSON) {
            body = buildJsonBodyLists(params);
        } else {
            body = buildJsonBodyListsWithKey(params);
        }
        // The extra header is added only together with a non-empty authorization. Otherwise the
        // POST has no headers.
        if (body != null) {
            if (TextUtils.isEmpty(authorization)) {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("Authorization", authorization)
                        .addHeader(headerKey, headerValue)
                        .build();
            }

        }

        if (request != null) {
            executeAsync(request, callback);
        }

    }

    public static void getUrlWithQuery(final String url, String queryStr,
            final ResultCallback callback) {
        // The connectivity check runs before anything is queued. On failure onFail("Network
        // unavailable") runs synchronously on the caller's thread.
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance())) {
            callback.onFail("Network unavailable");
            return;
        }
        applyTimeouts(30);

        // queryStr is appended as given after "?", with no check, so an empty string leaves a
        // trailing "?", as in "u?".
        String fullUrl = String.format("%s?%s", url, queryStr);

        Request request = new Request.Builder().url(fullUrl).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                if (callback != null) {
                    // Failure messages are written to FileLogger under a tag of "url" plus the
                    // base url, without the query.
                    FileLogger.verbose("url" + url, "" + e.getMessage());
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (final IOException e) {
                    FileLogger.verbose("url" + url, "" + e.getMessage());
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Same flow as getUrlWithQuery, for a complete URL and with no FileLogger output.
     */
    public static void getUrl(final String url, final ResultCallback callback) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance())) {
            callback.onFail("Network unavailable");
            return;
        }
        applyTimeouts(30);

        Request request = new Request.Builder().url(url).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (final IOException e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Same as getUrlWithQuery without the FileLogger calls. A non-timeout read error reports the
     * fixed text "IOException" instead of null.
     */
    public static void getWithQueryNoLog(final String url, String queryStr,
            final ResultCallback callback) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance())) {
            callback.onFail("Network unavailable");
            return;
        }
        applyTimeouts(30);

        String fullUrl = String.format("%s?%s", url, queryStr);

        Request request = new Request.Builder().url(fullUrl).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (IOException e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail("IOException");
                    }
                }
            }
        });
    }

    public static void getWithQueryShortTimeout(final String url, String queryStr,
            final ResultCallback callback) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance())) {
            callback.onFail("Network unavailable");
            return;
        }
        // A 5-second limit on connect, read and write, so slow hosts end in onTimeout much sooner
        // than with the 30-second methods.
        applyTimeouts(5);

        String fullUrl = String.format("%s?%s", url, queryStr);

        Request request = new Request.Builder().url(fullUrl).build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (IOException e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail("IOException");
                    }
                }
            }
        });
    }

    /**
     * Limits how many async calls the shared dispatcher runs at once to a single host. Further
     * calls wait in its queue. This affects every method in this class.
     */
    public static void setMaxRequestsPerHost(int maxRequests) {
        httpClient.getDispatcher().setMaxRequestsPerHost(maxRequests);
    }

    /***  异步请求没有回调  ***/
    public static void enqueueAndDiscard(Request request) {
        // Fire-and-forget: failures are ignored, and a response is closed without being read, so
        // the connection is released.
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) {
                if (response != null) {
                    try {
                        // An exception while closing is only printed, because there is no caller
                        // to report to.
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传 路由固件
     * @param fullUrl
     * @param filename
     * @param callback
     */
    public static void uploadRouterImage(String fullUrl, String filename,
            final ResultCallback callback) {
        // Builds a multipart form with action=upload and the file as an "image" part typed
        // application/octet-stream. A "mac" field is added only when FirmwareUpdatePrefs has
        // IS_UPGRADE_SON_ROUTER set and a non-empty SON_ROUTER_MAC.
        applyTimeouts(30);
        final File file = new File(filename);

        Log.e("son_router_mac", FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC") + "---"
                + FirmwareUpdatePrefs.getInstance().getBoolean("IS_UPGRADE_SON_ROUTER"));

        RequestBody body = null;
        if (FirmwareUpdatePrefs.getInstance().getBoolean("IS_UPGRADE_SON_ROUTER")
                && !FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC").isEmpty()) {
            Log.e("son_router_mac",
                    "" + FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC"));
            // The image part gets a hand-built Content-Disposition header, so the file name is
            // placed between quotes exactly as File.getName returns it.
            body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("action", "upload")
                    .addFormDataPart("mac",
                            FirmwareUpdatePrefs.getInstance().getString("SON_ROUTER_MAC"))
                    .addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"image\";filename=\""
                                    + file.getName()
                                    + "\""),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file)
                    )
                    .build();
        } else {
            Log.e("main_router_mac", "main_router_mac");
            body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("action", "upload")
                    .addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"image\";filename=\""
                                    + file.getName() + "\""),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file)
                    )
                    .build();
        }

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(body)
                .build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The failure message is written to FileLogger and printed before the callback is
                // notified.
                FileLogger.verbose("NetUtils", e.getLocalizedMessage());
                e.printStackTrace();
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    FileLogger.verbose("NetUtils", e.getLocalizedMessage());
                    e.printStackTrace();
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * 上传图片文件
     * @param fullUrl
     * @param file
     * @param authorization
     * @param callback
     */
    public static void uploadFileWithAuth(String fullUrl, File file, String authorization,
            final ResultCallback callback) {
        // Sends one multipart "file" part typed image/png, whatever the file's real format,
        // together with a form field type=1. The Authorization header is always added, as given.
        applyTimeouts(30);
        RequestBody body = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(), RequestBody
                        .create(MediaType.parse("image/png"), file))
                .addFormDataPart("type", "1")
                .build();

        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader("Authorization", authorization)
                .post(body)
                .build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     * @param url
     * @param savePath
     * @param callback
     */
    public static void downloadFile(String url, final String savePath,
            final ResultCallback callback) {
        // Writes the body to savePath and calls onSuccess(null) once the copy finishes. The
        // content is never passed to the callback, and any existing file at savePath is
        // overwritten.
        applyTimeouts(30);
        Request request;
        try {
            // Building the request can throw for a malformed URL. onFail(null) then runs
            // synchronously and nothing is queued.
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(null);
            return;
        }

        enqueue(request, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        InputStream inputStream = response.body().byteStream();

                        // Opened only after a 2xx status, so a failed response never creates or
                        // truncates the file.
                        FileOutputStream fos = new FileOutputStream(savePath);
                        try {
                            byte[] buffer = new byte[8192];
                            int len = 0;
                            // Copies in 8 KB chunks until read returns -1. The finally block
                            // closes the file even when a read or write fails.
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(null);
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        });
    }

    /**
     * 下载文件 带进度
     * @param url
     * @param savePath
     */
    public static void downloadFileWithProgress(String url, final String savePath,
            final DownloadListener2 listener) {
        // Streams the body to savePath, reporting the running byte count after each chunk.
        // enqueueWithCall hands the Call to listener.onCall before it is queued, so the caller can
        // cancel the download.
        applyTimeouts(30);
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(null);
            return;
        }
        enqueueWithCall(request, new Callback() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccessful()) {
                            InputStream is = null;
                            FileOutputStream fos = null;
                            try {
                                is = response.body().byteStream();
                                // contentLength is -1 when the server sends no length, so
                                // listeners must allow total to be -1 when working out a
                                // percentage.
                                long total = response.body().contentLength();
                                fos = new FileOutputStream(savePath);
                                long sum = 0;
                                byte[] buffer = new byte[8192];
                                int len = 0;
                                FileLogger.verbose("Download", Thread.currentThread().getName()
                                        + Thread.currentThread().getId());
                                while ((len = is.read(buffer)) != -1) {
                                    sum += len;
                                    Thread thread = Thread.currentThread();
                                    thread.getId();
                                    thread.getName();
                                    // Progress is cumulative. For a 20000-byte body read as 8192,
                                    // 8192 and 3616 bytes, the listener sees 8192, 16384 and then
                                    // 20000, each reported before that chunk is written.
                                    listener.onProgress(sum, total);
                                    fos.write(buffer, 0, len);
                                }
                                if (listener != null) {
                                    // Completion passes a null result, so the caller finds the
                                    // file through savePath.
                                    listener.onComplete((String) null);
                                }
                            } catch (IOException e) {
                                if (listener != null) {
                                    listener.onError(null);
                                }
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }
                }, new CallReceiver() {
                    @Override
                    public void onCallCreated(Call call) {
                        listener.onCall(call);
                    }
                }
        );
    }

    /**
     * 发送测速请求，按 testMode 回调结果
     * @param url
     * @param requestDate
     * @param id
     * @param testMode
     * @param listener
     */
    public static void pingUrl(String url, final long requestDate, final int id, final int testMode,
            final SpeedMeasurementTool.TransferListener listener) {
        // Times one GET and routes the outcome by testMode: 1 goes to onQueryReply, every other
        // value to onPingReply. The third argument is half the elapsed milliseconds on success and
        // 30000 on any failure. The fourth is 0 for success, 2 for a non-2xx status, 3 for a
        // transport failure and 4 for a URL that cannot be built.
        FileLogger.verbose("zj", "PingUrl: " + url);
        applyTimeouts(30);
        final String url2 = url;
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            // Invalid URLs are reported synchronously on the caller's thread with code 4.
            if (testMode == 1) {
                listener.onQueryReply(id, url2, 30000, 4);    //url format error
            } else {
                listener.onPingReply(id, url2, 30000, 4);    //url format error
            }
            return;
        }

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) { //IOException,  SocketTimeoutException
                // Every transport failure, timeouts included, reports code 3 with the fixed 30000
                // value.
                if (testMode == 1) {
                    listener.onQueryReply(id, url2, 30000, 3);
                } else {
                    listener.onPingReply(id, url2, 30000, 3);
                    FileLogger.verbose("zj", "PingUrl  fail " + url2);
                    FileLogger.verbose("zj", "PingUrl  fail " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    if (testMode == 1) {
                        // requestDate must be a System.currentTimeMillis value taken by the
                        // caller. If it was 240 ms earlier, the reply carries 120.
                        listener.onQueryReply(id, url2,
                                (System.currentTimeMillis() - requestDate) / 2, 0);
                    } else {
                        listener.onPingReply(id, url2,
                                (System.currentTimeMillis() - requestDate) / 2, 0);
                        FileLogger
                                .verbose("zj", "PingUrl  response.isSuccessful: " + response.isSuccessful());
                    }
                } else {
                    if (testMode == 1) {
                        // A non-2xx status reports code 2 with the fixed 30000 value.
                        listener.onQueryReply(id, url2, 30000, 2);
                    } else {
                        FileLogger
                                .verbose("zj", "PingUrl  response.isSuccessful: " + response.isSuccessful());
                        listener.onPingReply(id, url2, 30000, 2);
                    }
                }
            }
        });
    }

    /**
     * callbackErrorCode: 0:normal,1:read error,2:unsuccessful response,3:request failure,4:invalid request
     * @param url
     * @param tag
     * @param listener
     */
    public static void downloadForSpeed(String url, Integer tag,
            final SpeedMeasurementTool.TransferListener listener) {
        // Tags the request with tag so that cancelTag(tag) can stop it mid-transfer. Each chunk
        // read reports its byte count with code 0. The end of the stream produces no extra report,
        // and the bytes themselves are discarded.
        FileLogger.verbose("zj", "downloadUrl: " + url);
        applyTimeouts(30);
        Request request;
        try {
            // A failure to build the request reports (0, 4) synchronously, and nothing is queued.
            request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .build();
        } catch (Exception e) {
            listener.onDownloadBytes(0, 4);
            return;
        }

        enqueue(request, new Callback() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        byte[] buffer = new byte[8192];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            // The chunk length ranges from 1 to 8192 bytes per call. Callers add
                            // these up to measure throughput.
                            listener.onDownloadBytes(len, 0);
                        }
                    } catch (Exception e) {
                        listener.onDownloadBytes(0, 1);
                    }
                } else {
                    listener.onDownloadBytes(0, 2);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                listener.onDownloadBytes(0, 3);
            }
        });
    }

    /**
     * Blocks until the response arrives, so it must not run on the Android main thread. The caller
     * owns the returned Response and must close its body. Timeouts are whatever the shared client
     * last had.
     */
    public static Response executeSync(Request request) throws IOException {
        return httpClient.newCall(request).execute();
    }

    /**
     * Queues the call on the shared dispatcher. responseCallback runs later on a dispatcher
     * thread.
     */
    public static void enqueue(Request request, Callback responseCallback) {
        httpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * The receiver gets the Call before it is queued, so it can store the Call and cancel it even
     * if the request finishes quickly.
     */
    public static void enqueueWithCall(Request request, Callback responseCallback,
            CallReceiver callReceiver) {
        Call call = httpClient.newCall(request);
        callReceiver.onCallCreated(call);
        call.enqueue(responseCallback);
    }

    /**
     * Cancels calls on the shared client whose request tag equals tag, as downloadForSpeed sets.
     */
    public static void cancelTag(Integer tag) {
        httpClient.cancel(tag);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded 带Authorization
     * @param method
     * @param url
     * @param params
     * @param authorization
     * @param callback
     */
    public static void requestWithAuthOnly(int method, String url, Map<String, String> params,
            String authorization, final ResultCallback callback) {
        // POST sends a form body. The Authorization header is added only when authorization is not
        // blank.
        requestWithHeader(method, url, params, "Authorization", authorization, callback);
    }

    /**
     * 直接post请求 Content-Type: x-www-form-urlencoded
     * @param method
     * @param url
     * @param params
     * @param headerKey
     * @param headerValue
     * @param callback
     */
    public static void requestWithHeader(int method, String url, Map<String, String> params,
            String headerKey, String headerValue, final ResultCallback callback) {
        // Like requestWithHeaderAndBodyType with BODY_FORM, but the POST check goes through
        // StringUtils2.isBlank. The call is sent through enqueueResponseString, which keeps the
        // current client timeouts and passes the error body to onFail.
        Request request = null;

        switch (method) {
            case METHOD_GET: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_PUT: {
                String queryStr = buildQueryString(params);
                if (!TextUtils.isEmpty(queryStr)) {
                    url = String.format("%s?%s", url, queryStr);
                }
                if (TextUtils.isEmpty(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .put(new FormEncodingBuilder().build())
                            .addHeader(headerKey, headerValue)
                            .build();
                }
            }
            break;

            case METHOD_POST:
            default:
                if (StringUtils2.isBlank(headerValue)) {
                    request = new Request.Builder()
                            .url(url)
                            .post(buildFormBody(params))
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .post(buildFormBody(params))
                            .addHeader(headerKey, headerValue)
                            .build();
                }
                break;
        }

        // Here a non-2xx response delivers its trimmed body to onFail instead of null.
        enqueueResponseString(request, callback);
    }

    /**
     * 上传多张图片
     * @param method
     * @param fullUrl
     * @param filenames
     * @param authorization
     * @param callback
     */
    public static void uploadImages(int method, String fullUrl, List<String> filenames,
            String authorization, final ResultCallback callback) {
        // Adds one "images[]" part per file name, each typed image/png, in list order. An empty
        // list posts a multipart form with no parts. The Authorization header is always added.
        applyTimeouts(30);
        MultipartBuilder builderM = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        for (String filename : filenames) {
            final File file = new File(filename);
            builderM.addFormDataPart("images[]", file.getName(), RequestBody
                    .create(MediaType.parse("image/png"), file));
        }

        RequestBody body = builderM
                .build();

        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader("Authorization", authorization)
                .post(body)
                .build();

        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (e != null && e instanceof SocketTimeoutException) {
                    callback.onTimeout();
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (null != result) {
                            result = result.trim().replaceAll("\\r\\n", "");
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(null);
                        }
                    }
                } catch (Exception e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Progress listener for downloadFileWithProgress. From that method onCall arrives first, then
     * onProgress once per chunk, then either onComplete(null) or onError(null).
     */
    public interface DownloadListener2 {

        void onStart();

        /**
         * progress is the running total of bytes written. size is the content length, or -1 when
         * it is unknown.
         */
        void onProgress(long progress, long size);

        void onComplete(String result);

        /**
         * Receives the Call before it is queued. Calling cancel on it stops the download, which
         * then ends in onError.
         */
        void onCall(Call call);

        void onError(String message);
    }

    /**
     * The body is read before the status is checked, so both success and failure can pass on the
     * server's trimmed text. For example, a 400 reply of " {\"err\":1} " reaches onFail as
     * {"err":1}.
     */
    private static void enqueueResponseString(Request request, final ResultCallback callback) {
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Reading the body first means a read error on a non-2xx response goes to the
                    // catch block instead of onFail(result).
                    String result = response.body().string();
                    if (null != result) {
                        result = result.trim().replaceAll("\\r\\n", "");
                    }
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(result);
                        }
                    }
                } catch (Exception e) {
                    if (e != null && e instanceof SocketTimeoutException) {
                        callback.onTimeout();
                    } else {
                        callback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Lets enqueueWithCall hand out the Call it creates. DownloadListener2.onCall is fed through
     * this.
     */
    public interface CallReceiver {

        void onCallCreated(Call call);
    }
}
