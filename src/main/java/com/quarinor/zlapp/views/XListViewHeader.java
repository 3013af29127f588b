/*
 * Pull-to-refresh header whose visible height is set from outside through setVisibleHeight, with a
 * water animation view following that height and a two-value state switching its mode. The
 * inflated container starts at height 0 and the header aligns it to the bottom, so growing the
 * height reveals it from the bottom edge.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

public class XListViewHeader extends LinearLayout {

    private LinearLayout headerContainer;

    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) changes nothing.
     */
    private int state = STATE_NORMAL;

    private RelativeLayout contentLayout;
    private LinearLayout rootLayout;
    private WaterRunView waterRunView;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Zero height hides the container until setVisibleHeight grows it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        addView(headerContainer, lp);
        setGravity(Gravity.BOTTOM);

        contentLayout = (RelativeLayout) findViewById(R.id.xlistview_header_content);
        rootLayout = (LinearLayout) findViewById(R.id.xlistview_header_root);
        waterRunView = (WaterRunView) findViewById(R.id.xlistview_header_water);
    }

    
    public void setState(int state) {
        // Repeating the current state is ignored so the animation view is not reset; any value
        // other than STATE_READY counts as normal.
        if (state == this.state) {
            return;
        }

        if (state == STATE_READY) {
            waterRunView.setState(10);
        } else { // 显示正常状态
            waterRunView.setState(11);
        }
        this.state = state;
    }

    /**
     * Returns the laid-out height, which can lag the last setVisibleHeight until the next layout
     * pass.
     */
    public int getVisibleHeight() {
    	return headerContainer.getHeight();
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to zero, so -15 gives a zero height and a zero radius.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
        waterRunView.setWaitRadius(height);
    }

    /**
     * The value goes straight to setBackgroundColor, so it must be a color value, not a resource
     * id.
     */
    public void setContentBgColor(int colorId) {
        contentLayout.setBackgroundColor(colorId);
        rootLayout.setBackgroundColor(colorId);
    }
}
