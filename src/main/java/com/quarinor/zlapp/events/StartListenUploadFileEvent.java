package com.quarinor.zlapp.events;

/**
 * 开始监听上传文件
 */

public class StartListenUploadFileEvent {
}
