package com.quarinor.zlapp.enums;

/**
 * 弹窗类型
 */

public enum PromptDisplayType {
    /**
     * 弹Toast
     */
    TOAST,
    /**
     * 弹确认框
     */
    DIALOG,
}
