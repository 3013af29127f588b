/* Stand-in for okhttputils (not served on Maven Central): a form-encoded POST. */
package com.zhy.http.okhttp.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    protected RequestBody buildBody() {
        FormBody.Builder b = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return b.build();
    }

    @Override
    protected String method() {
        return "POST";
    }
}
