package com.quarinor.zlapp.events;

/**
 * 退出拍照
 */

public class ExitCameraEvent {
}
