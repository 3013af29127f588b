/*
 * Base for request listeners that holds a context and one reused Toast. It receives the raw body
 * through onResponse, which subclasses turn into a T for onSuccess. showToast and duration are
 * only stored here for the HTTP layer to read, and onError shows the toast without checking them.
 */
package com.torretro.core.net;

import android.content.Context;
import android.widget.Toast;

public abstract  class ToastCallback<T> {

    private boolean showToast = true;
    private int duration = 1000;
    private Context context;
    private Toast toast;



    public ToastCallback(Context context) {
        this.context = context;
        createToast();
    }



    private void createToast(){
        toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    }

    /**
     * Recreating the toast drops any text set on the previous one.
     */
    public ToastCallback<T> setOptions(boolean isShowToast, int preTime) {
        showToast = isShowToast;
        duration = preTime;
        createToast();
        return this;
    }

    /**
     * 请求成功回调方法，返回T
     * @param t
     */
    public   abstract void onSuccess(T t);

    public  void onProgress(long total, long current){}

    public abstract void onResponse(String t);

    /**
     * 请求失败回调方法
     * @param t
     * @param strMsgId
     * @param errorMsg
     */
    public void onError(Throwable t, int strMsgId, String errorMsg){
        // 0 means the connection failed, -1 means parsing failed, and any other code shows a
        // network error with the code appended, for example "500". For 302 the text is left as it
        // was, but the toast is still shown with its last text.
        switch (strMsgId) {
            case 302:
                break;
            case 0:
                toast.setText("服务器连接失败！");
                break;
            case -1:
                toast.setText("数据解析错误!");
                break;
            default:
                toast.setText("服网络错误！" + strMsgId);
                break;
        }
        toast.show();
    }

    public boolean isShowToast() {
        return showToast;
    }
    public int getDuration() {
        return duration;
    }

    public void onFinish(){

    }

}
