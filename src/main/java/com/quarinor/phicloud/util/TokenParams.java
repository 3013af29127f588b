/*
 * Builds the same one-entry parameter set in two map types, Qiniu's StringMap and a HashMap. Under
 * AppConstants.listSortTypeKey it stores FileUtils.md5OfIntegerString of the current uid text.
 * With no uid, both methods return an empty map.
 */
package com.quarinor.phicloud.util;

import android.text.TextUtils;

import com.qiniu.android.utils.StringMap;

import java.util.HashMap;

public class TokenParams {
    public static StringMap buildStringMap() {
        String uid = UserSession.getUidText();
        StringMap stringMap = new StringMap();
        if (!TextUtils.isEmpty(uid)) {
            stringMap.put(AppConstants.listSortTypeKey,
                    FileUtils.md5OfIntegerString(uid));
        }
        return stringMap;
    }

    public static HashMap<String, String> buildHashMap() {
        String uid = UserSession.getUidText();
        HashMap<String, String> uriParams = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            uriParams.put(AppConstants.listSortTypeKey,
                    FileUtils.md5OfIntegerString(uid));
        }
        return uriParams;
    }
}
