/* Stand-in for okhttputils (not served on Maven Central): the common request builder. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public T addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    /** The request body, or null for a request without one. */
    protected abstract RequestBody buildBody();

    protected abstract String method();

    /** A URL that cannot be parsed makes a call that reports the failure through onError. */
    public RequestCall build() {
        Request.Builder builder;
        try {
            // okhttputils throws from build when the url is null, while this stub catches that and
            // any URL okhttp3 cannot parse, and returns a call that fails only when executed.
            builder = new Request.Builder().url(url).tag(tag);
        } catch (IllegalArgumentException | NullPointerException e) {
            return new RequestCall(e, id);
        }
        Headers.Builder hb = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                hb.add(e.getKey(), e.getValue());
            }
        }
        builder.headers(hb.build());
        builder.method(method(), buildBody());
        return new RequestCall(builder.build(), id);
    }
}
