// Stand-in for the Umeng feedback SDK (com.umeng.fb), which is not served on Maven Central.
// There is no feedback server: replies are kept on the device, sync marks the user's replies as
// sent and never receives developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private static final String KEY = "replies";
    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<>();

    public Conversation(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        load();
    }

    public synchronized List<Reply> getReplyList() {
        return replies;
    }

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
                System.currentTimeMillis()));
        save();
    }

    /** Sends the unsent user replies; the listener is called on the main thread. */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<>();
        synchronized (this) {
            for (Reply reply : replies) {
                if (Reply.TYPE_USER_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENT;
                    sent.add(reply);
                }
            }
            save();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(new ArrayList<Reply>());
                listener.onSendUserReply(sent);
            }
        });
    }

    private void load() {
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Reply reply = new Reply(o.optString("content"), o.optString("reply_id"),
                        o.optString("type"), o.optLong("created_at"));
                reply.status = o.optString("status", Reply.STATUS_NOT_SENT);
                replies.add(reply);
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("reply_id", reply.reply_id)
                        .put("type", reply.type).put("status", reply.status)
                        .put("created_at", reply.created_at));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
