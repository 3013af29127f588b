package com.quarinor.zlapp.events;

/**
 * 开始安装应用
 */

public class StartInstallAppEvent {
}
