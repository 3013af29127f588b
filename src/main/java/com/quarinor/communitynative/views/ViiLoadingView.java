/*
 * Image view that spins its loading image, redrawing it rotated every 100 milliseconds while it is
 * attached to a window.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarinor.communitynative.R;

/**
 * Vii 加载样式View，会旋转。
 */
public class ViiLoadingView extends ImageView {
  private Runnable mUpdateViewRunnable;
  private float mRotateDegrees;

  public ViiLoadingView(Context context) {
    super(context);
    init();
  }

  public ViiLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setImageResource(R.mipmap.vii_loading_bg);
    // Adds 30 degrees per tick and wraps at 360, so the angle runs 0, 30, ..., 330, 0. A full turn
    // takes twelve ticks, about 1.2 seconds. The runnable reposts itself until it is removed.
    mUpdateViewRunnable = new Runnable() {
      @Override public void run() {
        mRotateDegrees = mRotateDegrees + 30.0f;
        mRotateDegrees = mRotateDegrees < 360.0f ? mRotateDegrees : mRotateDegrees - 360.0f;
        invalidate();
        postDelayed(this, 100);
      }
    };
  }

  @Override protected void onDraw(Canvas canvas) {
    // Rotates the canvas around the view's center before the image is drawn.
    canvas.rotate(mRotateDegrees, getWidth() / 2, getHeight() / 2);
    super.onDraw(canvas);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    post(mUpdateViewRunnable);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the self-reposting loop, so a detached view keeps no pending callbacks.
    removeCallbacks(mUpdateViewRunnable);
  }
}
