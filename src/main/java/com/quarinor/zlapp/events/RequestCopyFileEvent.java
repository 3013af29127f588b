package com.quarinor.zlapp.events;

/**
 * 请求复制文件
 */

public class RequestCopyFileEvent {
}
