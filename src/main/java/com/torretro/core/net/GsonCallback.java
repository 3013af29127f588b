/*
 * ToastCallback that parses the body with Gson into the type captured from the TypeToken given at
 * construction, then passes the result to onSuccess.
 */
package com.torretro.core.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class GsonCallback<T> extends ToastCallback<T> {


    private Type type;

    public GsonCallback(Context context, TypeToken<T> token) {
        super(context);
        type = token.getType();
    }

    @Override
    public void onResponse(String t) {
        onSuccess(new Gson().fromJson(t,type));
    }
}
