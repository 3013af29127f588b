package com.quarinor.zlapp.events;

/**
 * 备份列表发生修改，比如新增了QQ的照片
 */

public class BackupListChangedEvent {
}
