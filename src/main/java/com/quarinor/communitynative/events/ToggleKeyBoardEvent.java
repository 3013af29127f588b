package com.quarinor.communitynative.events;

/**
 * 图片Item输入表情文字事件，可用于切换表情中心显示的事件.
 */

public class ToggleKeyBoardEvent {
}
