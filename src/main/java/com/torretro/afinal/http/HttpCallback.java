package com.torretro.afinal.http;

/**
 * Callbacks of one FinalHttp request, all run on the main thread: onStart, onProgress while the
 * body is read, then onSuccess with the body text or onFailure, and onFinish last.
 */
public abstract class HttpCallback<T> {

    private boolean showToast = true;
    private int duration = 1000;

    /**
     * Whether a failure is shown to the user, and for how long in ms.
     */
    public HttpCallback<T> setOptions(boolean isShowToast, int preTime) {
        showToast = isShowToast;
        duration = preTime;
        return this;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public int getDuration() {
        return duration;
    }

    public void onStart() {
    }

    public void onProgress(long total, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * strMsgId is the HTTP status of a failed reply, or 0 when no reply came.
     */
    public void onFailure(Throwable t, int strMsgId, String errorMsg) {
    }

    public void onFinish() {
    }
}
