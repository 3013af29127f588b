package com.quarinor.zlapp.events;

/**
 * 获取新的存储为信息成功之后,需要通知UI界面刷新
 */

public class RefreshStorageEvent {
}
