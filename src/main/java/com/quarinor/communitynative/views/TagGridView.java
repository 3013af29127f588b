/*
 * Grid that measures itself against a very large height bound instead of the height its parent
 * offers; a public flag is true from measuring until the next layout.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class TagGridView extends GridView {
  public boolean isOnMeasure;

  public TagGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TagGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TagGridView(Context context) {
    super(context);

  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    isOnMeasure = true;
    // Replaces the parent's height constraint with an AT_MOST bound of 0xffffff pixels, which
    // GridView takes as room to report the height of all its rows.
    int measureSpec = MeasureSpec.makeMeasureSpec(0xffffff, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, measureSpec);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    isOnMeasure = false;
    super.onLayout(changed, l, t, r, b);
  }
}
