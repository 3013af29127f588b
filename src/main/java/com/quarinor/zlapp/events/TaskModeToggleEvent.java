package com.quarinor.zlapp.events;

/**
 * 开启关闭任务模式
 */

public class TaskModeToggleEvent {
}
