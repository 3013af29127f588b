package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarinor.phicloud.R;

/**
 * A full-width popup holding the given view at the bottom of the screen; a touch outside closes it.
 */
public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }
}
