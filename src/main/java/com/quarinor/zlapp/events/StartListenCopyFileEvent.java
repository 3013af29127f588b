package com.quarinor.zlapp.events;

/**
 * 开始监听复制文件
 */

public class StartListenCopyFileEvent {
}
