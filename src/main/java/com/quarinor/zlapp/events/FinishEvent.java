package com.quarinor.zlapp.events;

/**
 * 通知页面完成操作，退出
 */

public class FinishEvent {
}
