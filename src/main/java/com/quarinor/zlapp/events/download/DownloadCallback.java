/*
 * Receives a download task at each of four events: start, pause, complete and cancel.
 */
package com.quarinor.zlapp.events.download;

/**
 * 下载回调
 */
public interface DownloadCallback {
    void onStart(DownloadTask task);
    void onPause(DownloadTask task);
    void onComplete(DownloadTask task);
    void onCancel(DownloadTask task);
}
