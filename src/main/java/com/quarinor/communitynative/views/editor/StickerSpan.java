/*
 * An ImageSpan that draws its drawable at the span's x offset and shifted above the baseline, by 8
 * dp converted to pixels plus 18 more pixels, for use as face stickers in the editor. It keeps
 * ImageSpan's sizing and changes only where the drawable is drawn.
 */
package com.quarinor.communitynative.views.editor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.utils.CommonUtils;

public class StickerSpan extends ImageSpan {

  public StickerSpan(Drawable d, int verticalAlignment) {
    super(d, verticalAlignment);
  }

  private boolean initBottom = true;
  private int transY;

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
      int bottom, Paint paint) {
    Drawable b = getDrawable();

    // save and restore keep the translate from affecting the text drawn after the span.
    canvas.save();
    transY = y - CommonUtils.dip2px(CommunityConfig.ZLApplication, 8.0F);

    Log.d("StickerSpan",
        "b.getBounds().bottom:" + b.getBounds().bottom + "  bottom:" + bottom + "  x:" + x
            + "  y:" + y + "  transY:" + transY);

    Log.d("StickerSpan", "draw:x:" + x + "  transY:" + transY);
    canvas.translate(x, transY - 18);
    b.draw(canvas);
    canvas.restore();
  }
}
