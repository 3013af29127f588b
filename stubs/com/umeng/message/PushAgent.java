// Stand-in for the Umeng push SDK (com.umeng.message), which is not served on Maven Central.
// There is no push server here: the device never registers, so the registration id stays "",
// as the real SDK reports before registration has finished. A message that arrives is handed to
// the handler the app set (getMessageHandler().handleMessage).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.utils.ContextUtil;

public class PushAgent {
    private static PushAgent instance;
    private String registrationId = "";
    private boolean started;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        ContextUtil.setContext(context);
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Marks the app as started, which the push statistics count once per process. */
    public void onAppStart() {
        if (!started) {
            started = true;
            Log.d("PushAgent", "app start recorded");
        }
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
