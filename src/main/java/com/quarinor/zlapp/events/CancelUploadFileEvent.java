package com.quarinor.zlapp.events;

/**
 * 取消上传文件
 */

public class CancelUploadFileEvent {
}
