package com.quarinor.zlapp.events;

/**
 * 取消安装应用
 */

public class CancelInstallAppEvent {
}
