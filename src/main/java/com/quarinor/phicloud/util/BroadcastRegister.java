/*
 * register builds an IntentFilter from the actions added so far and registers one receiver.
 * Actions added after that still pass the receiver's own check, but they are not in the filter, so
 * they never arrive. register does nothing while a receiver exists, and unregister releases it
 * through the Context passed in.
 */
package com.quarinor.phicloud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quarinor.phicloud.listener.BroadcastCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a callback for system broadcasts on a Context (BroadcastRegister2 does the same
 * for local broadcasts).
 */
public class BroadcastRegister {
    private final BroadcastCallback listener;
    private final List<String> actions = new ArrayList<>();
    private BroadcastReceiver receiver;

    public BroadcastRegister(BroadcastCallback listener) {
        this.listener = listener;
    }

    public BroadcastRegister addAction(String action) {
        // Null actions are dropped, so neither the filter nor the contains check ever sees null.
        if (action != null) {
            actions.add(action);
        }
        return this;
    }

    public void register(Context context) {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null && actions.contains(intent.getAction())) {
                    listener.onBroadcastReceived(context, intent);
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that register can attach a new receiver later and a second unregister
            // does nothing.
            receiver = null;
        }
    }
}
