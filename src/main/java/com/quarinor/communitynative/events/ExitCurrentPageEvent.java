package com.quarinor.communitynative.events;

/**
 * 退出当前页面事件.
 */

public class ExitCurrentPageEvent {
}
