package com.quarinor.zlapp.events;

/**
 * 刷新或设置路由器离线消息
 */

public class RouterOfflineEvent {
}
