package com.quarinor.zlapp.events;

/**
 * 使用分享码绑定设备消息
 */

public class BindByShareCodeEvent {
}
