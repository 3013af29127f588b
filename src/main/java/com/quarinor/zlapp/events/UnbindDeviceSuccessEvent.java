package com.quarinor.zlapp.events;

/**
 * 解绑设备成功消息
 */

public class UnbindDeviceSuccessEvent {
}
