package com.quarinor.zlapp.events;

/**
 * 获取被分享设备信息消息
 */

public class GetSharedDeviceInfoEvent {
}
