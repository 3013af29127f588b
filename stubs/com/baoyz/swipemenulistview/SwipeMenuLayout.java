/*
 * Stand-in for SwipeMenuListView (com.baoyz), not served on Maven Central: a row holding the
 * adapter's content view and, at its right, the menu buttons, shown while the row is open.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends FrameLayout {
    private View contentView;
    private final LinearLayout menuView;
    private SwipeMenu menu;
    int position;

    public SwipeMenuLayout(Context context) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setVisibility(GONE);
    }

    void bind(View content, SwipeMenu menu, int position, final SwipeMenuListView listView) {
        this.position = position;
        if (contentView != content) {
            removeAllViews();
            contentView = content;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }
        this.menu = menu;
        menuView.removeAllViews();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.title);
            tv.setTextColor(item.titleColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            if (item.backgroundRes != 0) {
                tv.setBackgroundResource(item.backgroundRes);
            }
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(tv, new LinearLayout.LayoutParams(item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }
        smoothCloseMenu();
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public boolean isOpen() {
        return menuView.getVisibility() == VISIBLE;
    }

    /**
     * In this stub opening and closing only switch the menu's visibility, while the library's
     * layout slides the content aside with a scroller animation; here the content keeps its full
     * width and the menu is drawn over its right end.
     */
    public void smoothOpenMenu() {
        menuView.setVisibility(VISIBLE);
    }

    public void smoothCloseMenu() {
        menuView.setVisibility(GONE);
    }

    void setMenuTitle(int index, String title) {
        if (index < menuView.getChildCount()) {
            ((TextView) menuView.getChildAt(index)).setText(title);
            menu.getMenuItem(index).setTitle(title);
        }
    }
}
