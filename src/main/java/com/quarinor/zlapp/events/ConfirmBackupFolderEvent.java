package com.quarinor.zlapp.events;

/**
 * 确定备份路径事件
 */

public class ConfirmBackupFolderEvent {
}
