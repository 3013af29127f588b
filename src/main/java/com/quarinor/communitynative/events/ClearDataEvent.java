package com.quarinor.communitynative.events;

/**
 * 清空社区数据事件.
 */

public class ClearDataEvent {
}
