/*
 * Implements press-twice-to-exit: the first press shows a toast and arms a flag for one second,
 * and a second press while the flag is armed returns true. Both methods share the same flag, so a
 * press on one counts as the first press for the other.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.utils.DeviceUtils;

/**
 * 处理app退出时的双击退出操作
 */
public class ExitPromptManager {

    /**
     * This is the window for the second press. For example, presses at 0 ms and 600 ms return
     * false then true, while a second press at 1200 ms returns false and rearms the flag.
     */
    private static final long DOUBLE_BACK_INTERVAL_MS = 1000L;

    private static ExitPromptManager instance = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean exitPending = false;

    private ExitPromptManager() {
        super();
    }

    public static ExitPromptManager getInstance() {
        if (null == instance) {
            synchronized (ExitPromptManager.class) {
                if (null == instance) {
                    instance = new ExitPromptManager();
                }
            }
        }

        return instance;
    }

    /**
     * 处理退出操作的双击逻辑
     *
     * @param context 用于显示toast的context
     * @return true表示要退出，false表示本次不用退出
     */
    public boolean handleExitPress(Context context) {

        if (!exitPending) {
            exitPending = true;
            DeviceUtils.showToast(context, "再点一次退出");
            // Only this delayed task clears the flag; returning true leaves it set until the task
            // runs.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, DOUBLE_BACK_INTERVAL_MS);
            return false;
        }
        else {
            return true;
        }
    }

    public boolean handleExitConfigPress(Context context){
        if(!exitPending){
            exitPending=true;
            DeviceUtils.showToast(context,"再点一次退出配置");
            mainHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    exitPending=false;
                }
            },DOUBLE_BACK_INTERVAL_MS);
            return false;
        }else{
            return true;
        }
    }
}
