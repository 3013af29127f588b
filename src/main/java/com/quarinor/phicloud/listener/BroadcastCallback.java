/*
 * Callback receiving the context and intent of a delivered broadcast.
 */
package com.quarinor.phicloud.listener;

import android.content.Context;
import android.content.Intent;

/**
 * 描述：广播的回调
 */

public interface BroadcastCallback {
    void onBroadcastReceived(Context context, Intent intent);
}
