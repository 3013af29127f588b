package com.quarinor.zlapp.events;

/**
 * 退出当前登录云账号通知
 */

public class LogoutEvent {
}
