package com.quarinor.rebootsdk.callback;

/**
 * 操作完成后回调的接口
 */

public interface CompletionCallback {
    /**
     * 操作完成的时候的回调函数
     */
    public void onComplete();
}
