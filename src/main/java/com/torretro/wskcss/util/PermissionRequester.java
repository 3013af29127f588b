package com.torretro.wskcss.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions, and asks for the missing ones when the context is an Activity.
 */
public class PermissionRequester {

    private final Context context;

    public PermissionRequester(Context context) {
        this.context = context;
    }

    /**
     * True when every permission is granted. Otherwise, with request set, the missing ones are
     * asked for and false is returned; the user tries again once they are granted.
     */
    public boolean checkPermissions(boolean request, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && request && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 1);
        }
        return missing.isEmpty();
    }
}
