/*
 * Supplies a fixed version string and a JSON object built by the parent class's static helper from
 * sdkConfig and obtain.
 */
package com.alipay.sdk.e.a;

import org.json.JSONException;
import org.json.h;

public final class b_2 extends com.alipay.sdk.e.d {
    @Override
    protected final String b() {
        return "5.0.0";
    }

    @Override
    protected final h a() throws JSONException {
        return com.alipay.sdk.e.d.a("sdkConfig", "obtain");
    }
}
