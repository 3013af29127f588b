/*
 * Text view that always reports itself as focused, so a marquee ellipsize keeps scrolling even
 * when another view holds the real focus.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
      public MarqueeTextView(Context context) {
        super(context);
    }
 
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
 
    // 返回true,使被选中 能够滚动
    //具体表现：控件被选中时，里面的内容可以滚动
    @Override
    public boolean isFocused() {
        return true;
    }
 
 
    /**
     * Empty body without a super call, so the TextView's own focus-change handling is skipped when
     * real focus moves.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
