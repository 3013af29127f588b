package com.quarinor.zlapp.events;

/**
 * 开始上传文件
 */

public class StartUploadFileEvent {
}
