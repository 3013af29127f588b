/*
 * The callback pair that ResponseDispatcher calls on the main thread with request results.
 */
package com.quarinor.zlapp.callback;

/**
 * 将响应结果统一抛出至对象的回调处理
 *
 */
public interface ResponseListener {

    public void onSuccess(Object object);

    public void onFailure(boolean retryTag);

}
