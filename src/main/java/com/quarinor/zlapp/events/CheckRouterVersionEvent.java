package com.quarinor.zlapp.events;

/**
 * 检测路由器版本
 */

public class CheckRouterVersionEvent {
}
