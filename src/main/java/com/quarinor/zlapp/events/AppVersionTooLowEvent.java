package com.quarinor.zlapp.events;

/**
 * APP版本过低消息
 */

public class AppVersionTooLowEvent {
}
