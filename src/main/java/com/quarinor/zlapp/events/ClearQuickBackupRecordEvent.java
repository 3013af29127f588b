package com.quarinor.zlapp.events;

/**
 * 清除快速备份记录消息
 */

public class ClearQuickBackupRecordEvent {
}
