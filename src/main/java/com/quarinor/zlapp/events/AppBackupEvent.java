package com.quarinor.zlapp.events;

/**
 * 进行某项应用备份消息
 */

public class AppBackupEvent {
}
