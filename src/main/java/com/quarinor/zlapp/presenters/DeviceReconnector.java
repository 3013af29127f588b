/*
 * Holds one reconnect state for the whole process, written from any thread through setState.
 */
package com.quarinor.zlapp.presenters;

/**
 * 设备重连状态：0 表示没有进行中的重连。首页回到前台时清零。
 */
public class DeviceReconnector {
    private static volatile int state;

    public static void setState(int newState) {
        state = newState;
    }
}
