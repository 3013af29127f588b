package com.quarinor.zlapp.events;

/**
 * 清除应用安装缓存消息
 */

public class ClearCacheEvent2 {
}
