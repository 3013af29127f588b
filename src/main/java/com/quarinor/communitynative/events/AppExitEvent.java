package com.quarinor.communitynative.events;

/**
 * 应用退出事件.
 */

public class AppExitEvent {
}
