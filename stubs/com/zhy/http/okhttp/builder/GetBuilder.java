/* Stand-in for okhttputils (not served on Maven Central): GET, with params appended to the URL. */
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import java.util.Map;

import okhttp3.RequestBody;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected RequestBody buildBody() {
        if (params != null && !params.isEmpty()) {
            Uri.Builder b = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            url = b.build().toString();
        }
        return null;
    }

    @Override
    protected String method() {
        return "GET";
    }
}
