/* Stand-in for okhttputils (not served on Maven Central): PUT and DELETE requests. */
package com.zhy.http.okhttp.builder;

import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected RequestBody buildBody() {
        // A PUT without a body is sent with an empty one here, where okhttputils rejects it.
        if (requestBody == null && "PUT".equals(method)) {
            return RequestBody.create(null, new byte[0]);
        }
        return requestBody;
    }

    @Override
    protected String method() {
        return method;
    }
}
