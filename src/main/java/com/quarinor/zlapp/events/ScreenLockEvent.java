package com.quarinor.zlapp.events;

/**
 * 锁屏事件
 */

public class ScreenLockEvent {
}
