/*
 * Helps a TextView in a list row handle taps on its links while other touches still reach the row.
 * A TextView's movement method is given each touch on its text; LocalLinkMovementMethod claims a
 * touch only when it lands on a ClickableSpan, and returns false for everything else.
 */
package com.quarinor.communitynative.views.expandableview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose clickable spans work while a touch elsewhere in the text still reaches its
 * parent (a list row), which LinkMovementMethod alone would swallow.
 */
public class TextViewFixTouchConsume extends TextView {

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Handles a tap on a ClickableSpan and lets every other touch pass on. */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            // One shared instance is created on first use and then reused for every text view.
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Any action other than down or up returns false right away, so moves and cancels go
            // on to the row.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Turns the touch position into text layout coordinates by taking off the padding and
            // adding the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Before the text has been laid out there is no layout, and the touch is not claimed.
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Finds the clickable spans at the character under the touch.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            // A touch outside any link clears the link highlight and returns false, so the row can
            // handle the tap.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            // On up, the first span at that spot is clicked; on down, it is only highlighted by
            // selecting its range.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            // Only touches on a link are consumed.
            return true;
        }
    }
}
