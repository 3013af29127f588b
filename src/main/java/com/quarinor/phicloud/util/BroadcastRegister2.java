/*
 * Wraps one LocalBroadcastManager receiver. Callers chain setListener, setPriority and the add
 * methods to collect actions, then call register, which builds an IntentFilter from those actions
 * and registers an anonymous receiver; unregister removes it and empties the action list. A
 * broadcast reaches the listener only when its action is in the list and the register is not
 * paused.
 */
package com.quarinor.phicloud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quarinor.phicloud.listener.BroadcastCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 使用localBroadcastManager注册广播
 */
public class BroadcastRegister2 {
    //监听器
    private BroadcastCallback listener;
    //广播数组
    private List<String> actions = new ArrayList<>();
    /**
     * Makes repeated register or unregister calls do nothing until the other one has run; volatile
     * so a change made on one thread is seen on another.
     */
    private volatile boolean registered = false;
    private int priority = 0;
    private boolean paused = false;

    private IntentFilter filter;
    private BroadcastReceiver receiver;


    /**
     * 构造方法
     *
     * @param listener 回调监听器
     */
    public BroadcastRegister2(BroadcastCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置监听器
     *
     * @param listener 回调监听器
     * @return 对象本身
     */
    public BroadcastRegister2 setListener(BroadcastCallback listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 设置优先级
     *
     * @param priority 优先级
     * @return 对象本身
     */
    public BroadcastRegister2 setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 暂停、恢复
     *
     * @param paused true-暂停，false-恢复
     * @return 对象本身
     */
    public BroadcastRegister2 setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    /**
     * Null is skipped. Duplicates are kept, and each copy makes onReceive call the listener once
     * more per matching broadcast.
     */
    public BroadcastRegister2 addAction(@android.support.annotation.NonNull String action) {
        if (null != action) {
            actions.add(action);
        }
        return this;
    }

    public BroadcastRegister2 addActions(@android.support.annotation.NonNull String[] actions) {
        if (null != actions && actions.length > 0) {
            this.actions.addAll(Arrays.asList(actions));
        }
        return this;
    }

    public BroadcastRegister2 addActionList(@android.support.annotation.NonNull List<String> actions) {
        if (null != actions && !actions.isEmpty()) {
            this.actions.addAll(actions);
        }
        return this;
    }

    public void register(android.support.v4.content.LocalBroadcastManager localBroadcastManager) {
        if (!registered) {
            registered = true;
            // The filter is built from the list as it is now, so actions added after register are
            // not in the filter and are never delivered.
            filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            filter.setPriority(priority);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The listener and paused flag are read at delivery time, so setListener and
                    // setPaused take effect without registering again.
                    if (null == listener || paused) {
                        return;
                    }
                    for (String action : actions) {
                        // Checked on every pass, so a pause set while the loop runs, for example
                        // by the listener, stops any remaining duplicate entries.
                        if (paused) {
                            break;
                        }
                        if (null != action && action.equals(intent.getAction())) {
                            listener.onBroadcastReceived(context, intent);
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    public void unregister(android.support.v4.content.LocalBroadcastManager localBroadcastManager) {
        if (registered) {
            registered = false;
            localBroadcastManager.unregisterReceiver(receiver);
            // Because the list is cleared here, a later register needs its actions added again.
            actions.clear();
            receiver = null;
            filter = null;
        }
    }
}
