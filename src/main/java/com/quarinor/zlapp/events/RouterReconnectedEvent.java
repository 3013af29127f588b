package com.quarinor.zlapp.events;

/**
 * 路由器重连成功-》刷新路由器状态
 */

public class RouterReconnectedEvent {
}
