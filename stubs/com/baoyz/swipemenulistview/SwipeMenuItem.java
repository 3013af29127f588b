/* Stand-in for SwipeMenuListView (com.baoyz), not served on Maven Central: one button of a row's swipe menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    final Context context;
    String title;
    int titleSize = 14;
    int titleColor = 0xffffffff;
    int backgroundRes;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int sp) {
        this.titleSize = sp;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /** A drawable or colour resource. */
    public void setBackground(int resId) {
        this.backgroundRes = resId;
    }

    public void setWidth(int px) {
        this.width = px;
    }
}
