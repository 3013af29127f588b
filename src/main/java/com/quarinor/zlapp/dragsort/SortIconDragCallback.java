package com.quarinor.zlapp.dragsort;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FunctionSortAdapter;
import com.quarinor.zlapp.views.DragListView;

/**
 * Starts a drag only from an item's sort icon and reorders the adapter on each swap.
 */
public class SortIconDragCallback extends DragListView.BaseDragListener {

    private boolean wasSelected;

    private Rect hitRect = new Rect();

    private FunctionSortAdapter adapter;

    public SortIconDragCallback(FunctionSortAdapter sAdapter) {
        adapter = sAdapter;
    }

    /**
     * x and y are list coordinates. Subtracting the item's position gives item-local coordinates
     * to test against the icon's hit rect, which is in its parent's coordinates.
     */
    @Override public boolean canStartDrag(View view, int x, int y) {

        boolean canStart = false;
        View iconView = view.findViewById(R.id.iv_tool_sort_icon);

        if (iconView != null && iconView.getVisibility() == view.VISIBLE) {

            // Using getX & getY, obtain the view location in this list
            float vX = getViewX(view);
            float vY = getViewY(view);
            float tX = x - vX;
            float tY = y - vY;

            // Using getHitRect, obtain the icon view hit area
            iconView.getHitRect(hitRect);

            // Check whether the touch event happened within the icon view
            if (hitRect.contains((int) tX, (int) tY)) {
                canStart = true;
            } else {
                canStart = false;
            }
        }

        return canStart;
    }

    @Override public void onPrepareDrag(View view) {

        // Set the view and the icon view to selected
        wasSelected = view.isSelected();
        View iconView = view.findViewById(R.id.iv_tool_sort_icon);
        view.setSelected(true);
        if (iconView != null) {
            iconView.setSelected(true);
        }
    }

    @Override public Bitmap decorateDragBitmap(View view, Bitmap bitmap) {
        // Reset the selected state of this item
        view.setSelected(wasSelected);
        View iconView = view.findViewById(R.id.iv_tool_sort_icon);
        if (iconView != null) {
            iconView.setSelected(false);
        }
        view.setPressed(false);
        Log.e("DragSort","isPressed "+view.isPressed());
        return bitmap;
    }

    /**
     * Every swap is accepted, and the adapter reorders before this returns true.
     */
    @Override public boolean canSwap(int firstPosition, int secondPosition) {

        // Let the adapter know that it should swap the views
        adapter.swapItems(firstPosition, secondPosition);

        return true;
    }

    /**
     * Returns the X position of the passed view within its parent
     */
    public float getViewX(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return view.getX();
        } else {
            return view.getLeft() + view.getTranslationX();
        }
    }

    /**
     * Returns the Y position of the passed view within its parent
     */
    public float getViewY(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return view.getY();
        } else {
            return view.getTop() + view.getTranslationY();
        }
    }
}
