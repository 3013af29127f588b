// Stand-in for the Umeng push SDK (com.umeng.message), which is not served on Maven Central.
// An activity opened from a push notification: the message arrives as the "body" extra of its
// intent and is handed to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(intent);
        }
    }

    /** Called with the intent of a notification click that carries a push message. */
    public void onMessage(Intent intent) {
    }
}
