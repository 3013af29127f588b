package com.quarinor.zlapp.events;

/**
 * 开始请求路由器
 */

public class StartRequestRouterEvent {
}
