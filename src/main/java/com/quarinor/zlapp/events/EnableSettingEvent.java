/*
 * Sets the RouterSession data-reset flag to true whenever an instance is constructed.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.configs.RouterSession;

/**
 * 触发路由器恢复出厂设置
 */
public class EnableSettingEvent {
    public EnableSettingEvent() {
        RouterSession.getInstance().setDataReset(true);
    }
}
