/*
 * Shows a plain custom toast with one message, 80 dp from the edge set by the default gravity,
 * built from the application instance; the context argument is not read.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.utils.DeviceUtils;

/**
 * 自定义toast
 */

public class ToastUtil {

    public static void show(Context context, CharSequence text, int duration) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Toast toast = new Toast(ZLApplication.getInstance());
        LayoutInflater inflater = (LayoutInflater) ZLApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.zlapp_toast, null);

        TextView tv = (TextView) layout.findViewById(R.id.message);
        tv.setText(text);
        // After the view is set, gravity and x offset are kept and only the y offset is replaced.
        toast.setView(layout);

        //自定义位置
        toast.setGravity(toast.getGravity(), toast.getXOffset(), DeviceUtils.dpToPx(ZLApplication.getInstance(), 80.0F));
        toast.setDuration(duration);

        toast.show();
    }

    /**
     * Resolves the string through the application's resources and delegates, so the empty check
     * still applies.
     */
    public static void showRes(Context context, @StringRes int text, int duration) {
        show(context,
                ZLApplication.getInstance().getResources().getText(text), duration);
    }
}
