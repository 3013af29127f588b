package com.quarinor.zlapp.events;

/**
 * 完成备份清除快速备份临时缓存消息
 */

public class ClearCacheEvent {
}
