// Stand-in for the Umeng push SDK (com.umeng.message), which is not served on Maven Central.
// The handler the app registers with PushAgent: each message that arrives is handed to it, a
// notification message to dealWithNotificationMessage and a custom one to dealWithCustomMessage.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** Called by the SDK for each message that arrives. */
    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    /** The SDK shows the notification; here it is only logged. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Log.d("UmengMessageHandler", "notification: " + msg.title + " " + msg.text);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
