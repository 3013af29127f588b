// Stand-in for the Umeng feedback SDK (com.umeng.fb), which is not served on Maven Central.
// The conversation and the user info are kept on the device; nothing is uploaded.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    private static Conversation defaultConversation;
    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public synchronized Conversation getDefaultConversation() {
        if (defaultConversation == null) {
            defaultConversation = new Conversation(context);
        }
        return defaultConversation;
    }

    /** The saved user info, or null when none was set. */
    public UserInfo getUserInfo() {
        String json = prefs.getString("user_info", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            UserInfo info = new UserInfo();
            info.setContact(toMap(o.optJSONObject("contact")));
            info.setRemark(toMap(o.optJSONObject("remark")));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setUserInfo(UserInfo info) {
        JSONObject o = new JSONObject();
        try {
            if (info.getContact() != null) {
                o.put("contact", new JSONObject(info.getContact()));
            }
            if (info.getRemark() != null) {
                o.put("remark", new JSONObject(info.getRemark()));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("user_info", o.toString()).apply();
    }

    /** Sends the saved user info; with no feedback server it only reports whether one is saved. */
    public boolean updateUserInfo() {
        return prefs.contains("user_info");
    }

    private static Map<String, String> toMap(JSONObject o) {
        Map<String, String> map = new HashMap<>();
        if (o == null) {
            return map;
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, o.optString(key));
        }
        return map;
    }
}
