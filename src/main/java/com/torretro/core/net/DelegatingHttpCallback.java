/*
 * HTTP callback that forwards HttpCallback events to a ToastCallback given through setListener. A
 * successful body is logged and passed to the listener's onResponse, and any exception thrown
 * while handling it becomes a failure with code -1. setOptions, isShowToast and getDuration call
 * the listener without a null check, so the listener must be set before the client uses them.
 */
package com.torretro.core.net;

import android.util.Log;

import com.torretro.afinal.http.HttpCallback;

public class DelegatingHttpCallback extends HttpCallback {


    private ToastCallback listener;

    @Override
    public HttpCallback<String> setOptions(boolean isShowToast, int preTime) {
        listener.setOptions(isShowToast,preTime);
        return super.setOptions(isShowToast, preTime);
    }

    @Override
    public void onProgress(long total, long current) {
        super.onProgress(total, current);
        if (listener!=null) {
            listener.onProgress(total, current);
        }
    }



    public void setListener(ToastCallback listener) {
        this.listener = listener;
    }


    /**
     * The raw callback delivers Object, and the cast assumes the body arrives as a String.
     */
    @Override
    public void onSuccess(Object t) {
        onSuccess((String) t);
    }

    public void onSuccess(String s) {
        super.onSuccess(s);
        Log.i("wsk",s);
        try {
                if (listener!=null)
                listener.onResponse(s);
        } catch (Exception e) {
            e.printStackTrace();
            // Reporting through onFailure lets both the base class and the listener's onError see
            // the error, and -1 makes ToastCallback show its parse-error text.
            onFailure(e,-1,e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t, int strMsgId, String errorMsg) {
        super.onFailure(t, strMsgId, errorMsg);
        if (listener!=null){
            listener.onError(t, strMsgId, errorMsg);
        }
    }

    @Override
    public boolean isShowToast() {
        return listener.isShowToast();//是否弹出异常Toast
    }

    @Override
    public int getDuration() {
        return listener.getDuration();//异常弹出框时间
    }

    @Override
    public void onFinish() {
        super.onFinish();//请求结束

        if (listener!=null) {
            listener.onFinish();
        }
    }
}
