package com.quarinor.communitynative.events;

/**
 * 获取聊天记录事件.
 */

public class GetChatRecordEvent {
}
