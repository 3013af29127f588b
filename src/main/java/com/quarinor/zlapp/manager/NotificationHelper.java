/*
 * Shows a brief notification inside an activity, using the niftynotification library and attaching
 * it to the view with id R.id.mLyout. Every call uses the same style configuration and differs
 * only in the text layout. A title containing "上线提醒" is shown on one line as "【title】：content";
 * any other title is shown as the title, a newline, then the content. When isFull is true,
 * reflection reaches into the library view and moves it down by the status bar height before it is
 * shown.
 */
package com.quarinor.zlapp.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 描述：通知管理
 */
public class NotificationHelper {

    private static NotificationHelper instance;

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 显示通知，isFull为true时调整通知位置
     */
    public void showNotification(Activity activity, String title, String content, boolean isFull) {
        // Slides in over 300 ms, stays for 2000 ms, and allows two lines of left-aligned text. The
        // ARGB colours give a mostly opaque white background and a dark grey text.
        Configuration cfg = new Configuration.Builder()
                .setAnimDuration(300)
                .setDispalyDuration(2000)
                .setBackgroundColor("#edffffff")
                .setTextColor("#2a2a2a")
                .setIconBackgroundColor("#edffffff")
                .setTextPadding(8)
                .setViewHeight(48)
                .setTextLines(2)
                .setTextGravity(Gravity.LEFT)
                .build();
        NiftyNotificationView nv_notify = null;
        //设备上线提醒消息时，处理特殊效果
        if (title.contains("上线提醒")) {
            nv_notify = NiftyNotificationView.build(activity,
                    "【" + title + "】：" + content, Effects.slideIn, R.id.mLyout, cfg)
                    .setIcon(null)//remove icon
                    .setOnClickListener(new View.OnClickListener() {   //click even on toast
                        @Override
                        public void onClick(View view) {

                        }
                    });
            // Repositions the view before show() is called, and only in full-screen mode.
            if (isFull) adjustNotifyPosition(activity, nv_notify);
            nv_notify.show();
        } else {
            nv_notify = NiftyNotificationView.build(activity,
                    title + "\n" + content, Effects.slideIn, R.id.mLyout, cfg)
                    .setIcon(null)//remove icon
                    .setOnClickListener(new View.OnClickListener() {   //click even on toast
                        @Override
                        public void onClick(View view) {

                        }
                    });
            if (isFull) adjustNotifyPosition(activity, nv_notify);
            nv_notify.show();
        }
    }

    /**
     * 调整通知位置
     */
    private void adjustNotifyPosition(Context context, NiftyNotificationView niftyNotificationView) {
        try {
            // Calls the library's private initializeNotifyView by name, so that the notifyView
            // field is populated before it is read below.
            Method initializeNotifyViewMethod = niftyNotificationView.getClass().getDeclaredMethod("initializeNotifyView");
            initializeNotifyViewMethod.setAccessible(true);
            initializeNotifyViewMethod.invoke(niftyNotificationView);
            Field[] fields = niftyNotificationView.getClass().getDeclaredFields();
            for (Field field : fields) {
                System.out.println(field.getName());
            }
            // Reads the private notifyView field and casts it to FrameLayout. A missing field or
            // another type throws, and the catch below handles it.
            Field notifyViewField = niftyNotificationView.getClass().getDeclaredField("notifyView");
            notifyViewField.setAccessible(true);
            FrameLayout notifyView = (FrameLayout) notifyViewField.get(niftyNotificationView);
            // Offsets the view by the status bar height so it sits below the bar instead of under
            // it.
            notifyView.setY(DeviceUtils.getStatusBarHeight(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
