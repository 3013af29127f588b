package com.quarinor.zlapp.events;

/**
 * 检测分享设备版本
 */

public class CheckSharedDeviceVersionEvent {
}
