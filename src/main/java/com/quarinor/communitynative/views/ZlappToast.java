/*
 * Static helpers that show a toast with a custom layout. The toast is built from the application
 * held in CommunityConfig and placed 80dp off the default vertical position. Null or empty text
 * shows nothing.
 */
package com.quarinor.communitynative.views;

import android.app.Application;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.utils.CommonUtils;

public class ZlappToast {

  public static void show(Context context, CharSequence text, int duration) {
    if (TextUtils.isEmpty(text)) {
      return;
    }
    Application application = CommunityConfig.ZLApplication;
    Toast toast = new Toast(CommunityConfig.ZLApplication);
    View view = ((LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.zlapp_toast, null);
    TextView messageTxtView = (TextView) view.findViewById(R.id.message);
    messageTxtView.setText(text);
    toast.setView(view);

    // 设置Toast的位置，Y轴偏移
    int offsetY = CommonUtils.dip2px(application, 80);
    // Keeps the default gravity and horizontal offset and changes only the vertical offset, to
    // 80dp.
    toast.setGravity(toast.getGravity(), toast.getXOffset(), offsetY);

    toast.setDuration(duration);
    toast.show();
  }

  /**
   * Resolves the resource text first and then delegates, so an empty string resource also shows
   * nothing.
   */
  public static void show(Context context, @StringRes int textId, int duration) {
    show(context, CommunityConfig.ZLApplication.getResources().getText(textId), duration);
  }
}
