/*
 * Shows a custom toast with a message and a tappable action text, placed 80 dp from the edge set
 * by the toast's default gravity. Both methods build everything from the application instance; the
 * context argument is not read.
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
 * 可自定义的toast
 */

public class ClickableToast {

    public static void showClickable(Context context, CharSequence text, CharSequence actiontext, int duration, View.OnClickListener listener) {
        // A null or empty message shows nothing; the action text is not checked.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Toast toast = new Toast(ZLApplication.getInstance());
        LayoutInflater inflater = (LayoutInflater) ZLApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.zlapp_clickable_toast, null);

        TextView tv = (TextView) layout.findViewById(R.id.message);

        tv.setText(text);

        TextView tvactive = (TextView) layout.findViewById(R.id.tv_clickable);
        tvactive.setText(actiontext);
        // The given listener is attached only to the action text, not to the message.
        tvactive.setOnClickListener(listener);

        // After the view is set, the default gravity and x offset are kept and the y offset is
        // replaced by 80 dp converted to pixels.
        toast.setView(layout);

        //自定义位置
        toast.setGravity(toast.getGravity(), toast.getXOffset(), DeviceUtils.dpToPx(ZLApplication.getInstance(), 80.0F));
        toast.setDuration(duration);

        toast.show();
    }

    /**
     * Resolves both string resources through the application's resources and delegates, so the
     * empty-message check still applies.
     */
    public static void showClickableRes(Context context, @StringRes int text, @StringRes int actiontext, int duration, View.OnClickListener listener) {
        showClickable(context,
                ZLApplication.getInstance().getResources().getText(text),
                ZLApplication.getInstance().getResources().getText(actiontext), duration, listener);
    }

}
