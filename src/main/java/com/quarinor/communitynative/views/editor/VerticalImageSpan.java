package com.quarinor.communitynative.views.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
  public VerticalImageSpan(Drawable b) {
    super(b);
  }

  public VerticalImageSpan(Drawable b, int verticalAlignment) {
    super(b, verticalAlignment);
  }

  public VerticalImageSpan(Context context, int resourceId) {
    super(context, resourceId);
  }

  /**
   * update the text line height
   */
  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fm) {
    Drawable d = getDrawable();
    Rect rect = d.getBounds();

    // Recenters the line metrics on the text's middle so the drawable sits vertically centred.
    // Example: ascent -40, descent 10 gives centerY -15; a 60 px drawable sets ascent -45 and
    // bottom 15.
    if (fm != null) {
      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.descent - fmPaint.ascent;
      int drHeight = rect.bottom - rect.top;
      int centerY = fmPaint.ascent + fontHeight / 2;

      fm.ascent = centerY - drHeight / 2;
      fm.top = fm.ascent;
      fm.bottom = centerY + drHeight / 2;
      fm.descent = fm.bottom;
    }
    // The width is rect.right, which equals the drawable's width only when its bounds start at 0.
    return rect.right;
  }

  /**
   * see detail message in android.text.TextLine
   *
   *
   * @param canvas         the canvas, can be null if rendering is not needed
   * @param text           the text to be draw
   * @param start          the text start position
   * @param end            the text end position.
   * @param x              the edge of the replacement closest to the leading margin
   * @param top            the top of the line
   * @param y              the baseline
   * @param bottom         the bottom of the line
   */
  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end,
      float x, int top, int y, int bottom, Paint paint) {
    CharSequence sp = text.subSequence(start, end);
    Drawable d = getDrawable();
    canvas.save();
    Rect rect = d.getBounds();
    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
    int fontHeight = fmPaint.descent - fmPaint.ascent;
    // Middle of the text line in canvas coordinates. Example: baseline 100, ascent -40, descent 10
    // gives 100 + 10 - 25 = 85.
    int centerY = y + fmPaint.descent - fontHeight / 2;
    // Shifts up by half the drawable's height so its centre meets the text's middle; a 60 px
    // drawable at centre 85 starts at 55.
    int transY = centerY - (rect.bottom - rect.top) / 2;
    canvas.translate(x, transY);
    d.draw(canvas);
    canvas.restore();
  }
}
