// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which is not served
// on Maven Central. The real one opens a web page of the maker's feedback service; with no such
// service here it keeps the extra info and logs that the page cannot be opened.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import org.json.JSONObject;

public class FeedbackAPI {
    private static JSONObject appExtInfo;

    /** Extra app information sent with the next feedback. */
    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback service not available; ext info: " + appExtInfo);
    }
}
