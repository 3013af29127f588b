/*
 * ToastCallback that parses the body as a JSONArray and hands it to onSuccess. A body that is not
 * a JSON array only has its stack trace printed, and onSuccess is not called.
 */
package com.torretro.core.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONArray;

public abstract class JsonCallback extends ToastCallback<JSONArray> {


    public JsonCallback(Context context) {
        super(context);
    }

    @Override
    public void onResponse(String t) {
        try {
            onSuccess(new JSONArray(t));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
