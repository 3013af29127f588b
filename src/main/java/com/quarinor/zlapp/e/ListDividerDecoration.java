/*
 * Draws the theme's list divider between RecyclerView children and reserves room for it. The
 * constructor reads the divider drawable from the context's theme. onDraw and getItemOffsets both
 * branch on the same orientation. VERTICAL draws a full-height line right of each child.
 * HORIZONTAL draws a line under each child except the last, shifted right by extraOffset.
 */
package com.quarinor.zlapp.e;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Item之间的分割线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Orientation values; setOrientation accepts only these two and throws on any other int.
     */
    public static final int VERTICAL = 0;

    public static final int HORIZONTAL = 1;

    /**
     * Theme attribute read in the constructor; index 0 of the styled array is listDivider.
     */
    public static int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Context context;
    private Drawable divider;
    /**
     * Pixels added to the left edge of horizontal dividers only; vertical drawing ignores it.
     */
    private int extraOffset;
    private int orientation;

    public ListDividerDecoration(Context context, int orientation, int extraOffset) {
        this.context = context;
        setOrientation(orientation);

        // The TypedArray is recycled only after the drawable has been taken from index 0.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        this.extraOffset = extraOffset;
        a.recycle();
    }

    private void setOrientation(int orientation) {
        // Because only 0 or 1 pass, onDraw and getItemOffsets can treat any value that is not
        // VERTICAL as HORIZONTAL.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (orientation == VERTICAL) {
            drawVertical(c, parent, state);
        } else {
            drawHorizontal(c, parent, state);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Each vertical divider spans the parent's height inside its padding and starts just past
        // the child's right edge plus right margin, one intrinsic width wide; e.g. a child ending
        // at x=200 with margin 8 and a 2px drawable gets bounds 208 to 210.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getLeft() + extraOffset;
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        // Stops one short of childCount, so nothing is drawn under the last attached child; with
        // zero or one child no line is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The line's top is the child's bottom plus params.topMargin, and its height is the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.topMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                  RecyclerView.State state) {
        // Reserves space on the same side that is drawn: a bottom inset of the divider height for
        // HORIZONTAL, a right inset of the divider width for VERTICAL, applied to every item
        // including the last.
        if (orientation == HORIZONTAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
