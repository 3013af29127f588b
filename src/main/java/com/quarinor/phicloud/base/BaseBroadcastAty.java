/*
 * Base activity that keeps a BroadcastRegister2, built with this activity as its
 * BroadcastCallback, registered on the LocalBroadcastManager for the actions returned by
 * getActions. Registration lasts from onCreate to onDestroy.
 */
package com.quarinor.phicloud.base;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.quarinor.phicloud.listener.BroadcastCallback;
import com.quarinor.phicloud.util.BroadcastRegister2;

/**
 * 处理广播的BaseActivity
 * 
 *
 */
public abstract class BaseBroadcastAty extends BaseActivity implements
        BroadcastCallback {

    /**
     * Null until onCreate, so setReceiverEnabled does nothing before then.
     */
    private BroadcastRegister2 broadcastHelper;

    /**
     * @return 指定广播接收器的优先级默认是0
     */
    protected int getBroadcastFlags() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActions and getBroadcastFlags run inside super.onCreate, before a subclass's own
        // onCreate body, so they must not rely on state set there.
        broadcastHelper = new BroadcastRegister2(this);
        broadcastHelper.addActions(getActions()).setPriority(
                getBroadcastFlags());
        broadcastHelper.register(LocalBroadcastManager.getInstance(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastHelper != null) {
            broadcastHelper.unregister(LocalBroadcastManager.getInstance(this));
        }
    }

    /**
     * @param value 如果该值true，则不接收广播
     */
    protected void setReceiverEnabled(boolean value) {
        if (broadcastHelper != null) {
            // The flag goes to setPaused unchanged.
            broadcastHelper.setPaused(value);
        }

    }

    /**
     * @return 所有的广播
     */
    protected abstract String[] getActions();
}
