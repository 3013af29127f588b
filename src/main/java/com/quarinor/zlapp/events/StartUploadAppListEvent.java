package com.quarinor.zlapp.events;

/**
 * 开始上传应用列表消息
 */

public class StartUploadAppListEvent {
}
