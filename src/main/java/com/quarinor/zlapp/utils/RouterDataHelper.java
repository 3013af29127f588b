package com.quarinor.zlapp.utils;

import com.quarinor.zlapp.events.RouterInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the pages that show router data to read it again, and remembers how the data was last
 * reached (0 loaded, 1 bind check).
 */
public class RouterDataHelper {

    private static RouterDataHelper instance;
    private int mode = 0;

    public static synchronized RouterDataHelper getInstance() {
        if (instance == null) {
            instance = new RouterDataHelper();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void refresh() {
        mode = 0;
        EventBus.getDefault().post(new RouterInfoChangedEvent());
    }
}
