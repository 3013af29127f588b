package com.quarinor.zlapp.views.wheelview;

/**
 * Told the index of the item that a LoopView settled on.
 */
public interface OnWheelSelectListener {
    void onWheelSelected(int index);
}
