/*
 * GsonCallback for HandleResult that routes each parsed response by its code: 10000 goes to
 * onResultSuccess, and any other code goes to onFailure(HandleResult). The parsed result must not
 * be null, since getCode is called on it.
 */
package com.torretro.core.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torretro.wskcss.bean.HandleResult;

public abstract class ResultCallback extends GsonCallback<HandleResult> {
    public ResultCallback(Context context) {
        super(context, new TypeToken<HandleResult>() {

        });
    }

    @Override
    public void onSuccess(HandleResult result) {
        if (result.getCode() == 10000 ){
            onResultSuccess(result);
        }else {
            onFailure(result);
        }
    }

    public abstract void onResultSuccess(HandleResult result);

    public abstract void onFailure(HandleResult result);
}
