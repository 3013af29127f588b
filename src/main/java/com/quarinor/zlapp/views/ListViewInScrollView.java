/*
 * Measures the list to the full height of its rows so an enclosing scroll container can scroll it
 * as one block.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的自适应高度ListView
 */
public class ListViewInScrollView extends ListView {

  public ListViewInScrollView(Context context) {
    super(context);
  }

  public ListViewInScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ListViewInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 fits within the spec's size bits; AT_MOST lets the list measure all
    // its rows.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
