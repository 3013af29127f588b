package com.quarinor.zlapp.events;

/**
 * 下载文件失败
 */

public class DownloadFailedEvent {
}
