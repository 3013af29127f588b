/*
 * Carries one int code from a share result, stored as given with no interpretation here.
 */
package com.quarinor.communitynative.events;

/**
 * 分享到微信的回调事件.
 */

public class ShareToWeChatEvent {

    // 分享回调的错误码
    private int errorCode;

    public ShareToWeChatEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
