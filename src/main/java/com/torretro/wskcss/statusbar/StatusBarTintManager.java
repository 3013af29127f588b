/*
 * The constructor builds the view, gives it status-bar height, hides it and adds it to the decor.
 * setTintEnabled shows or hides it, and setTintColor and setTintAlpha change its look, in any
 * order.
 */
package com.torretro.wskcss.statusbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints a coloured view behind a translucent status bar: a view of status-bar height is added at
 * the top of the window's decor view.
 */
public class StatusBarTintManager {

    /**
     * Added to the decor once, then changed only through the setters.
     */
    private final View tintView;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(activity));
        // FrameLayout params with TOP gravity pin the view to the top of the decor; since it is
        // added last, it is drawn over the content.
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        decor.addView(tintView);
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, so the view then has a height
        // of 0 and covers nothing.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public void setTintAlpha(float alpha) {
        tintView.setAlpha(alpha);
    }
}
