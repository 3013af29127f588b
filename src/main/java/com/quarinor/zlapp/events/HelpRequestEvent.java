package com.quarinor.zlapp.events;

/**
 * 帮助按钮消息
 */

public class HelpRequestEvent {
}
