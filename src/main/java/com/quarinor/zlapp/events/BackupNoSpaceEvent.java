package com.quarinor.zlapp.events;

/**
 * 用于跳转到扩展设置界面
 */

public class BackupNoSpaceEvent {
}
